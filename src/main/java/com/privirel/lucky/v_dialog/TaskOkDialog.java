/*
 * Shows a centered box telling the user that a task is done and how many coins it earned. The text
 * comes from the tx_task_yes string with its "$coin$" marker replaced, and setCoin rewrites it
 * when the dialog is reused. When the dialog belongs to a TaskDetailActivity, confirm closes the
 * dialog, calls finishSign on the controller and finishes that activity.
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
import android.widget.TextView;

import com.privirel.lucky.R;
import com.privirel.lucky.controller.TaskDetailController;
import com.privirel.lucky.v_activities.TaskDetailActivity;

public class TaskOkDialog extends Dialog {
    private Context mContext;
    private Resources res;
    private TextView tvContent;
    private Button btConfirm;
    private TaskDetailController mTaskDetailCtr;

    public TaskOkDialog(Context context, int coin, TaskDetailController taskDetailCtr) {
        super(context);
        mContext = context;
        res = context.getResources();
        View dlgView = LayoutInflater.from(context).inflate(R.layout.dlg_task_ok, null);

        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(dlgView);

        Window window = getWindow();
        window.setBackgroundDrawableResource(R.drawable.radius_12);
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.width = (int) res.getDimension(R.dimen.w_740px);
        lp.height = (int) res.getDimension(R.dimen.h_380px);
        lp.gravity = Gravity.CENTER;
        window.setAttributes(lp);

        setCanceledOnTouchOutside(true);

        setCancelable(true);
        mTaskDetailCtr = taskDetailCtr;
        tvContent = (TextView) dlgView.findViewById(R.id.tv_content);
        // Every "$coin$" in the string is replaced by the number, so coin 30 turns "$coin$" into
        // "30".
        String content = res.getString(R.string.tx_task_yes).replace("$coin$", coin + "");
        tvContent.setText(content);
        btConfirm = (Button) dlgView.findViewById(R.id.bt_confirm);
        btConfirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                switch (view.getId()) {
                    case R.id.bt_confirm:
                        // With any other context the click does nothing, and the dialog stays open
                        // until the back key or an outside touch closes it.
                        if (mContext instanceof TaskDetailActivity) {
                            // Closing the dialog before finishing the activity detaches its window
                            // while the activity is still alive.
                            TaskOkDialog.this.dismiss();
                            mTaskDetailCtr.finishSign();
                            ((TaskDetailActivity) mContext).finish();
                        }
                        break;
                }
            }
        });
    }

    /**
     * Uses the same replacement as the constructor, so the text can change without building a new
     * dialog.
     */
    public void setCoin(int coin) {
        String content = res.getString(R.string.tx_task_yes).replace("$coin$", coin + "");
        tvContent.setText(content);
    }
}
