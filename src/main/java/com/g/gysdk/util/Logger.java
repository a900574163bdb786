/*
 * Wraps android.util.Log under the fixed tag GYSDK. The many entry points all lead to debug, info
 * or error level. A Throwable passed to the log or error paths is logged at error level with its
 * stack trace. The class also starts one background HandlerThread when it is loaded and exposes
 * that thread's Handler.
 */
package com.g.gysdk.util;

import android.os.Handler;
import android.os.HandlerThread;
import android.util.Log;

public class Logger {
    private static final String TAG = "GYSDK";

    /**
     * 后台线程上的Handler，供短信监听等使用
     */
    public static Handler handler;

    static {
        HandlerThread thread = new HandlerThread("GYSDK-Worker");
        thread.start();
        // A HandlerThread has a looper only after start, so the thread must be started before the
        // Handler is built.
        handler = new Handler(thread.getLooper());
    }

    public static void log(String tag, String msg) {
        Log.d(tag, String.valueOf(msg));
    }

    public static void log(Object obj) {
        if (obj instanceof Throwable) {
            logThrowable((Throwable) obj);
        } else {
            Log.d(TAG, String.valueOf(obj));
        }
    }

    public static void debug(Object obj) {
        log(obj);
    }

    public static void print(Object obj) {
        log(obj);
    }

    public static void print(String tag, String msg) {
        // Prefixes the given tag, so print("net", m) logs under the tag GYSDK-net.
        log(TAG + "-" + tag, msg);
    }

    public static void logMessage(String msg) {
        log(msg);
    }

    public static void info(Object obj) {
        Log.i(TAG, String.valueOf(obj));
    }

    public static void logInfo(String msg) {
        info(msg);
    }

    public static void logInfoObject(Object obj) {
        info(obj);
    }

    public static void error(Object obj) {
        if (obj instanceof Throwable) {
            logThrowable((Throwable) obj);
        } else {
            Log.e(TAG, String.valueOf(obj));
        }
    }

    public static void logError(String msg) {
        error(msg);
    }

    public static void logErrorObject(Object obj) {
        error(obj);
    }

    public static void logThrowable(Throwable e) {
        Log.e(TAG, String.valueOf(e), e);
    }
}
