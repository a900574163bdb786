/*
 * Body that uploads a carrier token result: common parameters and gyuid, then the carrier type as
 * a number, the result object nested as JSON, and the device id.
 */
package com.g.gysdk.api.request;

import org.json.JSONObject;

public class TokenUploadRequest extends SignedRequest {

    private TokenUploadRequest(String gyuid, BaseRequest base) {
        super(gyuid, base);
    }

    public static TokenUploadRequest create(String gyuid, BaseRequest base, int carrierType, JSONObject result, String deviceId) {
        TokenUploadRequest request = new TokenUploadRequest(gyuid, base);
        request.put("carrier", carrierType).put("result", result).put("deviceId", deviceId);
        return request;
    }
}
