/*
 * Body for token validation: common parameters and gyuid, then carrier type, phone, signature and
 * token. Each is set by put, so a null one is left out.
 */
package com.g.gysdk.api.request;

public class TokenValidateRequest extends SignedRequest {

    private TokenValidateRequest(String gyuid, BaseRequest base) {
        super(gyuid, base);
    }

    public static TokenValidateRequest create(String gyuid, BaseRequest base, int carrierType, String phone, String signature, String token) {
        TokenValidateRequest request = new TokenValidateRequest(gyuid, base);
        request.put("carrier", carrierType).put("phone", phone).put("signature", signature).put("token", token);
        return request;
    }
}
