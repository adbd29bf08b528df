/*
 * Keeps two cookie strings in the private "lucky_pref" preferences: a device cookie set by
 * storeCookieString and ensureUidCookie, and a web cookie copied from the WebView CookieManager
 * after a page loads. getSavedCookie merges them into one "name=value;..." string, in which web
 * values replace device values of the same name. setDomainCookies writes that merged set back into
 * the WebView for a URL. parse and join convert between the string and an ordered map.
 */
package com.privirel.lucky.account;

import android.content.Context;
import android.content.SharedPreferences;
import android.webkit.CookieManager;

import com.privirel.gallery.UrlUtils;
import com.privirel.lucky.LuckyApplication;
import com.privirel.lucky.actions.HttpAction;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * 保存的Cookie：设备Cookie（首次启动写入）加上网页登录后的Cookie，作为每个接口请求的cookie头。
 */
public class CookieUtils {

    private static final String PREFS = "lucky_pref";
    private static final String KEY_DEVICE = "device_cookie";
    private static final String KEY_WEB = "web_cookie";

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    public static void storeCookieString(Context context, String cookie) {
        // commit writes synchronously, so a read that follows sees the new value.
        prefs(context).edit().putString(KEY_DEVICE, cookie).commit();
    }

    /**
     * 设备Cookie里没有uid时补上当前用户id（未知时为-1）
     */
    public static void ensureUidCookie() {
        SharedPreferences prefs = prefs(LuckyApplication.appContext);
        Map<String, String> device = parse(prefs.getString(KEY_DEVICE, ""));
        if (!device.containsKey("uid")) {
            // Added only when uid is absent, so an existing uid is never replaced; the rewrite
            // through join drops spaces after each ';'.
            device.put("uid", String.valueOf(com.privirel.lucky.model.CacheConfig.getInstance().getUserId()));
            prefs.edit().putString(KEY_DEVICE, join(device)).commit();
        }
    }

    /**
     * 把WebView中url域名下的Cookie保存下来；url为空或不是网址（如错误页）时用接口域名
     */
    public static void saveCookie(Context context, String url) {
        // Uses HttpAction.DOMAIN when url is null or UrlUtils.isHttpUrl rejects it; a null cookie
        // from CookieManager is stored as "".
        String cookie = CookieManager.getInstance().getCookie(url != null && UrlUtils.isHttpUrl(url) ? url : HttpAction.DOMAIN);
        prefs(context).edit().putString(KEY_WEB, cookie == null ? "" : cookie).commit();
    }

    public static void removeLoginCookies(String url) {
        CookieManager manager = CookieManager.getInstance();
        // Clears every cookie in the WebView store, and flush then persists the removal.
        manager.removeAllCookies(null);
        manager.flush();
    }

    public static void setDomainCookies(String url) {
        CookieManager manager = CookieManager.getInstance();
        // Acceptance is switched on before writing, and each saved pair is set separately for url.
        manager.setAcceptCookie(true);
        for (Map.Entry<String, String> e : parse(getSavedCookie()).entrySet()) {
            manager.setCookie(url, e.getKey() + "=" + e.getValue());
        }
        manager.flush();
    }

    public static void applySavedCookies(Context context, String url) {
        setDomainCookies(url);
    }

    /**
     * 从不返回null
     */
    public static String getSavedCookie() {
        if (LuckyApplication.appContext == null) {
            // Returns "" before the application context exists, which keeps the promise never to
            // return null.
            return "";
        }
        SharedPreferences prefs = prefs(LuckyApplication.appContext);
        Map<String, String> all = parse(prefs.getString(KEY_DEVICE, ""));
        // putAll lets web values win. Example: device "uid=-1;a=1" and web "uid=7" join to
        // "uid=7;a=1", because LinkedHashMap keeps uid in its first position.
        all.putAll(parse(prefs.getString(KEY_WEB, "")));
        return join(all);
    }

    static Map<String, String> parse(String cookie) {
        Map<String, String> map = new LinkedHashMap<>();
        if (cookie != null) {
            for (String pair : cookie.split(";")) {
                int eq = pair.indexOf('=');
                // Pairs with no '=' or with an empty name (eq of 0) are skipped. Only the first
                // '=' splits, so "t=a=b" maps t to "a=b"; a null cookie gives an empty map.
                if (eq > 0) {
                    map.put(pair.substring(0, eq).trim(), pair.substring(eq + 1).trim());
                }
            }
        }
        return map;
    }

    static String join(Map<String, String> map) {
        StringBuilder sb = new StringBuilder();
        for (Map.Entry<String, String> e : map.entrySet()) {
            if (sb.length() > 0) {
                sb.append(";");
            }
            // Pairs are joined with ';' and no space, in map order.
            sb.append(e.getKey()).append("=").append(e.getValue());
        }
        return sb.toString();
    }
}
