/*
 * Registers built-in server address lists for three service groups, keyed "gy.cs", "gy.bs" and
 * "gy.as", with the library's ServerManager. init first copies manifest meta-data into the shared
 * Defaults fields. It then gives each group a two-URL default list, which a non-empty Defaults
 * value replaces, and finally adds the map and initializes ServerManager with the context. Any
 * failure inside init is logged and swallowed, so callers never see an exception.
 */
package com.g.gysdk.config;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.text.TextUtils;

import com.g.gysdk.core.Defaults;
import com.g.gysdk.util.Logger;
import com.getui.gtc.server.ServerManager;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DomainManager {
    private final String logTag = DomainManager.class.getSimpleName();

    private static volatile DomainManager instance;

    /**
     * Lazy singleton using double-checked locking; the volatile field makes the published instance
     * visible to other threads.
     */
    public static DomainManager getInstance() {
        if (instance == null) {
            synchronized (DomainManager.class) {
                if (instance == null) {
                    instance = new DomainManager();
                }
            }
        }
        return instance;
    }

    /**
     * 初始化server服务地址
     */
    public void init(Context ctx) {
        try {
            // Must run first, because it sets the Defaults server strings that the checks below
            // read.
            loadMetaData(ctx);
            String serverIdDefault = "https://cs.push-one.example,https://cs.push-two.example";
            Map<String, List<String>> serverMaps = new HashMap<>();
            String[] cs = serverIdDefault.split(",");
            Logger.info("phone server = " + Arrays.asList(cs).toString());
            serverMaps.put("gy.cs", Arrays.asList(cs));
            if (!TextUtils.isEmpty(Defaults.csServers)) {
                serverMaps.put("gy.cs", Arrays.asList(Defaults.csServers.split(",")));
            }
            String biServerIdDefault = "https://bs.push-one.example,https://bs.push-two.example";
            String[] bs = biServerIdDefault.split(",");
            Logger.info("bi server = " + Arrays.asList(bs).toString());
            serverMaps.put("gy.bs", Arrays.asList(bs));
            if (!TextUtils.isEmpty(Defaults.bsServers)) {
                serverMaps.put("gy.bs", Arrays.asList(Defaults.bsServers.split(",")));
            }

            String gyuidServerIdDefault = "https://as.push-one.example,https://as.push-two.example";
            String[] as = gyuidServerIdDefault.split(",");
            Logger.info("custom server = " + Arrays.asList(as).toString());
            serverMaps.put("gy.as", Arrays.asList(as));
            if (!TextUtils.isEmpty(Defaults.asServers)) {
                serverMaps.put("gy.as", Arrays.asList(Defaults.asServers.split(",")));
            }

            ServerManager.addBuildInServerMap(serverMaps);
            ServerManager.initServerMap(ctx);


        } catch (Throwable e) {
            Logger.error("init domainManager error = " + e);
            e.printStackTrace();
        }

    }

    /**
     * 加载参数
     */
    private void loadMetaData(Context ctx) {
        try {
            PackageManager packageManager = ctx.getPackageManager();
            ApplicationInfo appInfo = packageManager.getApplicationInfo(ctx.getPackageName(), PackageManager.GET_META_DATA);
            // Without manifest meta-data the Defaults fields are left as they were.
            if (appInfo != null && appInfo.metaData != null) {
                Bundle metaInfo = appInfo.metaData;
                // A missing key yields an empty string, which init treats as "use the defaults".
                Defaults.csServers = metaInfo.getString("GY_CS", "");
                Defaults.bsServers = metaInfo.getString("GY_BS", "");
                Defaults.asServers = metaInfo.getString("GY_AS", "");
                // A missing key reads as false.
                Defaults.previewDemo = metaInfo.getBoolean("GY_PREVIEW_DEMO");
            }
        } catch (Throwable e) {
        }
    }

}
