/*
 * Handles the task detail progress button: updateButton shows the label for the app's display
 * status, and onClick dispatches on the same status to TaskDetailController. Both read the AppBean
 * from the TaskDetailBean on each call, so they follow status changes made elsewhere.
 */
package com.privirel.lucky.listener;

import android.content.Context;
import android.view.View;
import android.widget.Button;

import com.privirel.lucky.R;

import com.privirel.lucky.controller.TaskDetailController;
import com.privirel.lucky.m_bean.AppBean;
import com.privirel.lucky.m_bean.TaskDetailBean;
import com.privirel.widget.ToastUtil;

/**
 * 任务详情进度按钮的点击：按显示状态下载/继续、暂停、安装、打开
 */
public class TaskInstallListener implements View.OnClickListener {

    private Context context;
    private TaskDetailBean taskDetail;
    private boolean showTips;
    private TaskDetailController controller;

    public TaskInstallListener(Context context, TaskDetailBean taskDetail, boolean showTips, TaskDetailController controller) {
        this.context = context;
        this.taskDetail = taskDetail;
        this.showTips = showTips;
        this.controller = controller;
    }

    /**
     * 按钮显示当前状态，下载中和暂停时带上进度百分比
     */
    public void updateButton(Button button, String packageName, double progress) {
        AppBean app = taskDetail.getAppInfo();
        // Updates for other packages are ignored, so the button only reflects its own app.
        if (!app.getPackageName().equals(packageName)) {
            return;
        }
        // Indexed by display status, which must be 0 to 7; statuses 4 and 5 both show the open
        // text.
        int[] texts = {R.string.tx_download, R.string.tx_pause, R.string.tx_resume_download, R.string.tx_setup,
                R.string.tx_open, R.string.tx_open, R.string.tx_task_disable, R.string.tx_waiting};
        String text = context.getString(texts[app.getDisplayStatus()]);
        if (app.getDisplayStatus() == AppBean.STATUS_DOWN_ING || app.getDisplayStatus() == AppBean.STATUS_DOWN_PAUSE) {
            // The progress is truncated, so 42.7 is shown as 42%.
            text += " " + (int) progress + "%";
        }
        button.setText(text);
    }

    @Override
    public void onClick(View v) {
        AppBean app = taskDetail.getAppInfo();
        switch (app.getDisplayStatus()) {
            case AppBean.STATUS_DOWN_NO: // 下载
            case AppBean.STATUS_DOWN_PAUSE: // 继续下载
                // Starting and resuming both go through startTask.
                controller.startTask(app);
                break;
            case AppBean.STATUS_DOWN_ING: // 暂停
                controller.cancelDownload(app);
                break;
            case AppBean.STATUS_DOWN_YES: // 安装
                controller.handleAppStatus(app);
                break;
            case AppBean.STATUS_INSTALLED: // 打开
            case AppBean.STATUS_TASK_OVER:
                // An installed app and a finished task both go to beginTask with the full detail.
                controller.beginTask(taskDetail);
                break;
            default: // 6 任务失效，7 等待中
                if (showTips) {
                    // The toast appears only when showTips is set; any status other than
                    // STATUS_DISABLE shows the waiting text.
                    ToastUtil.showToast(context, app.getDisplayStatus() == AppBean.STATUS_DISABLE ? "任务已失效" : "等待中", 0);
                }
                break;
        }
    }
}
