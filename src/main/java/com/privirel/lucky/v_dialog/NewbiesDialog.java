/*
 * Shows a full-width welcome panel with a close image and a join image. It cannot be cancelled by
 * the back key or an outside touch. Join opens SubWebActivity on the registration URL. Each show
 * also writes a flag to shared preferences, so other code can check whether the panel has
 * appeared.
 */
package com.privirel.lucky.v_dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;

import com.privirel.http.ApiUrls;
import com.privirel.lucky.R;
import com.privirel.lucky.v_activities.SubWebActivity;

public class NewbiesDialog extends Dialog {
    private Context mContext;
    private Resources res;
    private ImageView ivClose;
    private ImageView ivBg;
    private ImageView ivJoin;

    public NewbiesDialog(Context context) {
        super(context);
        mContext = context;
        res = context.getResources();
        View dlgView = LayoutInflater.from(context).inflate(R.layout.dlg_newbies, null);

        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(dlgView);

        Window window = getWindow();
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        // Width fills the screen, while height comes from the h_1089px dimension truncated to
        // whole pixels.
        lp.height = (int) res.getDimension(R.dimen.h_1089px);
        lp.gravity = Gravity.CENTER;
        window.setAttributes(lp);

        setCanceledOnTouchOutside(false);
        setCancelable(false);

        ivClose = (ImageView) dlgView.findViewById(R.id.iv_close);
        ivJoin = (ImageView) dlgView.findViewById(R.id.iv_join);
        // listener is a field whose initializer runs before this constructor body, so it is
        // already non-null here.
        ivClose.setOnClickListener(listener);
        ivJoin.setOnClickListener(listener);

    }

    public View.OnClickListener listener = new View.OnClickListener() {

        @Override
        public void onClick(View view) {
            switch (view.getId()) {
                case R.id.iv_close:
                    NewbiesDialog.this.dismiss();
                    break;
                case R.id.iv_join:
                    // Closes the panel before launching, and the page to open is passed in the
                    // "url" extra.
                    NewbiesDialog.this.dismiss();
                    Intent newbie2RegIntent = new Intent(mContext, SubWebActivity.class);
                    newbie2RegIntent.putExtra("url", ApiUrls.registerUrl);
                    mContext.startActivity(newbie2RegIntent);
                    break;
            }
        }
    };

    @Override
    public void show() {
        super.show();
        // Written after super.show(), so the flag is set once the panel is on screen. commit
        // writes synchronously on the calling thread, and this is the only place the flag is set,
        // always to true.
        mContext.getSharedPreferences("lucky_pref", Context.MODE_PRIVATE).edit().putBoolean("newbies_dialog_show", true).commit();
    }
}
