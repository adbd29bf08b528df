package cn.gm.tasklist;

import android.content.DialogInterface;

/**
 * Stand-in for the GuoMeng exit dialog's "cancel" button: it sends the cancel broadcast and closes.
 */
public class CancelListener implements DialogInterface.OnClickListener {
    private final AlertActivity activity;

    public CancelListener(AlertActivity activity) { this.activity = activity; }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        activity.sendCancelBroadcast();
        dialog.dismiss();
        activity.finish();
    }
}
