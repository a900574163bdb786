/*
 * Holds the id and key pairs for ct, cm, cu, OneLogin and OnePass in static fields. It also stores
 * the most recent login's pn and token with a timestamp. saveConfig overwrites all ten fields
 * together under the instance lock. The fields are public, though, and can be read or written
 * without that lock.
 */
package com.gysdk.cta;

import android.content.Context;

/**
 * 一键登录三网及 OneLogin/OnePass 的 id 与 key，以及最近一次登录结果
 */
public class ElkConfig {
    private static final ElkConfig instance = new ElkConfig();

    /**
     * Each field stays an empty string until saveConfig runs.
     */
    public static String ctAppId = "";
    public static String ctAppKey = "";
    public static String cmAppId = "";
    public static String cmAppKey = "";
    public static String cuAppId = "";
    public static String cuAppKey = "";
    public static String oneLoginId = "";
    public static String oneLoginKey = "";
    public static String onePassId = "";
    public static String onePassKey = "";

    public static ElkConfig getInstance() {
        return instance;
    }

    public synchronized void saveConfig(String ctId, String ctKey, String cmId, String cmKey, String cuId, String cuKey,
                                        String loginId, String loginKey, String passId, String passKey) {
        ctAppId = ctId;
        ctAppKey = ctKey;
        cmAppId = cmId;
        cmAppKey = cmKey;
        cuAppId = cuId;
        cuAppKey = cuKey;
        oneLoginId = loginId;
        oneLoginKey = loginKey;
        onePassId = passId;
        onePassKey = passKey;
    }

    public void saveLoginResult(Context context, String pn, String token) {
        // apply writes to the private gy_elogin preferences asynchronously, so the values may not
        // be on disk yet when this method returns.
        context.getSharedPreferences("gy_elogin", Context.MODE_PRIVATE).edit()
                .putString("pn", pn)
                .putString("token", token)
                .putLong("time", System.currentTimeMillis())
                .apply();
    }
}
