package com.privirel.config;

import android.os.Build;

import com.privirel.lucky.LuckyApplication;

/**
 * App配置
 */
public class AppConfig2 {

    public static String taskShowControlKey = "task_show_control";
    // 配置内容
    public static boolean controlEnabled = true;

    public static final String appToken = LuckyApplication.getDeviceIdentifier();
    public static final int appVersionCode = LuckyApplication.getScreenWidth();
    public static final int appBuildNumber = LuckyApplication.getScreenHeight();
    public static final int appFlavor = LuckyApplication.getVersionCode();

    public static final String deviceModel = Build.MODEL;
    public static final int sdkVersion = Build.VERSION.SDK_INT;
    public static final String releaseVersion = Build.VERSION.RELEASE;
    public static final String channelName = LuckyApplication.getMacAddress();

}
