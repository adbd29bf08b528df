/*
 * Looks for signs of an emulator: a driver name in the first line of two /proc files, and known
 * device or library paths that exist. It also builds a JSON-shaped string from Build fields.
 */
package com.privirel.lucky.account;

import android.os.Build;

import java.io.File;

/**
 * 模拟器检测与设备信息
 */
public class EmulatorDetector {

    private static final String[] QEMU_DRIVERS = {"goldfish"};
    private static final String[] QEMU_PIPES = {"/dev/socket/qemud", "/dev/qemu_pipe"};
    private static final String[] QEMU_FILES = {"/system/lib/libc_malloc_debug_qemu.so", "/sys/qemu_trace", "/system/bin/qemu-props"};

    /**
     * Computed once when the class loads, so later calls to getDeviceInfo return the same content.
     */
    public static String deviceInfoJson = getDeviceInfo();

    public static boolean checkQemuDrivers() {
        for (String path : new String[]{"/proc/tty/drivers", "/proc/cpuinfo"}) {
            // Only the first line is checked; an unreadable file yields "", which contains no
            // driver name.
            String text = AppInstallChecker.readFirstLine(path);
            for (String driver : QEMU_DRIVERS) {
                if (text.contains(driver)) {
                    return true;
                }
            }
        }
        return false;
    }

    public static boolean checkQemuPipes() {
        return anyExists(QEMU_PIPES);
    }

    public static boolean checkQemuFiles() {
        return anyExists(QEMU_FILES);
    }

    private static boolean anyExists(String[] paths) {
        // Returns true at the first path that exists and false only if none do.
        for (String path : paths) {
            if (new File(path).exists()) {
                return true;
            }
        }
        return false;
    }

    public static String getDeviceInfo() {
        // Built by concatenation with the fixed key order brand, model, product, device, hardware,
        // fingerprint.
        return "{\"brand\":\"" + Build.BRAND + "\",\"model\":\"" + Build.MODEL + "\",\"product\":\""
                + Build.PRODUCT + "\",\"device\":\"" + Build.DEVICE + "\",\"hardware\":\"" + Build.HARDWARE
                + "\",\"fingerprint\":\"" + Build.FINGERPRINT + "\"}";
    }
}
