/*
 * Hands the context and the session's client to a library call and returns the resulting map.
 */
package com.g.gysdk.config;

import android.content.Context;

import java.util.Map;

public class CommonParams {

    public static Map<String, String> buildParams(Context ctx, DycSession session) {
        return com.getui.gtc.dyc.b.a.a(ctx, session.getClient());
    }

}
