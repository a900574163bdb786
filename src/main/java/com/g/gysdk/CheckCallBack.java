package com.g.gysdk;

/**
 * @deprecated 请使用 {@link GyCallBack}
 */
@Deprecated
public interface CheckCallBack {

    void onSuccess(GYResponse response);

    void onFailed(GYResponse response);
}
