package com.android.main.core;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.provider.Settings;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Stand-in for the QuYing SDK's dialog views: usage access is checked from Android 5.0 on; the
 * dialog has the title and a button that opens the usage access settings.
 */
public class DialogViews {

    public static boolean shouldCheckUsageAccess(Context context) {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP;
    }

    public static View createDialogView(final Activity activity, final AlertDialog dialog, String title,
                                        String buttonText, int type) {
        LinearLayout layout = new LinearLayout(activity);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setPadding(32, 32, 32, 32);
        TextView text = new TextView(activity);
        text.setText(title);
        text.setTextColor(Color.DKGRAY);
        Button button = new Button(activity);
        button.setText(buttonText);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                activity.startActivity(new Intent(Settings.ACTION_USAGE_ACCESS_SETTINGS));
            }
        });
        layout.addView(text);
        layout.addView(button);
        return layout;
    }

    public static Drawable createBackground() {
        return new ColorDrawable(Color.WHITE);
    }
}
