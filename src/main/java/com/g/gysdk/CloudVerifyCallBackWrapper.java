/*
 * Extends the null-safe wrapper to onSmsCode. The app callback is kept here as well because the
 * base class holds its copy privately, and anything it throws is logged instead of passed on.
 */
package com.g.gysdk;

import com.g.gysdk.util.Logger;

public class CloudVerifyCallBackWrapper extends GyCallBackWrapper implements CloudVerifyCallBack {

    private final CloudVerifyCallBack callBack;

    public CloudVerifyCallBackWrapper(CloudVerifyCallBack callBack) {
        super(callBack);
        this.callBack = callBack;
    }

    @Override
    public void onSmsCode(String code) {
        try {
            if (callBack != null) {
                callBack.onSmsCode(code);
            }
        } catch (Throwable e) {
            Logger.logThrowable(e);
        }
    }
}
