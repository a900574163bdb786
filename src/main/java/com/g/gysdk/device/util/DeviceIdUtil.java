/*
 * Reads device identifiers and environment facts. When a value is absent or the system refuses
 * access, each method returns an empty string, an empty or partly filled JSON object, -1 or false.
 * The getters without a suffix read slot 0, suffix 2 reads slot 1 and suffix 3 reads slot 2. IMEI
 * is read per slot from the default TelephonyManager, while IMSI and ICCID go through a manager
 * bound to the SIM in that slot. getDeepDeviceId bundles three of the ids into one object.
 */
package com.g.gysdk.device.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.os.Build;
import android.provider.Settings;
import android.telephony.SubscriptionInfo;
import android.telephony.SubscriptionManager;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.g.gysdk.device.info.StatFactory;
import com.g.gysdk.util.Logger;
import com.g.gysdk.util.Md5Util;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.File;
import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.Collections;

/**
 * 设备标识与环境信息；系统拒绝访问时返回空值
 */
public class DeviceIdUtil {

    /**
     * Turns a null from the system into the empty string the public getters return.
     */
    private static String nonNull(String value) {
        return value == null ? "" : value;
    }

    private static TelephonyManager telephony(Context context) {
        return (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
    }

    /**
     * 卡槽 slot 上的 SIM 卡对应的 TelephonyManager，无卡时为 null
     */
    private static TelephonyManager telephony(Context context, int slot) {
        // Slot 0 uses the default manager without looking up a subscription.
        if (slot == 0) {
            return telephony(context);
        }
        // With no active subscription in the slot this gives null, which sim() turns into an empty
        // string.
        SubscriptionInfo info = SubscriptionManager.from(context).getActiveSubscriptionInfoForSimSlotIndex(slot);
        return info == null ? null : telephony(context).createForSubscriptionId(info.getSubscriptionId());
    }

    private static String imei(Context context, int slot) {
        try {
            // Any Throwable, such as a refused permission, yields an empty string.
            return nonNull(telephony(context).getImei(slot));
        } catch (Throwable e) {
            return "";
        }
    }

    private static String sim(Context context, int slot, boolean iccid) {
        try {
            TelephonyManager tm = telephony(context, slot);
            // The iccid flag picks the SIM serial number; otherwise the subscriber id is read.
            return tm == null ? "" : nonNull(iccid ? tm.getSimSerialNumber() : tm.getSubscriberId());
        } catch (Throwable e) {
            return "";
        }
    }

    public static String getImei(Context context) {
        return imei(context, 0);
    }

    public static String getImei2(Context context) {
        return imei(context, 1);
    }

    public static String getImei3(Context context) {
        return imei(context, 2);
    }

    public static String getImsi(Context context) {
        return sim(context, 0, false);
    }

    public static String getImsi2(Context context) {
        return sim(context, 1, false);
    }

    public static String getImsi3(Context context) {
        return sim(context, 2, false);
    }

    public static String getIccid(Context context) {
        return sim(context, 0, true);
    }

    public static String getIccid2(Context context) {
        return sim(context, 1, true);
    }

    public static String getIccid3(Context context) {
        return sim(context, 2, true);
    }

    public static String getAndroidId(Context context) {
        try {
            return nonNull(Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID));
        } catch (Throwable e) {
            return "";
        }
    }

    /**
     * IMEI，取不到时用 Android ID
     */
    public static String getDeviceId(Context context) {
        String imei = getImei(context);
        // Falls back to the Android ID whenever the IMEI comes back empty, for example when access
        // is refused.
        return TextUtils.isEmpty(imei) ? getAndroidId(context) : imei;
    }

    /**
     * 由构建信息计算的设备唯一标识
     */
    public static String getDeviceUniqueId() {
        // Depends only on build values, so it needs no permission, and two devices with the same
        // build strings get the same id.
        return Md5Util.md5(Build.BOARD + Build.BRAND + Build.DEVICE + Build.HARDWARE + Build.MANUFACTURER + Build.MODEL + Build.PRODUCT + Build.FINGERPRINT);
    }

    public static JSONObject getDeepDeviceId(Context context) {
        JSONObject json = new JSONObject();
        try {
            json.put("androidId", getAndroidId(context));
            json.put("deviceId", getDeviceId(context));
            json.put("uniqueId", getDeviceUniqueId());
        } catch (Throwable e) {
            Logger.error(e);
        }
        return json;
    }

