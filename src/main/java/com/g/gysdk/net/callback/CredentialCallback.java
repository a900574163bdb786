/*
 * Handles the credential reply. It parses the body with CredentialResponse and stamps the last
 * elogin time in RuntimeInfo. On result 20000 it stores the ct, cm, cu and jy id/key pairs in
 * ElkConfig, then notifies success through the GyCallBackWrapper. Other codes, HTTP errors and
 * request exceptions become notifyFailed, and anything thrown while parsing or saving maps to
 * 10008.
 */
package com.g.gysdk.net.callback;

import android.util.Log;

import com.g.gysdk.GyCallBackWrapper;
import com.g.gysdk.core.RuntimeInfo;
import com.gysdk.cta.ElkConfig;
import com.g.gysdk.http.HttpCallback;
import com.g.gysdk.util.Logger;
import com.g.gysdk.net.response.CredentialResponse;

public class CredentialCallback extends HttpCallback {

    private GyCallBackWrapper callback;

    public CredentialCallback(GyCallBackWrapper callback){
        this.callback = callback;
    }

    @Override
    public void onResult(String result) {
        try {
            final CredentialResponse rsp = CredentialResponse.parse(result);
            // The time is recorded before the result code is checked, so a failed reply also
            // updates it.
            RuntimeInfo.setLastEloginTime(System.currentTimeMillis());

            if (rsp.getResult() == 20000) {
                // Saving comes before notifySuccess, so a listener that reads ElkConfig sees the
                // new values.
                ElkConfig.getInstance().saveConfig(rsp.getCtId(), rsp.getCtKey(),
                        rsp.getCmId(), rsp.getCmKey(),
                        rsp.getCuId(), rsp.getCuKey(),
                        rsp.getOneLoginId(), rsp.getOneLoginKey(),
                        rsp.getOnePassId(), rsp.getOnePassKey()
                );
                if(callback != null){
                    callback.notifySuccess(rsp.getResult(),rsp.getData());
                }
            }else {
                if(callback != null){
                    callback.notifyFailed(rsp.getResult(),rsp.getMsg());
                }
            }
        } catch (Throwable e) {
            Logger.logThrowable(e);
            if(callback != null){
                callback.notifyFailed(10008,"未知错误");
            }
        }

    }

    @Override
    public void onHttpError(int httpCode) {
        if(callback != null){
            // The raw HTTP status becomes the failure code, for example 500.
            callback.notifyFailed(httpCode,"网络请求异常");
        }
    }

    @Override
    public void onException(Exception e) {
        Logger.logError("exception:" + Log.getStackTraceString(e));
        if (callback != null) {
            callback.notifyFailed(10006,"网络请求异常");
        }
    }
}
