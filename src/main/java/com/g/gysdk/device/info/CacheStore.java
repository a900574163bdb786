/*
 * Holds one snapshot of device identifiers, hardware details and environment flags, and serializes
 * it to JSON for reporting. DeviceInfoProvider fills it through the setters and nests an ExtraData
 * for build properties. toJson reads RuntimeInfo each time it runs to decide how much to emit:
 * build data only, build data plus base identifiers, or everything. String identifiers start as
 * empty strings, so unset ones are skipped when the IMEI, IMSI and ICCID arrays are built, while
 * object fields start null. clone gives a shallow copy whose JSON members stay shared with the
 * source.
 */
package com.g.gysdk.device.info;

import android.text.TextUtils;

import com.g.gysdk.util.Logger;
import com.g.gysdk.core.RuntimeInfo;

import java.util.HashSet;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 设备信息类
 *
 */
public class CacheStore implements Cloneable {

    /**
     * Main-slot IMEI: together with imei2 and imei3 it feeds the deduplicated "imei" array, and it
     * is also emitted on its own as "masterImei".
     */
    private String masterImei = "";
    private String masterImsi = "";
    private String masterIccid = "";
    private String iccid2 = "";
    private String iccid3 = "";
    private String imei2 = "";
    private String imei3 = "";
    private String imsi2 = "";
    private String imsi3 = "";
    private int simState = -1;
    private int simCount = -1;
    private String gtDid = "";
    private long timestamp = 0;
    private String model = "";
    private String osVersion = "";
    private int sdkInt = -1;
    private String manufacturer = "";
    private String deviceUniqueId = "";
    private String serial = "";
    private String mac = "";
    private String androidId = "";
    private String androidAdId = "";
    /**
     * Left null unless set, and a null here is dropped by JSONObject.put, so the "wifiMac" key is
     * then absent from the output.
     */
    private String wifiMac;
    private boolean mobData;
    private int networkType;
    private boolean root;
    private boolean virtual;
    private boolean xposed;
    /**
     * The setter stores the caller's object as given, so later changes to that object show up in
     * toJson output.
     */
    private JSONObject systemProperties;
    private JSONArray sensorData;

    // 屏幕高度
    private int screenH;
    // 屏幕宽度
    private int screenW;
    // GPS 信息
    private JSONObject gps;
    // 深度 id
    private JSONObject deepDeviceId;
    // 蓝牙信息
    private JSONObject bluetoothInfo;
    // cpu信息
    private JSONObject cpuInfo;
    // 内部网络ip地址
    private String intranetIp;
    // 构建信息
    private ExtraData buildInfo;

    public void setRoot(boolean isRoot) {
        this.root = isRoot;
    }

    public void setVirtual(boolean isVirtual) {
        this.virtual = isVirtual;
    }


    public void setXposed(boolean isXposed) {
        this.xposed = isXposed;
    }

    public void setWifiMac(String wifiMac) {
        this.wifiMac = wifiMac;
    }

    /**
     * Expects index 0 to hold longitude and index 1 latitude, so {120.15f, 30.28f} is stored as
     * {"lat":"30.28","lon":"120.15"}. A null or shorter array throws inside the try, is logged,
     * and leaves gps as an empty JSONObject rather than null.
     */
    public void setGps(float[] gps) {
        JSONObject json = new JSONObject();
        try {
            json.put("lat", String.valueOf(gps[1]));
            json.put("lon", String.valueOf(gps[0]));
        } catch (Throwable e) {
            Logger.error(e);
        }
        this.gps = json;
    }

    public void setMasterIccid(String masterIccid) {
        this.masterIccid = masterIccid;
    }

    public void setIccid2(String iccid2) {
        this.iccid2 = iccid2;
    }

    public void setIccid3(String iccid3) {
        this.iccid3 = iccid3;
    }

    public void setImei2(String imei2) {
        this.imei2 = imei2;
    }

    public void setImei3(String imei3) {
        this.imei3 = imei3;
    }

    public String getImsi2() {
        return imsi2;
    }

