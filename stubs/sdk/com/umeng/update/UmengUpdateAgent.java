package com.umeng.update;

import android.content.Context;
import android.util.Log;

/**
 * Stand-in for the Umeng update SDK. There is no update server here: every check answers
 * "no update" (status 1) to the listener, and no dialog is shown.
 */
public class UmengUpdateAgent {
    public static final int NO_UPDATE = 1;

    private static UmengUpdateListener updateListener;
    private static UmengDialogButtonListener dialogListener;

    public static void setUpdateListener(UmengUpdateListener listener) { updateListener = listener; }

    public static void setDialogListener(UmengDialogButtonListener listener) { dialogListener = listener; }

    public static void setUpdateAutoPopup(boolean autoPopup) { }

    public static void update(Context context) {
        Log.d("UmengUpdateAgent", "update check: no update");
        if (updateListener != null) {
            updateListener.onUpdateReturned(NO_UPDATE, new UpdateResponse());
        }
    }

    public static void showUpdateDialog(Context context, UpdateResponse response) {
        Log.d("UmengUpdateAgent", "update dialog");
    }
}
