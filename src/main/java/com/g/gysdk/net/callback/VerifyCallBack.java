/*
 * Turns the verify reply into a CloudVerifyCallBackWrapper call. Result 20000 reports success with
 * the data field; any other result reports failure with the server's code and message.
 */
package com.g.gysdk.net.callback;

import android.util.Log;

import com.g.gysdk.CloudVerifyCallBackWrapper;
import com.g.gysdk.core.RuntimeInfo;
import com.g.gysdk.http.HttpCallback;
import com.g.gysdk.net.response.ApiResponse;
import com.g.gysdk.util.Logger;

/**
 * 预验证 /v2/gy/verify 回调
 */
public class VerifyCallBack extends HttpCallback {

    /**
     * May be null, and every path checks it before reporting.
     */
    private CloudVerifyCallBackWrapper callback;

    public VerifyCallBack(CloudVerifyCallBackWrapper callback) {
        this.callback = callback;
    }

    @Override
    public void onResult(String result) {
        try {
            final ApiResponse rsp = ApiResponse.create(result);
            Logger.logInfoObject("verify success ," + "rsp result = " + rsp.getResult());
            // 40009 also clears the stored gyuid before the failure is reported.
            if (rsp.getResult() == 40009) {
                RuntimeInfo.clearGyuid();
            }
            if (callback != null) {
                if (rsp.getResult() == 20000) {
                    callback.notifySuccess(rsp.getResult(), rsp.getData());
                } else {
                    callback.notifyFailed(rsp.getResult(), rsp.getMsg());
                }
            }
        } catch (Exception e) {
            // A reply that cannot be parsed, or any other exception here, reports 10008.
            Logger.logErrorObject(e);
            if (callback != null) {
                callback.notifyFailed(10008, "未知错误");
            }
        }
    }

    @Override
    public void onHttpError(int httpCode) {
        if (callback != null) {
            callback.notifyFailed(10006, "网络请求异常");
        }
    }

    @Override
    public void onException(Exception e) {
        Logger.logError("exception:" + Log.getStackTraceString(e));
        if (callback != null) {
            callback.notifyFailed(10006, "网络请求异常");
        }
    }
}
