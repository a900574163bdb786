/*
 * Body for the verify call: common parameters and gyuid, followed by verifyType, pn, areaCode,
 * smsType and the extra object. As with any put, a null argument leaves its key out of the body.
 */
package com.g.gysdk.api.request;

import org.json.JSONObject;

public class VerifyRequest extends SignedRequest {

    private VerifyRequest(String gyuid, BaseRequest base) {
        super(gyuid, base);
    }

    /**
     * @param verifyType GYManager.VerifyType 的值
     * @param smsType    短信类型
     */
    public static VerifyRequest create(String verifyType, String pn, BaseRequest base, String areaCode, String gyuid, String smsType, JSONObject extra) {
        VerifyRequest request = new VerifyRequest(gyuid, base);
        request.put("verifyType", verifyType).put("pn", pn).put("areaCode", areaCode).put("smsType", smsType).put("extra", extra);
        return request;
    }
}
