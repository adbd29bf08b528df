/*
 * Turns download events into updates of the download page's button. Every path ends in update,
 * which posts to the UI thread so the activity's click listener can redraw its downloadButton for
 * the app's package with a progress value. Task results and task messages are ignored.
 */
package com.privirel.lucky.v_activities;

import com.privirel.lucky.controller.TaskDetailController;
import com.privirel.lucky.m_bean.AppBean;
import com.privirel.lucky.m_bean.TaskDetailBean;
import com.privirel.widget.ToastUtil;

/**
 * 下载页的下载状态：在按钮上显示状态和进度
 */
public class DownloadActivityListener implements TaskDetailController.TaskListener {

    private DownloadActivity activity;

    public DownloadActivityListener(DownloadActivity activity) {
        this.activity = activity;
    }

    private void update(final AppBean app, final double progress) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                activity.downloadClickListener.updateButton(activity.downloadButton, app.getPackageName(), progress);
            }
        });
    }

    @Override
    public void onTaskResult(TaskDetailBean taskDetail, int gold, int code) {
    }

    @Override
    public void onAppResult(final AppBean app, final int code, final String msg) {
        // Non-zero codes toast the server message, but the button is still refreshed below.
        if (code != 0) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    ToastUtil.showToast(activity, msg, 0);
                }
            });
        }
        // 100.0 leads so the math runs in doubles: size 200 and downSize 50 give 5000.0 / 200 =
        // 25.0. A size of 0 gives 0 instead of dividing by zero.
        update(app, app.getSize() > 0 ? 100.0 * app.getDownSize() / app.getSize() : 0);
    }

    @Override
    public void onAppState(AppBean app, int resultCode, boolean download) {
        update(app, resultCode);
    }

    @Override
    public void onTaskMessage(TaskDetailBean taskDetail, int code, String msg) {
    }
}
