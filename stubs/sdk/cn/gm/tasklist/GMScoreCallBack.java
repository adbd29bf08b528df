package cn.gm.tasklist;

import android.content.Context;

/**
 * Stand-in for the GuoMeng SDK's score callback.
 */
public interface GMScoreCallBack {
    void onSuccess(Context context, String response);
}
