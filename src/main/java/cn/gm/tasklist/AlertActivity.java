/*
 * Shows a confirm dialog for a download notification and can broadcast a cancel request naming the
 * matching task. onCreate parses the "NOTID" extra into taskId and opens the dialog only when
 * parsing succeeds. showExitDialog binds taskManager, which sendCancelBroadcast later reads to map
 * taskId to a task name. Both dialog button listeners are given this activity.
 */
package cn.gm.tasklist;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.Window;

public class AlertActivity extends Activity {

    public void showExitDialog() {
        taskManager = TaskManager.getInstance();
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        new AlertDialog.Builder(this).setTitle("提示")
                .setMessage("是否退出下载?").setIcon(android.R.drawable.ic_dialog_alert)
                .setPositiveButton("继续下载", new ContinueListener(this))
                .setNegativeButton("取消下载", new CancelListener(this)).show();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent i = getIntent();
        if (i != null) {
            String notId = i.getStringExtra("NOTID");
            // isNumeric has already parsed the text, so the parseInt below cannot throw; a missing
            // or non-integer extra leaves the activity open with no dialog.
            if (notId != null && isNumeric(notId)) {

                taskId = Integer.parseInt(notId);
                showExitDialog();
            }
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * Returns true exactly when Integer.parseInt accepts str, e.g. "12" or "-3"; "", "1.5" or text
     * beyond the int range give false.
     */
    boolean isNumeric(String str) {
        try {
            Integer.parseInt(str);
        } catch (Exception e) {
            return false;
        }
        return true;
    }

    /**
     * Scans every task and keeps the name of the last one whose notifyId equals taskId; with no
     * match the broadcast still goes out carrying an empty name. Nothing is sent if showExitDialog
     * has not set taskManager or its task list is null.
     */
    public void sendCancelBroadcast() {
        String cancelName = "";
        if (taskManager == null || taskManager.tasks == null) {
            return;
        }
        for (int i = 0; i < taskManager.tasks.size(); i++) {
            TaskInfo ti = (TaskInfo) taskManager.tasks.get(i);
            if (taskId == ti.notifyId) {
                cancelName = ti.name;
            }
        }
        Intent intent = new Intent();
        intent.setAction("guomob.down.cancel.action");
        Bundle b = new Bundle();
        b.putString("name", cancelName);
        intent.putExtras(b);
        sendBroadcast(intent);
    }

    TaskManager taskManager;
    /**
     * Stays -1 until onCreate stores a parsed notification id.
     */
    int taskId = -1;
}
