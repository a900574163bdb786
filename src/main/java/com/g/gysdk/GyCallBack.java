/*
 * Callback pair through which results reach the app, one for success and one for failure.
 */
package com.g.gysdk;

public interface GyCallBack {

    void onSuccess(GYResponse response);

    void onFailed(GYResponse response);
}
