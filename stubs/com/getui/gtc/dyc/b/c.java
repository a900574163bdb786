/*
 * Stand-in for the Getui GTC dynamic-config listener (obfuscated name c; outside code, not served by any registry).
 */
package com.getui.gtc.dyc.b;

import java.util.Map;

public interface c {

    /**
     * The common and the private parameters of the session.
     */
    void a(Map<String, String> commonParams, Map<String, String> privateParams);

    /**
     * The request failed, with its reason.
     */
    void b(String message);
}
