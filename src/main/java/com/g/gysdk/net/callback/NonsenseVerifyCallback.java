/*
 * Handles the reply of a verification request. Result 28001 ends the flow at once: the "validate"
 * value from data goes on a GYResponse handed to the PicCallBackHolder. Any other result posts to
 * the Activity's UI thread, where the holder's pic handler is shown with the reply data and with
 * the holder as its callback. Parse errors give 10008, and HTTP or request errors give 10006.
 */
package com.g.gysdk.net.callback;

import android.app.Activity;
import android.util.Log;

import com.g.gysdk.GYResponse;
import com.g.gysdk.PicCallBackHolder;
import com.g.gysdk.core.RuntimeInfo;
import com.g.gysdk.http.HttpCallback;
import com.g.gysdk.util.Logger;
import com.g.gysdk.net.response.ApiResponse;

import org.json.JSONObject;

public class NonsenseVerifyCallback extends HttpCallback {

    private PicCallBackHolder callback;
    /**
     * Used to post work to its UI thread and passed as the host to the pic handler's show call.
     */
    private Activity activity;

    public NonsenseVerifyCallback(Activity activity, PicCallBackHolder callback) {
        this.activity = activity;
        this.callback = callback;
    }

    @Override
    public void onResult(String result) {
        try {
            final ApiResponse rsp = ApiResponse.create(result);
            Logger.logInfoObject("nonsense verify success ," + "rsp result = " + rsp.getResult());
            if (rsp.getResult() == 28001) {
                // optString yields "" when data has no validate key; data that is not JSON throws
                // and ends in 10008 through the outer catch.
                String validate = new JSONObject(rsp.getData()).optString("validate", "");
                if (callback != null) {
                    GYResponse response = GYResponse.obtain(true, rsp.getResult(), rsp.getMsg());
                    if (RuntimeInfo.isInitFinished()) {
                        response.setGyuid(RuntimeInfo.getGyuid());
                    }
                    response.setValidate(validate);
                    callback.onSuccess(response);
                }
            } else {
                // The Runnable runs later, outside the outer try, so it needs its own catch
                // mapping to 10008.
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            callback.getPicHandler().show(activity, rsp.getData(), callback);
                        } catch (Exception e) {
                            if (callback != null) {
                                callback.notifyFailed(10008,"未知错误");
                            }
                        }
                    }
                });
            }

        } catch (Exception e) {
            Logger.logError(e.toString());
            if(callback != null){
                callback.notifyFailed(10008,"未知错误");
            }
        }
    }

    @Override
    public void onHttpError(int httpCode) {
        Logger.logError("nonsense verify failure");
        if(callback != null){
            // The HTTP status is not passed on here; every HTTP error reports 10006.
            callback.notifyFailed(10006,"网络请求异常");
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
