/*
 * Stand-in for the Getui GTC ServerManager (outside code, not served by any registry):
 * holds the server lists per domain key and answers the first server of a key.
 */
package com.getui.gtc.server;

import android.content.Context;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ServerManager {
    private static final Map<String, List<String>> buildInServers = new HashMap<>();
    private static final Map<String, List<String>> servers = new HashMap<>();

    public static synchronized void addBuildInServerMap(Map<String, List<String>> serverMap) {
        buildInServers.putAll(serverMap);
    }

    /**
     * Makes the build-in lists the active ones.
     */
    public static synchronized void initServerMap(Context context) {
        for (Map.Entry<String, List<String>> entry : buildInServers.entrySet()) {
            servers.put(entry.getKey(), new ArrayList<>(entry.getValue()));
        }
    }

    /**
     * The first active server of the key, without a trailing slash.
     */
    public static synchronized String getServer(String key) {
        List<String> list = servers.get(key);
        if (list == null || list.isEmpty()) {
            throw new IllegalStateException("no server for " + key);
        }
        String server = list.get(0).trim();
        return server.endsWith("/") ? server.substring(0, server.length() - 1) : server;
    }
}
