/*
 * Holds SDK state in two tiers. Volatile statics last only for the process: context, app id, cid,
 * last request times and the verification in progress. Keyed strings in `RunTimeDao` survive
 * restarts: gyuid, register id, register and elogin times and intervals, collection flags and the
 * daily verify count. Each DAO access looks up the DAO through `DaoFactory` again. `init` must run
 * first, because the context-based getters use the stored context.
 */
package com.g.gysdk.core;

import android.content.Context;
import android.text.TextUtils;

import com.g.gysdk.database.DaoFactory;
import com.g.gysdk.database.RunTimeDao;
import com.g.gysdk.device.info.CacheStore;
import com.g.gysdk.device.info.DeviceInfoProvider;
import com.g.gysdk.device.info.SecondaryCacheStore;
import com.g.gysdk.util.DateUtil;
import com.g.gysdk.util.Md5Util;

import java.util.UUID;

/**
 * 运行时状态；需跨进程重启保留的值存于 RunTimeDao
 */
public class RuntimeInfo {

    public static String featureTag = "";

    private static Context context;
    private static String appId = "";
    private static String cid = "";
    private static volatile boolean initFinished;
    private static volatile boolean gyuidRequested;
    private static volatile long smsLastRequestTime;
    private static volatile long biLastRequestTime;
    private static volatile String pn = "";
    private static volatile String verifyType = "";
    private static volatile String smsType = "";
    private static volatile String gtCid = "";
    private static volatile String smsCodeFromBroadcast = "";

    public static void init(Context ctx, String id, String getuiCid) {
        context = ctx;
        // Null arguments become empty strings, so after `init` these getters never return null.
        appId = id == null ? "" : id;
        cid = getuiCid == null ? "" : getuiCid;
        // The flag is set last, after the context and ids it signals are in place.
        initFinished = true;
    }

    private static RunTimeDao dao() {
        return DaoFactory.getInstance().getRunTimeDao();
    }

    /**
     * A missing key reads as "0", which gives 0. A stored value that is not a whole number makes
     * `parseLong` throw `NumberFormatException`.
     */
    private static long getLong(String key) {
        return Long.parseLong(dao().getString(key, "0"));
    }

    public static Context getContext() {
        return context;
    }

    public static String getAppId() {
        return appId;
    }

    public static String getCid() {
        return cid;
    }

    public static boolean isInitFinished() {
        return initFinished;
    }

    public static String getEncryptKey() {
        // An empty app id gives an empty key instead of a hash of the empty string.
        return TextUtils.isEmpty(appId) ? "" : Md5Util.md5(appId);
    }

    public static String getGyuid() {
        return dao().getString("sdk.gy.gyuid", "");
    }

    public static void setGyuid(String gyuid) {
        dao().store("sdk.gy.gyuid", gyuid);
    }

    public static void clearGyuid() {
        dao().remove("sdk.gy.gyuid");
    }

    public static boolean isGyuidRequested() {
        return gyuidRequested;
    }

    public static void setGyuidRequested(boolean requested) {
        gyuidRequested = requested;
    }

    public static void saveCid(String registerCid) {
        dao().store("sdk.gy.registerid.cid", registerCid);
    }

    public static String getOrCreateRegisterId() {
        String registerId = dao().getString("sdk.gy.registerid", "");
        if (TextUtils.isEmpty(registerId)) {
            // The id is a random UUID with its dashes removed, so 32 hex characters. It is
            // persisted, so the same id is returned across restarts until storage is cleared.
            registerId = UUID.randomUUID().toString().replace("-", "");
            dao().store("sdk.gy.registerid", registerId);
        }
        return registerId;
    }

    public static long getLastRegisterTime() {
        return getLong("sdk.gy.register.last.time");
    }

    public static void setLastRegisterTime(long time) {
        dao().storeLong("sdk.gy.register.last.time", time);
    }

    public static long getRegisterInterval() {
        return getLong("sdk.gy.register.interval");
    }

