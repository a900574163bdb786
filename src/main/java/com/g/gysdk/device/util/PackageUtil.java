/*
 * Reads the app's own package details: its label and an MD5 of each signing signature.
 */
package com.g.gysdk.device.util;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;

import com.g.gysdk.util.Logger;
import com.g.gysdk.util.Md5Util;

public class PackageUtil {

    public static PackageInfo getPackageInfo(Context context) throws PackageManager.NameNotFoundException {
        // Requests signature data and throws if the package is not found; the callers here catch
        // it.
        return context.getPackageManager().getPackageInfo(context.getPackageName(), PackageManager.GET_SIGNATURES);
    }

    public static String getAppName(Context context) {
        try {
            // Any failure is logged and gives an empty name.
            return String.valueOf(context.getApplicationInfo().loadLabel(context.getPackageManager()));
        } catch (Throwable e) {
            Logger.error(e);
            return "";
        }
    }

    /**
     * 各签名的 md5，逗号分隔
     */
    public static String getSignatures(Context context) {
        StringBuilder builder = new StringBuilder();
        try {
            Signature[] signatures = getPackageInfo(context).signatures;
            if (signatures != null) {
                for (Signature signature : signatures) {
                    // Joined by commas in the order the package manager returns them, so one
                    // signature gives no comma. A failure partway returns the hashes built so far,
                    // and a missing package gives an empty string.
                    builder.append(builder.length() > 0 ? "," : "").append(Md5Util.md5(signature.toByteArray()));
                }
            }
        } catch (Throwable e) {
            Logger.error(e);
        }
        return builder.toString();
    }
}
