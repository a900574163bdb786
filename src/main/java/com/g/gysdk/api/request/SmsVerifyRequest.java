/*
 * Body for SMS code verification: common parameters and gyuid, then the code, the sms source flag
 * and pn.
 */
package com.g.gysdk.api.request;

public class SmsVerifyRequest extends SignedRequest {

    private SmsVerifyRequest(String gyuid, BaseRequest base) {
        super(gyuid, base);
    }

    /**
     * @param sms 0 短信广播读到的验证码，1 用户输入，2 短信广播触发
     */
    public static SmsVerifyRequest create(String code, String sms, String gyuid, String pn, BaseRequest base) {
        SmsVerifyRequest request = new SmsVerifyRequest(gyuid, base);
        request.put("code", code).put("sms", sms).put("pn", pn);
        return request;
    }
}
