/*
 * Gathers facts about the device and its installed apps, and can launch another app or hand an APK
 * to the system installer. Package queries go through the PackageManager of the application
 * context held by LuckyApplication, and hardware values come from Build, system properties and the
 * first line of files under /proc. readFirstLine is package-visible because EmulatorDetector
 * reuses it. Failures become false or an empty string and are not thrown.
 */
package com.privirel.lucky.account;

import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;

import com.privirel.lucky.LuckyApplication;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.util.List;

/**
 * 已安装应用与设备信息
 */
public class AppInstallChecker {

    public static final String QQ_PACKAGE = "com.tencent.mobileqq";

    /**
     * Returns true when PackageManager finds the package and false when it throws
     * NameNotFoundException; flag 0 asks for no extra package data.
     */
    public static boolean isInstalled(String packageName) {
        try {
            LuckyApplication.appContext.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    public static boolean isQQInstalled() {
        return isInstalled(QQ_PACKAGE);
    }

    /**
     * 已安装的第三方应用包名，逗号分隔
     */
    public static String getAppAsString() {
        StringBuilder sb = new StringBuilder();
        List<PackageInfo> packages = LuckyApplication.appContext.getPackageManager().getInstalledPackages(0);
        for (PackageInfo info : packages) {
            // Packages whose flags include FLAG_SYSTEM are skipped, while a package with no
            // applicationInfo is kept. Example: user apps a and b plus one system app give "a,b".
            if (info.applicationInfo != null && (info.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) != 0) {
                continue;
            }
            // A comma goes only between entries, so an empty result is the empty string and never
            // ends with a comma.
            if (sb.length() > 0) {
                sb.append(",");
            }
            sb.append(info.packageName);
        }
        return sb.toString();
    }

    public static String getRequestParams() {
        return getAppAsString();
    }

    public static void openApp(Context context, String packageName) {
        // getLaunchIntentForPackage returns null when the package is missing or has no launcher
        // entry, and then nothing is started.
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(packageName);
        if (intent != null) {
            // NEW_TASK is needed because the caller may pass a non-Activity context.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        }
    }

    public static void installApk(Context context, String apkPath) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        // The APK is passed as a file URI with the package-archive MIME type so that the system
        // installer handles it.
        intent.setDataAndType(Uri.fromFile(new File(apkPath)), "application/vnd.android.package-archive");
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    public static String getDeviceId(Context context) {
        return LuckyApplication.getDeviceIdentifier();
    }

    public static String getMac(Context context) {
        return LuckyApplication.getMacAddress();
    }

    public static String getMacAddress(Context context) {
        return getMac(context);
    }

    public static String getBlueMac() {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        try {
            // Returns an empty string when the device has no Bluetooth adapter or reading the
            // address throws SecurityException.
            return adapter == null ? "" : adapter.getAddress();
        } catch (SecurityException e) {
            return "";
        }
    }

    public static String getVersionName(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }

    public static String getCpuInfo() {
        String line = readFirstLine("/proc/cpuinfo");
        // Falls back to Build.HARDWARE when /proc/cpuinfo is unreadable or its first line is
        // empty.
        return TextUtils.isEmpty(line) ? Build.HARDWARE : line;
    }

    public static String getSerialNumber() {
        return Build.SERIAL;
    }

    public static String getKernelVersion() {
        // The default of "" is used when the os.version property is absent.
        return System.getProperty("os.version", "");
    }

    public static String getBasebandVersion() {
        String radio = Build.getRadioVersion();
        return radio == null ? "" : radio;
    }

    /**
     * Reads only the first line; an empty file or any IOException gives "", and try-with-resources
     * closes the reader either way.
     */
    static String readFirstLine(String path) {
        try (BufferedReader reader = new BufferedReader(new FileReader(path))) {
            String line = reader.readLine();
            return line == null ? "" : line;
        } catch (IOException e) {
            return "";
        }
    }
}
