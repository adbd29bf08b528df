/*
 * Holds process-wide settings and device facts that are read once when the class is first loaded:
 * a task display key and flag, identifiers, screen size, version code, OS build fields and a MAC
 * address.
 */
package com.privirel.config;

import android.os.Build;

import com.privirel.lucky.LuckyApplication;

/**
 * App配置
 */
public class AppConfig {

    public static String taskShowControlKey = "task_show_control";
    // 配置内容
    public static boolean controlEnabled = true;

    /**
     * These static finals are captured when AppConfig is first initialized, so LuckyApplication
     * must already be able to answer these calls at that moment.
     */
    public static final String deviceId = LuckyApplication.getDeviceIdentifier();
    public static final int screenWidth = LuckyApplication.getScreenWidth();
    public static final int screenHeight = LuckyApplication.getScreenHeight();
    public static final int versionCode = LuckyApplication.getVersionCode();

    public static final String deviceModel = Build.MODEL;
    public static final int sdkVersion = Build.VERSION.SDK_INT;
    public static final String releaseVersion = Build.VERSION.RELEASE;
    public static final String macAddress = LuckyApplication.getMacAddress();

}
