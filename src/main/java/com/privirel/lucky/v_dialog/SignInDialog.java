/*
 * Keeps one process-wide helper that shows a sign-in reward message with coin counts and a single
 * button that closes it. show reuses the same Dialog while calls come from the activity it was
 * last shown on, and rebuilds it otherwise.
 */
package com.privirel.lucky.v_dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.privirel.lucky.R;

public class SignInDialog implements View.OnClickListener { // singleton

    private static SignInDialog singleton = null;

    private Dialog mDialog;

    private View mView;

    /**
     * Double-checked creation: the lock is taken only while no instance exists yet.
     */
    public static SignInDialog singleton() {
        if (singleton == null) {
            synchronized (SignInDialog.class) {
                if (singleton == null) singleton = new SignInDialog();
            }
        }
        return singleton;
    }

    /**
     * Returns false before the first show as well as after dismissal.
     */
    public boolean isShowing() {
        return mDialog != null && mDialog.isShowing();
    }

    @Override
    public void onClick(View v) {
        if (mDialog != null && mDialog.isShowing()) {
            mDialog.dismiss();
        }
    }

    public void show(Context context, int coinCount, int count) {
        // Built on the first call and again for another activity than the one it was shown for;
        // calls from that activity reuse this Dialog and view.
        if (mDialog == null || mDialog.getOwnerActivity() != context) {
            mDialog = new Dialog(context, R.style.RemindDialog);
            Window window = mDialog.getWindow();
            WindowManager.LayoutParams lp = window.getAttributes();
            // Shifts the window by a negative y offset of h_80px, which getDimensionPixelSize
            // rounds to whole pixels.
            lp.y = -context.getResources().getDimensionPixelSize(R.dimen.h_80px);
            window.setAttributes(lp);
            mView = View.inflate(context, R.layout.dlg_signin, null);
            mDialog.setCancelable(true);
            mDialog.setContentView(mView);
        }
        TextView tvCoinCount = (TextView) mView.findViewById(R.id.tv_coin_count);
        // The format takes coinCount first and count second, so 5 and 3 fill the string's two
        // placeholders in that order.
        tvCoinCount.setText(String.format(context.getString(R.string.sign_in_dialog_coin_count),
                coinCount, count));
        View btnConfirm = mView.findViewById(R.id.btn_sign_in_tomorrow_again);
        // Set again on every call with the same listener, since this helper handles the click
        // itself.
        btnConfirm.setOnClickListener(this);
        // context must be an Activity or the cast throws. A finishing activity is skipped, so
        // nothing is shown and no owner is recorded.
        Activity activity = (Activity) context;
        if (activity != null && !activity.isFinishing()) {
            // Recording the owner is what lets the next call's check reuse this dialog.
            mDialog.setOwnerActivity(activity);
            mDialog.show();
        }
    }
}
