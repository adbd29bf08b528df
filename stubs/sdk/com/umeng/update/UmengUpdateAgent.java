package com.umeng.update;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

/**
 * Stand-in for the Umeng update SDK. There is no update server here: the newest versionCode comes
 * from the system property "update.version_code" (unset: no newer version). A check compares it
 * with the app's own versionCode and answers on the main thread: "has update" (0) with that version
 * when it is newer, else "no update" (1). The update dialog is a plain dialog whose two buttons
 * report to the dialog listener: update (5) and later (6); nothing is downloaded.
 */
public class UmengUpdateAgent {
    public static final int HAS_UPDATE = 0;
    public static final int NO_UPDATE = 1;
    public static final int BUTTON_UPDATE = 5;
    public static final int BUTTON_LATER = 6;

    private static UmengUpdateListener updateListener;
    private static UmengDialogButtonListener dialogListener;
    private static boolean autoPopup = true;

    public static void setUpdateListener(UmengUpdateListener listener) { updateListener = listener; }

    public static void setDialogListener(UmengDialogButtonListener listener) { dialogListener = listener; }

    public static void setUpdateAutoPopup(boolean popup) { autoPopup = popup; }

    /**
     * Answers at once from a system property instead of asking Umeng's update server, so it never
     * gives the real SDK's no-Wi-Fi or timeout status.
     */
    public static void update(final Context context) {
        final UpdateResponse response = new UpdateResponse();
        try {
            int own = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
            response.versionCode = Integer.parseInt(System.getProperty("update.version_code", "0"));
            response.hasUpdate = response.versionCode > own;
        } catch (PackageManager.NameNotFoundException e) {
            Log.e("UmengUpdateAgent", "own version unknown", e);
        }
        Log.d("UmengUpdateAgent", "update check: " + (response.hasUpdate ? "version " + response.versionCode : "no update"));
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (updateListener != null) {
                    updateListener.onUpdateReturned(response.hasUpdate ? HAS_UPDATE : NO_UPDATE, response);
                }
                if (response.hasUpdate && autoPopup) {
                    showUpdateDialog(context, response);
                }
            }
        });
    }

    public static void showUpdateDialog(Context context, UpdateResponse response) {
        DialogInterface.OnClickListener report = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (dialogListener != null) {
                    dialogListener.onClick(which == DialogInterface.BUTTON_POSITIVE ? BUTTON_UPDATE : BUTTON_LATER);
                }
            }
        };
        new AlertDialog.Builder(context)
                .setTitle("发现新版本")
                .setMessage("新版本：" + response.versionCode)
                .setPositiveButton("立即更新", report)
                .setNegativeButton("以后再说", report)
                .show();
    }
}
