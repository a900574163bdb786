package com.g.gysdk.core;

/**
 * 从 manifest meta-data 读出的服务地址与演示开关
 */
public class Defaults {
    public static String cachedAppId = "";
    public static String cachedCid = "";
    public static String cachedGyuid = "";
    public static boolean initialized = false;
}