    public static long getLastEloginTime() {
        return getLong("sdk.gy.elogin.last.time");
    }

    public static void setLastEloginTime(long time) {
        dao().storeLong("sdk.gy.elogin.last.time", time);
    }

    /**
     * The stored interval is in seconds and the times are in milliseconds. With an interval of
     * 3600, the key expires once more than 3,600,000 ms have passed since the last elogin. `abs`
     * means a clock moved backwards also counts as elapsed time. With nothing stored, both values
     * are 0, so the key reads as expired.
     */
    public static boolean isEloginKeyExpired() {
        return Math.abs(System.currentTimeMillis() - getLastEloginTime()) > getLong("sdk.gy.elogin.interval") * 1000L;
    }

    /**
     * These flags are stored as strings. Anything other than "true", ignoring case, reads as
     * false, including a missing key.
     */
    public static boolean isBuildInfoOnly() {
        return Boolean.parseBoolean(dao().getString("sdk.gy.runtime.loaded", "false"));
    }

    public static boolean isBaseIdsOnly() {
        return Boolean.parseBoolean(dao().getString("sdk.gy.verify.enabled", "false"));
    }

    public static CacheStore getPrimaryCache() {
        // Before `init` the context is still null, so these calls receive null.
        return DeviceInfoProvider.getDeviceInfo(context);
    }

    public static SecondaryCacheStore getSecondaryCache() {
        return DeviceInfoProvider.getAppInfo(context);
    }

    /* ---------------------------------- 验证频率 ---------------------------------- */

    private static int getVerifyCountToday() {
        // The count is valid only for the date stored beside it. On a new day it reads as 0
        // without the stored count being cleared.
        if (DateUtil.getToday().equals(dao().getString("sdk.gy.verify.today.date", ""))) {
            return dao().getInt("sdk.gy.verify.count", 0);
        }
        return 0;
    }

    public static boolean isAllowVerifyRequest() {
        // The limit defaults to 0, so with no stored limit no verify request is allowed. With a
        // limit of 5 and a count of 5 this returns false.
        return getVerifyCountToday() < dao().getInt("sdk.gy.verify.daily.limit", 0);
    }

    public static void incrementVerifyRequestCount() {
        // On the first increment of a new day the old count reads as 0, so this stores today's
        // date with a count of 1.
        int count = getVerifyCountToday();
        dao().store("sdk.gy.verify.today.date", DateUtil.getToday());
        dao().storeInt("sdk.gy.verify.count", count + 1);
    }

    public static int getSmsVerifyInterval() {
        return dao().getInt("sdk.gy.sms.verify.interval", 0);
    }

    public static int getBiVerifyInterval() {
        return dao().getInt("sdk.gy.bi.verify.interval", 0);
    }

    /**
     * Last request times are kept only in memory and start at 0 in each process.
     */
    public static long getSmsLastRequestTime() {
        return smsLastRequestTime;
    }

    public static void setSmsLastRequestTime(long time) {
        smsLastRequestTime = time;
    }

    public static long getBiLastRequestTime() {
        return biLastRequestTime;
    }

    public static void setBiLastRequestTime(long time) {
        biLastRequestTime = time;
    }

    /* ---------------------------------- 当前验证 ---------------------------------- */

    public static String getPn() {
        return pn;
    }

    /**
     * The current-verification fields are volatile, so a value written on one thread is seen by
     * readers on other threads.
     */
    public static void setPn(String pn) {
        RuntimeInfo.pn = pn;
    }

    public static void setVerifyType(String verifyType) {
        RuntimeInfo.verifyType = verifyType;
    }

    public static void setSmsType(String smsType) {
        RuntimeInfo.smsType = smsType;
    }

    public static void setGtCid(String id) {
        gtCid = id;
    }

    public static String getGtCid() {
        return gtCid;
    }

    public static String getSmsCodeFromBroadcast() {
        return smsCodeFromBroadcast;
    }

    public static void setSmsCodeFromBroadcast(String smsCode) {
        smsCodeFromBroadcast = smsCode;
    }
}
