/*
 * Limits sharing to once a calendar day by storing today's date, formatted yyyy-MM-dd, in
 * "lucky_pref" and comparing it with the current date.
 */
package com.privirel.lucky.data.prefs;

import android.content.Context;
import android.content.SharedPreferences;

import com.privirel.gallery.DateUtils;
import com.privirel.lucky.LuckyApplication;

/**
 * 每天只能分享一次红包：记录最近分享的日期
 */
public class ShareLimit {

    private static final String KEY = "share_date";

    private static SharedPreferences prefs() {
        return LuckyApplication.appContext.getSharedPreferences("lucky_pref", Context.MODE_PRIVATE);
    }

    public static boolean hasSharedToday() {
        // A missing entry never equals a formatted date, so this returns false until
        // markSharedToday has run on the same day.
        return DateUtils.formatNow("yyyy-MM-dd").equals(prefs().getString(KEY, ""));
    }

    public static void markSharedToday() {
        prefs().edit().putString(KEY, DateUtils.formatNow("yyyy-MM-dd")).commit();
    }
}
