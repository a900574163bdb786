/*
 * Body for a risk check: gyuid plus the builder's account and phone. The base is null, so no
 * common parameters are included, and the builder must be non-null.
 */
package com.g.gysdk.api.request;

import com.g.gysdk.CheckBuilder;

public class CheckRequest extends SignedRequest {

    private CheckRequest(String gyuid) {
        super(gyuid, null);
    }

    public static CheckRequest create(String gyuid, CheckBuilder builder) {
        CheckRequest request = new CheckRequest(gyuid);
        request.put("account", builder.getAccount()).put("phone", builder.getPhone());
        return request;
    }
}
