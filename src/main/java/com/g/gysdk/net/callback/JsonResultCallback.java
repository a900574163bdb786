/*
 * Reads a JSON reply holding "result" and "msg" and reports it through a GyCallBackWrapper. Result
 * 20000 is passed on as success code 30000 with the msg text. Any other result fails with its own
 * code. A malformed body or a missing key makes getInt or getString throw, which ends in failure
 * 10008.
 */
package com.g.gysdk.net.callback;

import android.util.Log;

import com.g.gysdk.GyCallBackWrapper;
import com.g.gysdk.http.HttpCallback;
import com.g.gysdk.util.Logger;

import org.json.JSONObject;

public class JsonResultCallback extends HttpCallback {

    private GyCallBackWrapper callback;

    public JsonResultCallback(GyCallBackWrapper callback){
        this.callback = callback;
    }

    @Override
    public void onResult(String result) {
        try {
            JSONObject object = new JSONObject(result);
            int resultCode = object.getInt("result");
            String resultMsg = object.getString("msg");
            if(callback != null){
                // For example, {"result":20000,"msg":"ok"} gives notifySuccess(30000,"ok"), and
                // {"result":40001,"msg":"x"} gives notifyFailed(40001,"x").
                if(resultCode == 20000){
                    callback.notifySuccess(30000,resultMsg);
                }else {
                    callback.notifyFailed(resultCode,resultMsg);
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
