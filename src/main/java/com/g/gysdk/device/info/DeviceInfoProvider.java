/*
 * Collects device and app information from the Android platform into CacheStore, ExtraData and
 * SecondaryCacheStore objects. getDeviceInfo builds the device snapshot once under the class lock
 * and then returns the cached instance. createDeviceInfo fills build data first, then base
 * identifiers, then, unless RuntimeInfo limits it, the wider hardware and environment details;
 * refreshDeviceInfo adds network, root and SIM identifiers last. getAppInfo builds a new app
 * record on every call. RuntimeInfo flags are read here at collection time and again by
 * CacheStore.toJson when serializing.
 */
package com.g.gysdk.device.info;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.os.Build;
import android.util.DisplayMetrics;

import com.g.gysdk.common.AppUtil;
import com.g.gysdk.util.Logger;
import com.g.gysdk.core.RuntimeInfo;
import com.g.gysdk.device.util.DeviceIdUtil;
import com.g.gysdk.device.util.PackageUtil;
import com.g.gysdk.device.util.SensorCollector;

public class DeviceInfoProvider {

    /**
     * Single shared snapshot. It is written only inside the synchronized getDeviceInfo and never
     * reset in this class, so the first successful collection is reused for the life of the
     * process.
     */
    private static CacheStore cachedDeviceInfo;

    /**
     * Order matters: build info is set before the build-only check so even the narrowest mode has
     * it, and refreshDeviceInfo runs last on the partly filled object.
     */
    private static CacheStore createDeviceInfo(Context context) {
        CacheStore deviceInfo = new CacheStore();
        deviceInfo.setBuildInfo(createBuildInfo());

        if (RuntimeInfo.isBuildInfoOnly()) {
            return deviceInfo;
        }
        // Milliseconds since the epoch when this snapshot was taken; it stays 0 in build-only
        // mode.
        deviceInfo.setTimestamp(System.currentTimeMillis());

        deviceInfo.setMac(DeviceIdUtil.getMac(context));

        deviceInfo.setAndroidId(DeviceIdUtil.getAndroidId(context));

        deviceInfo.setModel(Build.MODEL);

        deviceInfo.setManufacturer(Build.MANUFACTURER);

        deviceInfo.setSdkInt(Build.VERSION.SDK_INT);

        deviceInfo.setOsVersion(Build.VERSION.RELEASE);

        deviceInfo.setNetworkType(DeviceIdUtil.getNetworkType(context));

        deviceInfo.setIntranetIp(DeviceIdUtil.getIntranetIp() + "," + DeviceIdUtil.getIntranetIp());

        // The wider set is gathered only when base-ids-only mode is off. Otherwise the screen
        // sizes stay 0 and these JSON members stay null.
        if (!RuntimeInfo.isBaseIdsOnly()) {
            deviceInfo.setDeviceUniqueId(DeviceIdUtil.getDeviceUniqueId());

            // heightPixels and widthPixels follow the display orientation at the moment of
            // collection.
            DisplayMetrics displayMetrics = context.getResources().getDisplayMetrics();

            deviceInfo.setScreenH(displayMetrics.heightPixels);

            deviceInfo.setScreenW(displayMetrics.widthPixels);

            deviceInfo.setWifiMac(DeviceIdUtil.getWifiMac());

            // Virtual-environment status comes from PreloadManager rather than DeviceIdUtil.
            deviceInfo.setVirtual(PreloadManager.getInstance().isVirtual());

            deviceInfo.setXposed(DeviceIdUtil.hasXposed(context));


            deviceInfo.setSensorData(SensorCollector.collect(context));

            deviceInfo.setDeepDeviceId(DeviceIdUtil.getDeepDeviceId(context));

            deviceInfo.setSystemProperties(DeviceIdUtil.getSystemProperties());

            deviceInfo.setCpuInfo(DeviceIdUtil.getCpuInfo());
        }

        refreshDeviceInfo(deviceInfo, context);
        return deviceInfo;
    }

