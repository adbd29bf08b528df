/*
 * Shows toasts with a custom layout through one shared Toast. Each call inflates a new view
 * holding the text, places it horizontally centred at the bottom with an offset from a dimension
 * resource, and shows it on the reused instance.
 */
package com.privirel.widget;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.privirel.lucky.LuckyApplication;
import com.privirel.lucky.R;

/**
 * 自定义样式的Toast
 */
public class ToastUtil {

    private static Toast toast;

    static public void showToastRes(Context context,int resId,int duration){

        // A null context falls back to the application context for resolving the string resource.
        Context ctx = null;
        if(context == null){
            ctx = LuckyApplication.appContext;
        }else{
            ctx = context;
        }
        String text =ctx.getResources().getString(resId);
        showToast(ctx,text,duration);

    }

    static public void showToast(Context context,String text,int duration){
        // the application's context, so the kept toast and its view hold no finished activity
        LayoutInflater inflater =LayoutInflater.from(context.getApplicationContext());
        View view = inflater.inflate(R.layout.toast_view, null);
        TextView tvResult = (TextView)view.findViewById(R.id.tv_toast_content);
        tvResult.setText(text);
        // Created lazily on the first call and kept in the static field for all later calls.
        if(toast == null){
            toast = new Toast(context.getApplicationContext());
        }
        //设置toast距离底部的位置
        int margin = context.getResources().getDimensionPixelSize(R.dimen.h_160px);
        toast.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM, 0, margin);
        toast.setDuration(duration);
        toast.setView(view);
        toast.show();
    }

}
