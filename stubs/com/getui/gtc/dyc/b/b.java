/*
 * Stand-in for the Getui GTC dynamic-config client and its builder (obfuscated names b and b.a;
 * outside code, not served by any registry): computes the session's parameters and reports them.
 */
package com.getui.gtc.dyc.b;

import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.HashMap;
import java.util.Map;

public class b {
    String appId = "";
    String appKey = "";
    String appSecret = "";
    String channel = "";
    String userId = "";
    private String token = "";

    public String a() {
        return token;
    }

    public void a(String token) {
        this.token = token == null ? "" : token;
    }

    /**
     * Reports the common and the private parameters, or why they can't be had.
     */
    public void i(c listener) {
        try {
            if (appId.isEmpty() || appKey.isEmpty()) {
                listener.b("appId or appKey is empty");
                return;
            }
            byte[] digest = MessageDigest.getInstance("MD5").digest((appId + appKey + appSecret + token).getBytes(StandardCharsets.UTF_8));
            Map<String, String> privateParams = new HashMap<>();
            privateParams.put("userId", userId);
            privateParams.put("appkey", appKey);
            privateParams.put("sign", String.format("%032x", new BigInteger(1, digest)));
            listener.a(com.getui.gtc.dyc.b.a.a(null, this), privateParams);
        } catch (Exception e) {
            if (listener instanceof d) {
                ((d) listener).a(e);
            }
        }
    }

    public static class a {
        private final b client = new b();

        public a a(String appId) {
            client.appId = appId == null ? "" : appId;
            return this;
        }

        public a b(String appKey) {
            client.appKey = appKey == null ? "" : appKey;
            return this;
        }

        public a c(String appSecret) {
            client.appSecret = appSecret == null ? "" : appSecret;
            return this;
        }

        public a d(String channel) {
            client.channel = channel == null ? "" : channel;
            return this;
        }

        public a f(String userId) {
            client.userId = userId == null ? "" : userId;
            return this;
        }

        public b i() {
            return client;
        }
    }
}
