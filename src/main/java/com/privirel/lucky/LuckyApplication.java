/*
 * Application subclass that, on creation, publishes the application context and a configured image
 * loader as static fields, applies a remotely configured HTTP domain and installs a crash handler
 * that writes stack traces to external storage. Every static helper reads appContext, so they only
 * work after onCreate has run. The helpers expose device identity (device ID with a Wi-Fi MAC
 * fallback), screen metrics and the package version code. saveToFile is shared by the crash
 * handler and any caller that wants to dump text into a timestamped file.
 */
package com.privirel.lucky;

import android.app.Application;
import android.app.NotificationManager;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.wifi.WifiManager;
import android.os.Environment;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.WindowManager;

import com.privirel.lucky.actions.HttpAction;
import com.nostra13.universalimageloader.cache.disc.impl.UnlimitedDiskCache;
import com.nostra13.universalimageloader.cache.memory.impl.LruMemoryCache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.umeng.onlineconfig.OnlineConfigAgent;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.StringReader;
import java.text.SimpleDateFormat;
import java.util.Date;

public class LuckyApplication extends Application{

    /**
     * Assigned in onCreate and null before it, so calling any static helper below earlier throws
     * NullPointerException.
     */
    public static Context appContext;
    public static ImageLoader imageLoader;

    /**
     * 获取Device ID
     *
     * @return String
     */
    public static String getDeviceIdentifier() {
        TelephonyManager tm = (TelephonyManager) appContext.getSystemService(Context.TELEPHONY_SERVICE);
        String deviceId = tm.getDeviceId();
        // A missing ID, or one made only of zeros such as "000000000000000", is treated as
        // unusable and replaced by the MAC address, which may itself be empty or null.
        if (TextUtils.isEmpty(deviceId) || deviceId.matches("0+")) {
            deviceId = getMacAddress();
        }
        return deviceId;
    }

