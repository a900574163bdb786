/*
 * Builds a request body. The constructor starts from the common parameters' JSON, or from an empty
 * object when there is no base, and adds gyuid. Subclasses add their fields through put, and the
 * result is sent as toBody's string.
 */
package com.g.gysdk.api.request;

import com.g.gysdk.util.Logger;

import org.json.JSONObject;

/**
 * 以 gyuid 标识设备的请求体：公共参数加各接口字段
 */
public class SignedRequest {
    private final JSONObject body;

    protected SignedRequest(String gyuid, BaseRequest base) {
        body = base == null ? new JSONObject() : base.toJson();
        put("gyuid", gyuid);
    }

    public static SignedRequest create(String gyuid, BaseRequest base, String registerId) {
        return new SignedRequest(gyuid, base).put("registerId", registerId);
    }

    public void setFeatureTag(String featureTag) {
        put("featureTag", featureTag);
    }

    /**
     * Returns the base type, so subclass factories chain puts but return their own typed local. A
     * later put with the same key overwrites an earlier one, base fields included.
     */
    protected SignedRequest put(String key, Object value) {
        try {
            body.put(key, value);
        } catch (Exception e) {
            Logger.logErrorObject(e);
        }
        return this;
    }

    public String toBody() {
        return body.toString();
    }
}
