/*
 * Process-wide settings held in mutable static fields; they are empty or false until assigned.
 */
package com.g.gysdk.core;

/**
 * 从 manifest meta-data 读出的服务地址与演示开关
 */
public class Defaults {
    public static String csServers = "";
    public static String bsServers = "";
    public static String asServers = "";
    public static boolean previewDemo = false;
}
