/*
 * Empties caches: the image loader's memory and disk caches, the app cache and webview
 * directories, and the download directory named by CacheConfig. All three paths go through
 * deleteContents, which walks each tree depth first and keeps the top directory itself.
 */
package com.privirel.lucky.account;

import com.privirel.lucky.LuckyApplication;
import com.privirel.lucky.model.CacheConfig;

import java.io.File;

/**
 * 清除缓存：图片缓存、WebView缓存、下载文件缓存（在后台线程调用）
 */
public class CacheUtil {

    public static void clearImageCache() {
        LuckyApplication.imageLoader.clearMemoryCache();
        LuckyApplication.imageLoader.clearDiskCache();
    }

    public static void clearWebViewCache() {
        deleteContents(LuckyApplication.appContext.getCacheDir());
        deleteContents(LuckyApplication.appContext.getDir("webview", 0));
    }

    public static void clearFileCache() {
        deleteContents(new File(CacheConfig.getInstance().getCachePath()));
    }

    private static void deleteContents(File dir) {
        // listFiles returns null when the directory is missing or is not a directory, so the
        // method returns quietly.
        File[] files = dir.listFiles();
        if (files == null) {
            return;
        }
        for (File f : files) {
            if (f.isDirectory()) {
                // Children are emptied first because File.delete removes only empty directories;
                // failed deletes are ignored.
                deleteContents(f);
            }
            f.delete();
        }
    }
}
