/*
 * Sits between the SDK and the app's callback. The notify methods turn a code and message into a
 * GYResponse and pass it to onSuccess or onFailed. Those forward it only when a callback is set,
 * and they log any Throwable it throws instead of letting it reach the SDK.
 */
package com.g.gysdk;

import com.g.gysdk.core.RuntimeInfo;
import com.g.gysdk.util.Logger;

/**
 * 包装应用的回调：空回调安全，回调内的异常不外抛
 */
public class GyCallBackWrapper implements GyCallBack {

    private final GyCallBack callBack;

    public GyCallBackWrapper(GyCallBack callBack) {
        this.callBack = callBack;
    }

    @Override
    public void onSuccess(GYResponse response) {
        try {
            if (callBack != null) {
                callBack.onSuccess(response);
            }
        } catch (Throwable e) {
            Logger.logThrowable(e);
        }
    }

    @Override
    public void onFailed(GYResponse response) {
        try {
            if (callBack != null) {
                callBack.onFailed(response);
            }
        } catch (Throwable e) {
            Logger.logThrowable(e);
        }
    }

    public void notifySuccess(int code, String msg) {
        onSuccess(build(true, code, msg));
    }

    public void notifyFailed(int code, String msg) {
        onFailed(build(false, code, msg));
    }

    /**
     * Attaches the gyuid only once init has finished; a response built earlier goes out without
     * it.
     */
    protected GYResponse build(boolean success, int code, String msg) {
        GYResponse response = GYResponse.obtain(success, code, msg);
        if (RuntimeInfo.isInitFinished()) {
            response.setGyuid(RuntimeInfo.getGyuid());
        }
        return response;
    }
}
