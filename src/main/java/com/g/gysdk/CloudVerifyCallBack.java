/*
 * Extends the general success and failure callback with one more method, onSmsCode.
 */
package com.g.gysdk;

public interface CloudVerifyCallBack extends GyCallBack {

    /**
     * 从收到的短信中读出验证码
     */
    void onSmsCode(String code);
}
