/*
 * Reads one value from the app's manifest meta-data.
 */
package com.g.gysdk.common;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

import com.g.gysdk.util.Logger;

public class AppUtil {

    /**
     * 渠道号，取自 meta-data GY_CHANNEL
     */
    public static String getChannel(Context context) {
        try {
            ApplicationInfo appInfo = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            // Returns an empty string when metaData is absent, when the key is missing, or when
            // the package lookup throws. Errors are logged, never rethrown.
            if (appInfo.metaData != null) {
                return appInfo.metaData.getString("GY_CHANNEL", "");
            }
        } catch (Throwable e) {
            Logger.error(e);
        }
        return "";
    }
}
