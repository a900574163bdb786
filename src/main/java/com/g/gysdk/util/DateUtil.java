/*
 * Returns today's date as an eight-digit yyyyMMdd string in the default time zone.
 */
package com.g.gysdk.util;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class DateUtil {

    public static String getToday() {
        return new SimpleDateFormat("yyyyMMdd", Locale.getDefault()).format(new Date());
    }
}
