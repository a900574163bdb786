/*
 * Stand-in for the Getui GTC DimManager (outside code, not served by any registry):
 * reads device values from Android by key and caches them as the request asks.
 */
package com.getui.gtc.dim;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.net.wifi.WifiManager;
import android.provider.Settings;

import java.util.HashMap;
import java.util.Map;

public class DimManager {
    private static final DimManager instance = new DimManager();

    private final Map<String, Object[]> cache = new HashMap<>();

    public static DimManager getInstance() {
        return instance;
    }

    public synchronized Object get(DimRequest request) {
        Object[] cached = cache.get(request.key);
        long now = System.currentTimeMillis();
        if (cached != null && now - (Long) cached[1] < request.storageCacheValidTime) {
            return cached[0];
        }
        Object value = null;
        try {
            value = read(request.key);
        } catch (Exception e) {
            // the system refused: fall back to the cache below
        }
        if (value == null) {
            return cached != null && request.useExpiredCacheForReserve ? cached[0] : null;
        }
        cache.put(request.key, new Object[]{value, now});
        return value;
    }

    private static Object read(String key) throws Exception {
        Context context = (Context) Class.forName("android.app.ActivityThread").getMethod("currentApplication").invoke(null);
        switch (key) {
            case "dim-2-1-3-1":
                return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
            case "dim-2-1-17-1":
                LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
                Location last = null;
                for (String provider : locationManager.getProviders(true)) {
                    Location location = locationManager.getLastKnownLocation(provider);
                    if (location != null && (last == null || location.getTime() > last.getTime())) {
                        last = location;
                    }
                }
                return last;
            case "dim-2-1-18-1":
                return ((WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE)).getConnectionInfo();
            default:
                return null;
        }
    }
}
