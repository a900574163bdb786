/*
 * Stand-in for the Getui GTC dynamic-config common parameters (obfuscated name a;
 * outside code, not served by any registry).
 */
package com.getui.gtc.dyc.b;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

public class a {

    public static Map<String, String> a(Context context, b client) {
        Map<String, String> params = new HashMap<>();
        params.put("appid", client.appId);
        params.put("channel", client.channel);
        params.put("token", client.a());
        if (context != null) {
            params.put("pkg", context.getPackageName());
        }
        return params;
    }
}