    /**
     * Copies android.os.Build constants into a new ExtraData; the unknown field gets the literal
     * text "unknown" rather than a Build value.
     */
    private static ExtraData createBuildInfo() {
        ExtraData tempBuildInfo = new ExtraData();
        tempBuildInfo.setBoard(Build.BOARD);

        tempBuildInfo.setBrand(Build.BRAND);
        tempBuildInfo.setBootloader(Build.BOOTLOADER);

        tempBuildInfo.setCpuAbi(Build.CPU_ABI);
        tempBuildInfo.setCpuAbi2(Build.CPU_ABI2);
        tempBuildInfo.setDevice(Build.DEVICE);
        tempBuildInfo.setDisplay(Build.DISPLAY);
        tempBuildInfo.setFingerprint(Build.FINGERPRINT);

        tempBuildInfo.setHardware(Build.HARDWARE);
        tempBuildInfo.setHost(Build.HOST);
        tempBuildInfo.setId(Build.ID);
        tempBuildInfo.setManufacturer(Build.MANUFACTURER);
        tempBuildInfo.setModel(Build.MODEL);
        tempBuildInfo.setProduct(Build.PRODUCT);
        tempBuildInfo.setSerial(Build.SERIAL);
        tempBuildInfo.setType(Build.TYPE);
        tempBuildInfo.setTags(Build.TAGS);
        tempBuildInfo.setTime(Build.TIME);
        tempBuildInfo.setUnknown("unknown");
        tempBuildInfo.setUser(Build.USER);

        tempBuildInfo.setVIncremental(Build.VERSION.INCREMENTAL);
        tempBuildInfo.setVRelease(Build.VERSION.RELEASE);
        tempBuildInfo.setVSdk(Build.VERSION.SDK);
        tempBuildInfo.setVSdkInt(Build.VERSION.SDK_INT);
        tempBuildInfo.setVCodename(Build.VERSION.CODENAME);


        // Build.getRadioVersion exists from API 14, the level after HONEYCOMB_MR2 (13). On older
        // devices radioVersion stays null and is left out of the JSON.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.HONEYCOMB_MR2) {
            tempBuildInfo.setRadioVersion(Build.getRadioVersion());
        }
        return tempBuildInfo;
    }

    /**
     * Lazy, synchronized cache. If collection throws, the error is logged, the cache stays null
     * and null is returned, and the next call tries again.
     */
    public synchronized static CacheStore getDeviceInfo(Context context) {
        try {
            if (cachedDeviceInfo != null) {
                return cachedDeviceInfo;
            }
            cachedDeviceInfo = createDeviceInfo(context);

        } catch (Throwable e) {
            Logger.error(e);
        }
        return cachedDeviceInfo;
    }

    /**
     * Not cached: each call builds a new SecondaryCacheStore. If a step throws, for example when
     * the package lookup yields null, the exception is logged and the object is returned with the
     * fields set so far and defaults for the rest.
     */
    public static synchronized SecondaryCacheStore getAppInfo(Context context) {
        SecondaryCacheStore appInfo = new SecondaryCacheStore();
        try {

            PackageInfo packageInfo = PackageUtil.getPackageInfo(context);
            appInfo.setPackageName(packageInfo.packageName);
            appInfo.setVersionCode(packageInfo.versionCode);
            appInfo.setVersionName(packageInfo.versionName);
            appInfo.setAppName(PackageUtil.getAppName(context));
            appInfo.setSignatures(PackageUtil.getSignatures(context));
            appInfo.setSdkVersion("GY-2.3.1.0");
            appInfo.setChannel(AppUtil.getChannel(context));
        } catch (Exception e) {
            Logger.error(e);
        }
        return appInfo;
    }

    /**
     * 刷新信息
     *
     * @param cache
     * @param context
     */
    private static void refreshDeviceInfo(CacheStore cache, Context context) {
        // Skipped in build-only mode, matching the early return in createDeviceInfo; the SIM
        // identifiers then keep their empty-string defaults.
        if (RuntimeInfo.isBuildInfoOnly()) {
            return;
        }
        // Mobile data is recorded as true only when Wi-Fi is inactive and mobile data is active,
        // so a device with both active reports false.
        Logger.debug("refresh some device info");
        // 检查移动数据
        cache.setMobData(!DeviceIdUtil.isWifiActive(context) && DeviceIdUtil.isMobileDataActive(context));

        // 检查 root
        cache.setRoot(DeviceIdUtil.isRoot(context));

        // The main slot and slots 2 and 3 are read separately here; CacheStore.toJson later merges
        // each kind into a deduplicated array.
        cache.setMasterImei(DeviceIdUtil.getImei(context));

        cache.setMasterImsi(DeviceIdUtil.getImsi(context));

        cache.setMasterIccid(DeviceIdUtil.getIccid(context));

        cache.setImei2(DeviceIdUtil.getImei2(context));

        cache.setImei3(DeviceIdUtil.getImei3(context));

        cache.setImsi2(DeviceIdUtil.getImsi2(context));

        cache.setImsi3(DeviceIdUtil.getImsi3(context));

        cache.setIccid2(DeviceIdUtil.getIccid2(context));

        cache.setIccid3(DeviceIdUtil.getIccid3(context));

    }
}