    public static String getMac(Context context) {
        try {
            NetworkInterface wlan = NetworkInterface.getByName("wlan0");
            // No wlan0 interface, or no hardware address on it, gives an empty string.
            byte[] address = wlan == null ? null : wlan.getHardwareAddress();
            if (address == null) {
                return "";
            }
            StringBuilder builder = new StringBuilder();
            for (byte b : address) {
                // Masking to 0 through 255 gives two lowercase hex digits per byte, joined by
                // colons; for example, bytes 0x0a and 0xff become 0a:ff.
                builder.append(builder.length() > 0 ? ":" : "").append(String.format("%02x", b & 0xff));
            }
            return builder.toString();
        } catch (Throwable e) {
            return "";
        }
    }

    /**
     * 当前连接的 wifi 的 BSSID
     */
    public static String getWifiMac() {
        try {
            WifiInfo wifiInfo = StatFactory.getWifiInfo();
            // Empty when there is no wifi info or no BSSID.
            return wifiInfo == null ? "" : nonNull(wifiInfo.getBSSID());
        } catch (Throwable e) {
            return "";
        }
    }

    public static String getIntranetIp() {
        try {
            for (NetworkInterface networkInterface : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                for (InetAddress address : Collections.list(networkInterface.getInetAddresses())) {
                    // Returns the first non-loopback IPv4 address in interface enumeration order;
                    // IPv6 addresses are skipped.
                    if (!address.isLoopbackAddress() && address instanceof Inet4Address) {
                        return address.getHostAddress();
                    }
                }
            }
        } catch (Throwable e) {
            Logger.error(e);
        }
        return "";
    }

    private static NetworkInfo activeNetwork(Context context) {
        try {
            return ((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
        } catch (Throwable e) {
            return null;
        }
    }

    public static int getNetworkType(Context context) {
        NetworkInfo info = activeNetwork(context);
        // -1 means there is no active network; otherwise this is the ConnectivityManager type
        // constant.
        return info == null ? -1 : info.getType();
    }

    public static boolean isWifiActive(Context context) {
        NetworkInfo info = activeNetwork(context);
        // Requires the active network to be connected as well as of the given type; the mobile
        // check below works the same way.
        return info != null && info.isConnected() && info.getType() == ConnectivityManager.TYPE_WIFI;
    }

    public static boolean isMobileDataActive(Context context) {
        NetworkInfo info = activeNetwork(context);
        return info != null && info.isConnected() && info.getType() == ConnectivityManager.TYPE_MOBILE;
    }

    public static boolean isRoot(Context context) {
        // Either test-keys in the build tags or any one of four fixed paths existing counts as
        // rooted; context is not used.
        if (Build.TAGS != null && Build.TAGS.contains("test-keys")) {
            return true;
        }
        for (String path : new String[]{"/system/bin/su", "/system/xbin/su", "/sbin/su", "/system/app/Superuser.apk"}) {
            if (new File(path).exists()) {
                return true;
            }
        }
        return false;
    }

    public static boolean hasXposed(Context context) {
        try {
            // True if the named package is installed; a lookup failure falls through to the class
            // check.
            context.getPackageManager().getPackageInfo("de.robv.android.xposed.installer", 0);
            return true;
        } catch (Throwable e) {
            // 未安装 Xposed Installer，再检查框架类
        }
        try {
            // Otherwise true only if the named class can be loaded in this process.
            Class.forName("de.robv.android.xposed.XposedBridge");
            return true;
        } catch (Throwable e) {
            return false;
        }
    }

    public static JSONObject getSystemProperties() {
        JSONObject json = new JSONObject();
        try {
            // Reached by reflection because the class is not public API. A failure stops the loop
            // and keeps the keys read so far.
            Class<?> properties = Class.forName("android.os.SystemProperties");
            for (String key : new String[]{"ro.product.brand", "ro.product.model", "ro.build.version.release", "ro.hardware", "ro.kernel.qemu", "gsm.version.baseband"}) {
                // Each key maps to the property value exactly as the system returns it.
                json.put(key, properties.getMethod("get", String.class).invoke(null, key));
            }
        } catch (Throwable e) {
            Logger.error(e);
        }
        return json;
    }

    public static JSONObject getCpuInfo() {
        JSONObject json = new JSONObject();
        try {
            // Core count, the supported ABI list as a JSON array, and the hardware name.
            json.put("cores", Runtime.getRuntime().availableProcessors());
            json.put("abis", new JSONArray(Build.SUPPORTED_ABIS));
            json.put("hardware", Build.HARDWARE);
        } catch (Throwable e) {
            Logger.error(e);
        }
        return json;
    }
}
