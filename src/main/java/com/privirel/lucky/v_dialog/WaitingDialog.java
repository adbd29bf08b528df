/*
 * A dialog with no title that shows the waiting layout. Both factory methods build a new dialog
 * for the given context on every call, so screens never share one instance.
 */
package com.privirel.lucky.v_dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.Window;

import com.privirel.lucky.R;

/**
 * 请求进行中的等待框，每次都绑定到给定的Context
 */
public class WaitingDialog extends Dialog {

    public WaitingDialog(Context context) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dlg_waiting);
    }

    public static WaitingDialog builder(Context context) {
        return new WaitingDialog(context);
    }

    public static WaitingDialog getInstance(Context context) {
        return new WaitingDialog(context);
    }
}
