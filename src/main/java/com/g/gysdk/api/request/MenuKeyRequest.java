/*
 * Body made of the common parameters plus gyuid, with no fields of its own.
 */
package com.g.gysdk.api.request;

public class MenuKeyRequest extends SignedRequest {

    private MenuKeyRequest(String gyuid, BaseRequest base) {
        super(gyuid, base);
    }

    public static MenuKeyRequest create(String gyuid, BaseRequest base) {
        return new MenuKeyRequest(gyuid, base);
    }
}
