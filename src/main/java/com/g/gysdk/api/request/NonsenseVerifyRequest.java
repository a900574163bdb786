/*
 * Body for the picture-check request: common parameters and gyuid, then pn, verify, scene,
 * challenge and validate. PicHandler passes the typed answer as validate.
 */
package com.g.gysdk.api.request;

public class NonsenseVerifyRequest extends SignedRequest {

    private NonsenseVerifyRequest(String gyuid, BaseRequest base) {
        super(gyuid, base);
    }

    public static NonsenseVerifyRequest create(String pn, String verify, String scene, String challenge, String validate, String gyuid, BaseRequest base) {
        NonsenseVerifyRequest request = new NonsenseVerifyRequest(gyuid, base);
        request.put("pn", pn).put("verify", verify).put("scene", scene).put("challenge", challenge).put("validate", validate);
        return request;
    }
}
