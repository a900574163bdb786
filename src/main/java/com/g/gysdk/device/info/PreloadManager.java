/*
 * Eager singleton with an emulator check based on build strings and a background preload of device
 * info.
 */
package com.g.gysdk.device.info;

import android.content.Context;
import android.os.Build;

import com.g.gysdk.net.executor.WorkExecutor;

public class PreloadManager {
    private static final PreloadManager instance = new PreloadManager();

    public static PreloadManager getInstance() {
        return instance;
    }

    /**
     * 是否运行在模拟器上
     */
    public boolean isVirtual() {
        // True if any one of the fingerprint, model or hardware strings matches.
        return Build.FINGERPRINT.startsWith("generic") || Build.FINGERPRINT.contains("emulator")
                || Build.MODEL.contains("Emulator") || Build.MODEL.contains("Android SDK built for")
                || "goldfish".equals(Build.HARDWARE) || "ranchu".equals(Build.HARDWARE);
    }

    /**
     * 在后台线程预先采集设备与应用信息
     */
    public void preload(final Context context, final Runnable callback) {
        // The result of getDeviceInfo is dropped. The callback, which may be null, runs afterwards
        // on the same worker thread, not the main thread.
        WorkExecutor.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                DeviceInfoProvider.getDeviceInfo(context);
                if (callback != null) {
                    callback.run();
                }
            }
        });
    }
}
