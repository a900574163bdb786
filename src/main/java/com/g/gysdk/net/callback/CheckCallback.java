/*
 * Turns the outcome of a check request into a GYResponse for a GyCallBack. onResult parses the
 * body with RiskResponse and chooses onSuccess or onFailed by the result code. onHttpError and
 * onException report failure with the HTTP code or the fixed code 10006. When a callback is set,
 * each path attaches the gyuid from RuntimeInfo once init has finished, and wraps the listener
 * call in a try so a throwing listener does not escape into the HTTP layer.
 */
package com.g.gysdk.net.callback;

import android.util.Log;

import com.g.gysdk.GYResponse;
import com.g.gysdk.GyCallBack;
import com.g.gysdk.core.RuntimeInfo;
import com.gysdk.cta.CtaLogger;
import com.g.gysdk.http.HttpCallback;
import com.g.gysdk.util.Logger;
import com.g.gysdk.net.response.RiskResponse;

public class CheckCallback extends HttpCallback {

    /**
     * When this is null, each handler skips delivery; onHttpError still runs the base handler.
     */
    private GyCallBack callback;

    public CheckCallback(GyCallBack callback) {
        this.callback = callback;
    }

    @Override
    public void onResult(String result) {
        if (callback == null)
            return;
        final RiskResponse rsp = RiskResponse.parse(result);
        // 20000 is the only success code; success carries getData() as payload, failure carries
        // getMsg(). For example, result 20000 gives onSuccess(true, 20000, data), and result 40009
        // gives onFailed(false, 40009, msg).
        if (20000 == rsp.getResult()) {
            GYResponse response = GYResponse.obtain(true, rsp.getResult(), rsp.getData());
            // Before init finishes the response has no gyuid set.
            if(RuntimeInfo.isInitFinished()){
                response.setGyuid(RuntimeInfo.getGyuid());
            }
            try {
                callback.onSuccess(response);
            } catch (Throwable e) {
                e.printStackTrace();
            }
        } else {
            GYResponse response = GYResponse.obtain(false, rsp.getResult(), rsp.getMsg());
            if(RuntimeInfo.isInitFinished()){
                response.setGyuid(RuntimeInfo.getGyuid());
            }
            try {
                callback.onFailed(response);
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onHttpError(int httpCode) {
        // The base HttpCallback handles the error before the failure is forwarded.
        super.onHttpError(httpCode);
        if (callback != null) {
            GYResponse response = GYResponse.obtain(false, httpCode, "check error");
            if(RuntimeInfo.isInitFinished()){
                response.setGyuid(RuntimeInfo.getGyuid());
            }
            try {
                callback.onFailed(response);
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onException(Exception e) {
        Logger.logError("exception:" + Log.getStackTraceString(e));
        if (callback != null) {
            // Any request exception maps to 10006; the exception text goes to CtaLogger, not to
            // the caller.
            GYResponse response = GYResponse.obtain(false, 10006, "网络请求异常");
            CtaLogger.log("[CheckHCB] exception = " + e.toString());
            if(RuntimeInfo.isInitFinished()){
                response.setGyuid(RuntimeInfo.getGyuid());
            }
            try {
                callback.onFailed(response);
            } catch (Throwable e1) {
                e1.printStackTrace();
            }
        }
    }
}
