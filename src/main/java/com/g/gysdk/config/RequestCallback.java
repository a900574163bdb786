/*
 * Adapts a library listener to three callbacks: the constructor creates an anonymous listener
 * whose methods forward to onSuccess, onFailure and onException, and getListener hands that object
 * to DycSession.setParams.
 */
package com.g.gysdk.config;

import java.util.Map;

public abstract class RequestCallback {

    private com.getui.gtc.dyc.b.c listener;

    public RequestCallback() {
        this.listener = new com.getui.gtc.dyc.b.d() {

            @Override
            public void a(Map commonParams, Map privateParams) {
                onSuccess(commonParams, privateParams);
            }

            @Override
            public void b(String message) {
                onFailure(message);
            }

            @Override
            public void a(Exception e) {
                onException(e);
            }
        };
    }

    public abstract void onSuccess(Map<String, String> commonParams, Map<String, String> privateParams);

    public abstract void onFailure(String message);

    /**
     * Optional hook; exceptions are ignored unless a subclass overrides it.
     */
    public void onException(Exception e) {
    }

    public com.getui.gtc.dyc.b.c getListener() {
        return listener;
    }

}
