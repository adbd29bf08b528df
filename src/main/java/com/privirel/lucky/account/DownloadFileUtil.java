/*
 * Maps a package name to its download files in the CacheConfig cache directory and reports whether
 * the finished APK or the partial .apk.tmp exists.
 */
package com.privirel.lucky.account;

import com.privirel.lucky.model.CacheConfig;

import java.io.File;

/**
 * 下载文件：完成的是 缓存目录/包名.apk，未完成的是 缓存目录/包名.apk.tmp（与DownloadModel一致）
 */
public class DownloadFileUtil {

    private static File file(String packageName, String suffix) {
        return new File(CacheConfig.getInstance().getCachePath(), packageName + suffix);
    }

    public static boolean isApkReady(String packageName) {
        return file(packageName, ".apk").isFile();
    }

    public static boolean hasPartialFile(String packageName) {
        return file(packageName, ".apk.tmp").isFile();
    }

    public static long getPartialSize(String packageName) {
        // File.length returns 0 for a missing file, so no partial download reads as 0 bytes and is
        // not an error.
        return file(packageName, ".apk.tmp").length();
    }
}
