/*
 * Shows a fixed-size, centered confirmation box whose two text buttons each report to a Callback
 * and then close it. The constructor builds the whole window at once, so setContent only swaps the
 * message text. The back key and outside touches cannot dismiss it, which leaves the two buttons
 * as the only way out.
 */
package com.privirel.lucky.v_dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.privirel.lucky.R;

public class ConfirmDialog extends Dialog {
    private Context mContext;
    private Resources res;
    private TextView tvContent;
    private Callback mCallback;
    private TextView tvCancel;
    private TextView tvConfirm;

    public interface Callback {
        void onCancel();

        void onConfirm();
    }

    /**
     * callback is stored as given and called on every button click, so it must be non-null before
     * the first click.
     */
    public ConfirmDialog(Context context, Callback callback) {
        super(context);
        mContext = context;
        mCallback = callback;
        res = context.getResources();
        View dlgView = LayoutInflater.from(context).inflate(R.layout.dlg_confirm, null);

        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(dlgView);

        Window window = getWindow();
        // A transparent window background lets the inflated layout's own shape show instead of the
        // default dialog frame.
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        WindowManager.LayoutParams lp = window.getAttributes();
        // getDimension returns pixels as a float, and the int cast drops the fraction, so 739.6
        // becomes 739.
        lp.width = (int) res.getDimension(R.dimen.w_740px);
        lp.height = (int) res.getDimension(R.dimen.h_320px);
        lp.gravity = Gravity.CENTER;
        window.setAttributes(lp);

        setCanceledOnTouchOutside(false);
        setCancelable(false);

        tvContent = (TextView) dlgView.findViewById(R.id.tv_content);
        tvCancel = (TextView) dlgView.findViewById(R.id.tv_cancel);
        tvConfirm = (TextView) dlgView.findViewById(R.id.tv_confirm);
        View.OnClickListener listener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                switch (view.getId()) {
                    case R.id.tv_confirm:
                        mCallback.onConfirm();
                        break;
                    case R.id.tv_cancel:
                        mCallback.onCancel();
                        break;
                }
                // Runs after either callback, so the callback still sees the dialog showing.
                ConfirmDialog.this.dismiss();
            }
        };
        tvCancel.setOnClickListener(listener);
        tvConfirm.setOnClickListener(listener);

    }

    /**
     * A null content leaves the text from the layout in place.
     */
    public void setContent(String content) {
        if (content != null) {
            tvContent.setText(content);
        }
    }
}
