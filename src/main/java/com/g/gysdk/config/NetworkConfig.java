/*
 * Returns a new map of default settings on each call, with every value stored as a string, so a
 * caller may change its copy freely.
 */
package com.g.gysdk.config;

import java.util.HashMap;
import java.util.Map;

/**
 * 默认运行时配置，首次建库时写入
 */
public class NetworkConfig {

    public static Map<String, String> getDefaultConfig() {
        Map<String, String> config = new HashMap<>();
        config.put("version", "1");
        // 以下间隔单位均为秒
        config.put("sdk.gy.register.interval", "86400");
        // 86400 seconds is one day, so elogin, like register above, defaults to once a day; SMS
        // verify defaults to once a minute.
        config.put("sdk.gy.elogin.interval", "86400");
        config.put("sdk.gy.sms.verify.interval", "60");
        config.put("sdk.gy.bi.verify.interval", "5");
        config.put("sdk.gy.verify.daily.limit", "100");
        // 采集开关：只采集构建信息 / 只采集基础id
        config.put("sdk.gy.runtime.loaded", "false");
        config.put("sdk.gy.verify.enabled", "false");
        return config;
    }
}
