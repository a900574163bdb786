/*
 * Handles a token reply parsed by TokenResponse. On result 20000, pn and token are saved through
 * ElkConfig with the app context. The listener then gets code 30000 and a JSON string with
 * verifyType 0 plus the token and expiredTime. Other codes fail with the server code and message,
 * and exceptions map to 10008 or 10006.
 */
package com.g.gysdk.net.callback;

import android.util.Log;

import com.g.gysdk.GyCallBackWrapper;
import com.g.gysdk.core.RuntimeInfo;
import com.gysdk.cta.ElkConfig;
import com.g.gysdk.http.HttpCallback;
import com.g.gysdk.util.Logger;
import com.g.gysdk.net.response.TokenResponse;

import org.json.JSONObject;

public class TokenCallback extends HttpCallback {

    private GyCallBackWrapper callback;

    public TokenCallback(GyCallBackWrapper callback){
        this.callback = callback;
    }

    @Override
    public void onResult(String result) {
        try {
            final TokenResponse rsp = TokenResponse.parse(result);
            // The whole branch sits inside this check, so without a callback the token is not
            // saved either.
            if (callback != null) {
                if (rsp.getResult() == 20000) {
                    ElkConfig.getInstance().saveLoginResult(RuntimeInfo.getContext(), rsp.getPn(), rsp.getToken());

                    // The built payload looks like
                    // {"verifyType":0,"data":{"token":"t","expiredTime":1000}}.
                    JSONObject object = new JSONObject();
                    object.put("verifyType", 0);
                    JSONObject data = new JSONObject();
                    data.put("token", rsp.getToken());
                    data.put("expiredTime", rsp.getExpiredTime());
                    object.put("data", data);
                    callback.notifySuccess(30000, object.toString());
                } else {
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
