/*
 * Handles SMS verification replies for a request type. For any type other than "2", the listener
 * gets the outcome: codes 22002 and 20003 succeed and carry the reqId from SmsResponse, and all
 * others fail with the server message. For type "2" no listener call is made on any path, errors
 * included, and only logging and state changes happen. Result 40009 clears the stored gyuid
 * whatever the type.
 */
package com.g.gysdk.net.callback;

import android.util.Log;

import com.g.gysdk.GYResponse;
import com.g.gysdk.GyCallBackWrapper;
import com.g.gysdk.core.RuntimeInfo;
import com.g.gysdk.http.HttpCallback;
import com.g.gysdk.util.Logger;
import com.g.gysdk.net.response.SmsResponse;

public class SmsVerifyCallback extends HttpCallback {

    private GyCallBackWrapper callback;
    /**
     * "2" silences every listener call; null does not, since "2".equals(null) is false.
     */
    private String type;

    public SmsVerifyCallback(String type, GyCallBackWrapper callback) {
        this.type = type;
        this.callback = callback;
    }

    @Override
    public void onResult(String result) {
        try {
            final SmsResponse rsp = SmsResponse.parse(result);

            Logger.logInfoObject("sms verify success ," + "rsp result = " + rsp.getResult());

            if (!"2".equals(type)) {
                if (callback != null) {
                    int resultCode = rsp.getResult();
                    String msg = rsp.getMsg();
                    String reqId = rsp.getReqId();
                    // The response starts as a failure and is flipped below, so both outcomes
                    // share the gyuid and message set here.
                    GYResponse response = GYResponse.obtain(false, resultCode, msg);
                    if (RuntimeInfo.isInitFinished()) {
                        response.setGyuid(RuntimeInfo.getGyuid());
                    }
                    // For example, 22002 gives onSuccess with reqId, and 40009 gives onFailed
                    // followed by clearing the gyuid.
                    if (resultCode == 22002 || resultCode == 20003) {
                        response.setSuccess(true);
                        response.setReqId(reqId);
                        callback.onSuccess(response);
                    }else {
                        callback.onFailed(response);
                    }
                }
            }

            // This runs after the listener call, for any type.
            if (rsp.getResult() == 40009) {
                RuntimeInfo.clearGyuid();
            }
        } catch (Exception e) {
            Logger.logErrorObject(e);
            if(!"2".equals(type) && callback != null){
                callback.notifyFailed(10008,"未知错误");
            }
        }
    }

    @Override
    public void onHttpError(int httpCode) {
        try {
            // If the base handler or logging throws, the catch below reports 10008 instead of
            // 10006.
            super.onHttpError(httpCode);
            Logger.logError("sms verify failure, please check network");
            if(!"2".equals(type) && callback != null){
                callback.notifyFailed(10006,"网络请求异常");
            }
        } catch (Exception e) {
            Logger.logErrorObject(e);
            if(!"2".equals(type) && callback != null){
                callback.notifyFailed(10008,"未知错误");
            }
        }
    }

    @Override
    public void onException(Exception e) {
        Logger.logError("exception:" + Log.getStackTraceString(e));
        if(!"2".equals(type) && callback != null){
            callback.notifyFailed(10006,"网络请求异常");
        }
    }

}