    public void setImsi2(String imsi2) {
        this.imsi2 = imsi2;
    }

    public String getImsi3() {
        return imsi3;
    }

    public void setImsi3(String imsi3) {
        this.imsi3 = imsi3;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    public String getGtDid() {
        return gtDid;
    }

    public void setGtDid(String gtDid) {
        this.gtDid = gtDid;
    }

    public String getMasterImei() {
        return masterImei;
    }

    public void setMasterImei(String masterImei) {
        this.masterImei = masterImei;
    }

    public String getMasterImsi() {
        return masterImsi;
    }

    public void setMasterImsi(String masterImsi) {
        this.masterImsi = masterImsi;
    }

    public void setDeviceUniqueId(String deviceUniqueId) {
        this.deviceUniqueId = deviceUniqueId;
    }

    public String getModel() {
        return model;
    }

    public void setModel(String model) {
        this.model = model;
    }

    public void setSdkInt(int sdkInt) {
        this.sdkInt = sdkInt;
    }

    public void setOsVersion(String osVersion) {
        this.osVersion = osVersion;
    }

    public void setManufacturer(String manufacturer) {
        this.manufacturer = manufacturer;
    }

    public String getMac() {
        return mac;
    }

    public void setMac(String mac) {
        this.mac = mac;
    }

    public String getAndroidId() {
        return androidId;
    }

    public void setAndroidId(String androidId) {
        this.androidId = androidId;
    }

    public String getAndroidAdId() {
        return androidAdId;
    }

    /**
     * Logs the advertising id before storing it, so the value appears in log output.
     */
    public void setAndroidAdId(String androidAdId) {
        Logger.print("androidAdid", androidAdId);
        this.androidAdId = androidAdId;
    }

    public void setMobData(boolean mobData) {
        this.mobData = mobData;
    }

    public ExtraData getBuildInfo() {
        return buildInfo;
    }

    public void setBuildInfo(ExtraData buildInfo) {
        this.buildInfo = buildInfo;
    }

    public int getScreenH() {
        return screenH;
    }

    public void setScreenH(int screenH) {
        this.screenH = screenH;
    }

    public int getScreenW() {
        return screenW;
    }

    public void setScreenW(int screenW) {
        this.screenW = screenW;
    }

    public void setIntranetIp(String intranetIp) {
        this.intranetIp = intranetIp;
    }

    public void setNetworkType(int networkType) {
        this.networkType = networkType;
    }

    public void setSystemProperties(JSONObject info) {
        this.systemProperties = info;
    }

    public void setSensorData(JSONArray array) {
        this.sensorData = array;
    }

    public void setCpuInfo(JSONObject cpuInfo) {
        this.cpuInfo = cpuInfo;
    }

    public void setDeepDeviceId(JSONObject deepDeviceId) {
        this.deepDeviceId = deepDeviceId;
    }

    public void setBluetoothInfo(JSONObject bluetoothInfo) {
        this.bluetoothInfo = bluetoothInfo;
    }

    /**
     * Prints a subset of fields for logging, then a separator line and the build section; if
     * buildInfo was never set, the last part reads "null".
     */
    @Override
    public String toString() {
        final String linefeed = "\n";
        StringBuilder builder = new StringBuilder();
        builder.append("gtDid = ").append(getGtDid()).append(linefeed);
        builder.append("timestamp = ").append(getTimestamp()).append(linefeed);
        builder.append("imei = ").append(getMasterImei()).append(linefeed);
        builder.append("imsi = ").append(getMasterImsi()).append(linefeed);
        builder.append("model = ").append(getModel()).append(linefeed);
        builder.append("androidId = ").append(getAndroidId()).append(linefeed);
        builder.append("adid = ").append(getAndroidAdId()).append(linefeed);
        builder.append("screenH = ").append(getScreenH()).append(linefeed);
        builder.append("screenW = ").append(getScreenW()).append(linefeed);
        builder.append("*********************************").append(linefeed);
        builder.append(getBuildInfo());

        return builder.toString();
    }

    /**
     * Each call creates fresh sets, arrays and a fresh JSONObject, so repeated calls do not pile
     * up entries.
     */
    public JSONObject toJson() {
        JSONObject json = new JSONObject();
        // The set removes repeats, so a dual-SIM device that reports the same IMEI in two slots
        // yields a one-element array. HashSet order is not guaranteed, so the array order may
        // differ from the slot order.
        Set<String> imeiSet = new HashSet<>();
        // TextUtils.isEmpty treats both null and "" as empty, so unread slots are left out rather
        // than emitted as blanks.
        if (!TextUtils.isEmpty(masterImei)) {
            imeiSet.add(masterImei);
        }
        if (!TextUtils.isEmpty(imei2)) {
            imeiSet.add(imei2);
        }
        if (!TextUtils.isEmpty(imei3)) {
            imeiSet.add(imei3);
        }
        JSONArray imeiArray = new JSONArray(imeiSet);

        Set<String> imsiSet = new HashSet<>();
        if (!TextUtils.isEmpty(masterImsi)) {
            imsiSet.add(masterImsi);
        }
        if (!TextUtils.isEmpty(imsi2)) {
            imsiSet.add(imsi2);
        }
        if (!TextUtils.isEmpty(imsi3)) {
            imsiSet.add(imsi3);
        }
        JSONArray imsiArray = new JSONArray(imsiSet);

        Set<String> iccidSet = new HashSet<>();
        if (!TextUtils.isEmpty(masterIccid)) {
            iccidSet.add(masterIccid);
        }

        if (!TextUtils.isEmpty(iccid2)) {
            iccidSet.add(iccid2);
        }

        if (!TextUtils.isEmpty(iccid3)) {
            iccidSet.add(iccid3);
        }
        // An array built from an empty set serializes as [], so the "iccid" key is still present
        // when no ICCID was read.
        JSONArray iccidArray = new JSONArray(iccidSet);
        try {
            // Build data goes in first so it survives both early returns below.
            if (buildInfo != null) {
                json.put("build", buildInfo.toJson());
            }
            // The flag is checked when serializing, not when the snapshot was taken, so a flag
            // changed after collection still narrows the output.
            if (RuntimeInfo.isBuildInfoOnly()) {
                return json;
            }
            json.put("androidId", androidId);
            json.put("mac", mac);
            json.put("masterImei", masterImei);
            json.put("imei", imeiArray);

            // Second tier: only the Android id, MAC, master IMEI and IMEI array accompany the
            // build data.
            if (RuntimeInfo.isBaseIdsOnly()) {
                return json;
            }

            json.put("imsi", imsiArray);
            json.put("iccid", iccidArray);
            json.put("masterImsi", masterImsi);
            json.put("masterIccid", masterIccid);
            // Screen sizes are sent as strings, so 2340 becomes "2340", while the booleans and
            // networkType keep their native JSON types.
            json.put("sh", String.valueOf(screenH));
            json.put("sw", String.valueOf(screenW));
            json.put("androidAdId", androidAdId);
            json.put("intranetip", intranetIp);
            json.put("isMobData", mobData);
            json.put("isRoot", root);
            json.put("isVirtual", virtual);
            json.put("hasXposed", xposed);
            json.put("wifiMac", wifiMac);
            json.put("networkType", networkType);
            // JSONObject.put with a null value omits the key, so sections that were never
            // collected, such as sensor or CPU data, simply do not appear.
            json.put("gps", gps);
            json.put("systemProperties", systemProperties);
            json.put("sensorData", sensorData);
            json.put("deepDeviceId", deepDeviceId);
            json.put("cpuInfo", cpuInfo);
            json.put("blueToothInfo", bluetoothInfo);

        } catch (Throwable e) {
            // Any failure while filling the map is logged, and the partly filled object is still
            // returned.
            Logger.error(e);
        }
        return json;
    }

    /**
     * Shallow copy from Object.clone: primitives are independent, but gps, systemProperties,
     * sensorData, the other JSON members and buildInfo are the same objects as in the original.
     */
    @Override
    public Object clone() throws CloneNotSupportedException {
        return super.clone();
    }

}
