/*
 * Holds details of the host app, including its name, package, version, signatures, channel and SDK
 * label, filled by DeviceInfoProvider.getAppInfo and serialized by toJson. Fields start null or
 * zero, and any still null are left out of the JSON because JSONObject.put drops null values.
 */
package com.g.gysdk.device.info;

import com.g.gysdk.util.Logger;

import java.util.Arrays;

import org.json.JSONObject;

public class SecondaryCacheStore {

    private String appName;
    private String channel;
    private String packageName;
    private String versionName;
    private int versionCode;
    private float[] gps;
    private String signatures;
    private String sdkVersion;

    public void setSignatures(String signatures) {
        this.signatures = signatures;
    }

    public void setSdkVersion(String sdkVersion) {
        this.sdkVersion = sdkVersion;
    }

    public String getPackageName() {
        return packageName;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    public int getVersionCode() {
        return versionCode;
    }

    public void setVersionCode(int versionCode) {
        this.versionCode = versionCode;
    }

    public String getVersionName() {
        return versionName;
    }

    public void setVersionName(String versionName) {
        this.versionName = versionName;
    }

    public String getAppName() {
        return appName;
    }

    public void setAppName(String appName) {
        this.appName = appName;
    }

    public String getChannel() {
        return channel;
    }

    public void setChannel(String channel) {
        this.channel = channel;
    }

    /**
     * Text form for logs. gps goes through Arrays.toString, which prints "null" for a null array,
     * and signatures and sdkVersion are not included.
     */
    @Override
    public String toString() {
        final String linefeed = "\n";
        StringBuilder builder = new StringBuilder();
        builder.append(" appName = ").append(getAppName()).append(linefeed);
        builder.append(" channel = ").append(getChannel()).append(linefeed);
        builder.append(" packageName = ").append(getPackageName()).append(linefeed);
        builder.append(" versionName = ").append(getVersionName()).append(linefeed);
        builder.append(" versionCode = ").append(getVersionCode()).append(linefeed);
        builder.append(" gps = ").append(Arrays.toString(gps)).append(linefeed);
        return builder.toString();
    }


    /**
     * Short keys such as "pkgName" and "verCode" make up the output format; versionCode is sent as
     * a string, so 105 becomes "105".
     */
    public JSONObject toJson() {
        JSONObject json = new JSONObject();
        try {
            json.put("appName", appName);
            json.put("pkgName", packageName);
            json.put("verCode", String.valueOf(versionCode));
            json.put("verName", versionName);
            json.put("sdkVersion", sdkVersion);
            json.put("signatures", signatures);
            json.put("channel", channel);
        } catch (Exception e) {
            Logger.error(e);
        }
        // Returns whatever was added before any exception, which has already been logged.
        return json;
    }
}
