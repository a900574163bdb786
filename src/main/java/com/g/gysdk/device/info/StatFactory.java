/*
 * Wraps lookups in DimManager, each built as a DimRequest with a fixed or caller-given key. The
 * two string lookups allow an expired cached value as a fallback and turn null into "". The Wi-Fi
 * and location lookups cast the raw result and may return null.
 */
package com.g.gysdk.device.info;

import android.location.Location;
import android.net.wifi.WifiInfo;

import com.getui.gtc.dim.DimManager;
import com.getui.gtc.dim.DimRequest;

public class StatFactory {

    public static String getDimValue(String key) {
        DimRequest request = new DimRequest.Builder()
                .key(key)
                .useExpiredCacheForReserve(true)
                .build();
        // The result is cast to String, so a non-string value stored under the key throws
        // ClassCastException; a missing value becomes "".
        String value = (String) DimManager.getInstance().
                get(request);
        return value == null ? "" : value;

    }


    public static String getDimString() {
        DimRequest request = new DimRequest.Builder()
                .key("dim-2-1-3-1")
                .useExpiredCacheForReserve(true)
                .build();
        String value = (String) DimManager.getInstance().
                get(request);
        return value == null ? "" : value;
    }

    /**
     * No expired-cache fallback is requested here, and a null result is returned as is.
     */
    public static WifiInfo getWifiInfo() {
        DimRequest request = new DimRequest.Builder()
                .key("dim-2-1-18-1")
                .build();
        return (WifiInfo) DimManager.getInstance().
                get(request);
    }

    public static Location getLocation() {
        DimRequest request = new DimRequest.Builder()
                .key("dim-2-1-17-1")
                .storageCacheValidTime(0L)
                .build();
        return (Location) DimManager.getInstance().
                get(request);
    }


}