    /**
     * Writes info to a file under duobao named head followed by the month, day, hour, minute and
     * second, plus ".txt". Returns true only when every read, write, flush and close in the try
     * block succeeds.
     */
    public static boolean saveToFile(String info, String head)
    {
        File storeDir = new File(Environment.getExternalStorageDirectory().getPath()
                + "/eoemarketJson");
        if (!storeDir.exists())
        {
            storeDir.mkdir();
        }

        // The timestamp only goes down to the second, so two calls with the same head within one
        // second target the same file, and the later FileWriter truncates the earlier content.
        long currentTime = System.currentTimeMillis();

        // 时间
        SimpleDateFormat dateFormat = new SimpleDateFormat("MM月dd日HH时mm分ss");
        String date = dateFormat.format(new Date(currentTime));

        File storeFile = new File(Environment.getExternalStorageDirectory().getPath()
                + "/duobao/" + head + date + ".txt");
        Log.e("tofile", "tofile" + storeFile.getPath());
        // mkdirs creates the whole missing chain, including duobao itself, before the writer opens
        // the file.
        if(!storeFile.getParentFile().exists()){
            storeFile.getParentFile().mkdirs();
        }

        BufferedReader reader = null;
        BufferedWriter writer = null;
        try
        {
            reader = new BufferedReader(new StringReader(info));
            writer = new BufferedWriter(new FileWriter(storeFile));

            // n is the count actually read, so the last, partial chunk of a 1024-char copy is
            // written exactly, with no stale chars.
            char[] buffer = new char[1024];
            int n;
            while ((n = reader.read(buffer)) != -1)
            {
                writer.write(buffer, 0, n);
            }

            writer.flush();
            reader.close();
            writer.close();

            return true;
        }
        catch (IOException e)
        {
            e.printStackTrace();
            return false;
        }
        finally
        {
            // Closing here releases the file handle even when a write threw. Close failures are
            // only printed and never change the returned value.
            if (reader != null)
            {
                try
                {
                    reader.close();
                }
                catch (IOException e)
                {
                    e.printStackTrace();
                }
            }
            if (writer != null)
            {
                try
                {
                    writer.close();
                }
                catch (IOException e)
                {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Each screen method fills a fresh DisplayMetrics from the default display, so the value is
     * read at call time rather than cached.
     */
    public static int getScreenWidth(){
        WindowManager wm = (WindowManager) appContext
                .getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics outMetrics = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(outMetrics);
        return outMetrics.widthPixels;
    }

    public static float getScreenDensity(){
        WindowManager wm = (WindowManager) appContext
                .getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics outMetrics = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(outMetrics);
        return outMetrics.density;
    }

    public static int getScreenHeight(){
        WindowManager wm = (WindowManager) appContext
                .getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics outMetrics = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(outMetrics);
        return outMetrics.heightPixels;
    }

    /**
     * Stays 0 when the package lookup throws NameNotFoundException.
     */
    public static int getVersionCode() {
        int versionCode = 0;
        String packageName = appContext.getPackageName();
        try {
            PackageManager pm = appContext.getPackageManager();
            PackageInfo pinfo = pm.getPackageInfo(packageName,
                    PackageManager.GET_CONFIGURATIONS);
            versionCode = pinfo.versionCode;
        }
        catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return versionCode;
    }

    public static String getMacAddress() {
        // Returns this empty string when there is no Wi-Fi service; otherwise it returns whatever
        // the current connection info reports.
        String macAddress = "";
        WifiManager wifiManager = (WifiManager) appContext.getSystemService(Context.WIFI_SERVICE);
        if (wifiManager == null) {
            return macAddress;
        }
        macAddress = wifiManager.getConnectionInfo().getMacAddress();
        return macAddress;
    }

    private void registerCrashHandler() {
        // Replaces the default handler for every thread: the trace is saved with the "Crash_"
        // prefix, all of this app's notifications are cancelled, and the process exits with status
        // 0.
        Thread.setDefaultUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {
            @Override
            public void uncaughtException(Thread thread, Throwable throwable) {
                saveToFile(Log.getStackTraceString(throwable), "Crash_");
                ((NotificationManager) getApplicationContext()
                        .getSystemService(Context.NOTIFICATION_SERVICE))
                        .cancelAll();
                System.exit(0);
            }
        });
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Must come first, since the image loader config and every static helper depend on
        // appContext.
        appContext = getApplicationContext();

        // image
        imageLoader = ImageLoader.getInstance();
        DisplayImageOptions options = new DisplayImageOptions.Builder()
                .cacheInMemory(true).cacheOnDisk(true).build();
        // Five loader threads, an LRU memory cache of 5 * 1024 * 1024 = 5,242,880 bytes and a disk
        // cache with no size limit; denyCacheImageMultipleSizesInMemory keeps one decoded size per
        // image in memory.
        ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(appContext)
                .defaultDisplayImageOptions(options)
                .threadPoolSize(5)
                .memoryCache(new LruMemoryCache(5 * 1024 * 1024))
                .diskCache(new UnlimitedDiskCache(new File("/sdcard/duobao/img/cache/")))
                .denyCacheImageMultipleSizesInMemory().build();
        imageLoader.init(config);

        OnlineConfigAgent onlineConfigAgent = OnlineConfigAgent.getInstance();
        onlineConfigAgent.setDebugMode(false);
        onlineConfigAgent.updateOnlineConfig(this);
        String domain = onlineConfigAgent.getConfigParams(this, "http_domain");
        // An empty or absent "http_domain" parameter leaves HttpAction.DOMAIN at its existing
        // value.
        HttpAction.DOMAIN = TextUtils.isEmpty(domain) ? HttpAction.DOMAIN : domain;

        Log.d("--", "-----screen---" + getScreenWidth() + " " + getScreenHeight() + " " + getScreenDensity());

        // Installed last, so an exception thrown earlier in onCreate still reaches the previous
        // handler.
        registerCrashHandler();
    }
}
