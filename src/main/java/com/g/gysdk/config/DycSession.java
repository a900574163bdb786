/*
 * Wraps a library client object built through a fluent Builder, which forwards app id, key,
 * secret, channel and user id to a library builder; the client is created once, in the private
 * constructor. Token reads and writes and callback registration all go straight to that client,
 * which CommonParams also receives through getClient.
 */
package com.g.gysdk.config;

public class DycSession {

    private com.getui.gtc.dyc.b.b client;

    private DycSession(Builder builder) {
        this.client = builder.builder.i();
    }

    public com.getui.gtc.dyc.b.b getClient() {
        return client;
    }

    public String getToken() {
        return client.a();
    }

    public void setToken(String token) {
        client.a(token);
    }

    public void setParams(RequestCallback listener) {
        // Passes the callback's wrapped library listener rather than the RequestCallback itself,
        // so results reach the subclass through its abstract methods.
        client.i(listener.getListener());
    }

    public static class Builder {

        private com.getui.gtc.dyc.b.b.a builder;

        public Builder() {
            builder = new com.getui.gtc.dyc.b.b.a();
        }

        public Builder setAppId(String appId) {
            builder.a(appId);
            return this;
        }

        public Builder setAppKey(String appKey) {
            builder.b(appKey);
            return this;
        }

        public Builder setAppSecret(String appSecret) {
            builder.c(appSecret);
            return this;
        }

        public Builder setChannel(String channel) {
            builder.d(channel);
            return this;
        }

        public Builder setUserId(String userId) {
            builder.f(userId);
            return this;
        }

        public DycSession build() {
            return new DycSession(this);
        }

    }

}
