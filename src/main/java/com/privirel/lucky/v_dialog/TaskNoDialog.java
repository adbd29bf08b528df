/*
 * Shows a centered, cancelable box asking whether to retry a task, working through the
 * TaskDetailController it is given. Confirm restarts the task only if the task's app package is
 * still installed, and otherwise shows a toast. Either button then closes the box.
 */
package com.privirel.lucky.v_dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.res.Resources;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;

import com.privirel.lucky.R;
import com.privirel.lucky.account.AppInstallChecker;
import com.privirel.lucky.controller.TaskDetailController;
import com.privirel.widget.ToastUtil;

public class TaskNoDialog extends Dialog {
    private Context mContext;
    private Resources res;
    private Button btCancel;
    private Button btConfirm;
    private TaskDetailController mTaskDetailCtr;

    public TaskNoDialog(Context context, TaskDetailController taskDetailController) {
        super(context);
        mContext = context;
        res = context.getResources();
        View dlgView = LayoutInflater.from(context).inflate(R.layout.dlg_task_no, null);

        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(dlgView);

        Window window = getWindow();
        window.setBackgroundDrawableResource(R.drawable.radius_12);
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.width = (int) res.getDimension(R.dimen.w_740px);
        lp.height = (int) res.getDimension(R.dimen.h_380px);
        lp.gravity = Gravity.CENTER;
        window.setAttributes(lp);

        // The back key and outside touches also close the box, without restarting anything.
        setCanceledOnTouchOutside(true);

        setCancelable(true);
        mTaskDetailCtr = taskDetailController;
        btCancel = (Button) dlgView.findViewById(R.id.bt_cancel);
        btConfirm = (Button) dlgView.findViewById(R.id.bt_confirm);
        View.OnClickListener listener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                switch (view.getId()) {
                    case R.id.bt_confirm:
                        // With no controller, or no loaded task detail, confirm just closes the
                        // dialog.
                        if (mTaskDetailCtr != null && mTaskDetailCtr.getTaskDetail() != null) {
                            // The package name comes from the task detail's app info, and
                            // AppInstallChecker decides whether that package is on the device.
                            if (AppInstallChecker.isInstalled(mTaskDetailCtr.getTaskDetail().getAppInfo().getPackageName())) {
                                mTaskDetailCtr.restartTask();
                            }else {
                                // The task is not restarted when its package is missing; the user
                                // only gets a toast through ToastUtil.
                                ToastUtil.showToast(mContext, "亲,您已卸载该任务,无法打开!", 3000);
                            }
                        }
                        break;
                }
                // Runs for both buttons, after any restart or toast.
                TaskNoDialog.this.dismiss();
            }
        };
        btCancel.setOnClickListener(listener);
        btConfirm.setOnClickListener(listener);
    }


}
