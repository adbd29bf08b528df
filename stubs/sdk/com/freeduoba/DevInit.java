package com.freeduoba;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the DevInit (DianLe) offer-wall SDK, which the app imports under two package names
 * (this one serves both). The ad network is not rebuilt: its ad list ("ads") and deep task list
 * ("tasks") come from the data file devinit-ads.json beside this stand-in; a download is written
 * to the log and reports the entry's points as added; opening the wall is written to the log.
 */
public class DevInit {
    private static String appId;
    private static String userId;

    public static void initGoogleContext(Activity activity, String id) { appId = id; }

    public static void setCurrentUserID(Context context, String id) { userId = id; }

    public static void showOffers(Context context) {
        Log.d("OfferWall", "DianLe wall appId=" + appId + " userId=" + userId);
    }

    public static void getList(Context context, int page, int limit, GetAdListListener listener) {
        List<Map> ads = load("ads");
        if (ads == null) {
            listener.getAdListFailed("no data");
            return;
        }
        int from = Math.min(Math.max(page - 1, 0) * limit, ads.size());
        listener.getAdListSucceeded(new ArrayList<>(ads.subList(from, Math.min(from + limit, ads.size()))));
    }

    public static void getTaskAdList(Context context, GetAdTaskListListener listener) {
        List<Map> tasks = load("tasks");
        if (tasks == null) {
            listener.getAdListFailed("no data");
        } else {
            listener.getAdListSucceeded(tasks);
        }
    }

    /** id is the ad's name (ADLIST) or a deep task's task_id. */
    public static void download(Context context, String id, AdType type, OnAddPointsListener listener) {
        List<Map> entries = load(type == AdType.ADLIST ? "ads" : "tasks");
        for (Map entry : entries == null ? new ArrayList<Map>() : entries) {
            if (id != null && (id.equals(entry.get("name")) || id.equals(entry.get("task_id")))) {
                Log.d("DevInit", "download " + type + " " + id + " for user " + userId);
                int points = (Integer) entry.get("number");
                listener.addPointsSucceeded(id, (String) entry.get("name"), points);
                return;
            }
        }
        listener.addPointsFailed("unknown ad " + id);
    }

    private static List<Map> load(String key) {
        try (InputStream in = DevInit.class.getResourceAsStream("/devinit-ads.json")) {
            if (in == null) {
                return null;
            }
            JSONObject data = JSON.parseObject(new String(readAll(in), "UTF-8"));
            return data.getJSONArray(key).toJavaList(Map.class);
        } catch (IOException e) {
            return null;
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        for (int n; (n = in.read(buf)) > 0; ) {
            out.write(buf, 0, n);
        }
        return out.toByteArray();
    }
}
