/*
 * Computes MD5 digests as 32-character lowercase hex strings and checks whether several strings
 * are all non-empty.
 */
package com.g.gysdk.util;

import android.text.TextUtils;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;

public class Md5Util {

    public static String md5(String text) {
        return md5(text.getBytes(StandardCharsets.UTF_8));
    }

    public static String md5(byte[] data) {
        try {
            StringBuilder builder = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(data)) {
                // Masking with 0xff makes a negative byte print as two digits: byte -1 becomes ff
                // instead of a sign-extended value.
                builder.append(String.format("%02x", b & 0xff));
            }
            return builder.toString();
        } catch (Exception e) {
            Logger.logThrowable(e);
            return "";
        }
    }

    /**
     * 所有id和key均不为空时有效
     */
    public static boolean isValid(String... values) {
        // With no arguments the loop never runs, so the result is true.
        for (String value : values) {
            if (TextUtils.isEmpty(value)) {
                return false;
            }
        }
        return true;
    }
}
