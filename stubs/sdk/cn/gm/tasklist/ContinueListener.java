package cn.gm.tasklist;

import android.content.DialogInterface;

/**
 * Stand-in for the GuoMeng exit dialog's "continue" button: the download goes on, the screen closes.
 */
public class ContinueListener implements DialogInterface.OnClickListener {
    private final AlertActivity activity;

    public ContinueListener(AlertActivity activity) { this.activity = activity; }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
        activity.finish();
    }
}
