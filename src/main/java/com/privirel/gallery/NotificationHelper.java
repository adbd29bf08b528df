/*
 * Shows one progress notification per id from a custom RemoteViews layout. A static SparseArray
 * keeps the Notification for each id, so the first call for an id builds it with its title and
 * click intent, and later calls only change the percent text and the progress bar on the cached
 * view. A call with progress 100 removes the id from the cache after the final view update, so the
 * next call with that id builds a fresh notification.
 */
package com.privirel.gallery;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.support.v4.app.NotificationCompat;
import android.util.SparseArray;
import android.widget.RemoteViews;

import com.privirel.lucky.R;

/**
 * 通知管理器
 */
public class NotificationHelper {

    //Notification管理器
    private static NotificationManager mNotificationManager;

    //存储notification对象，用映射表保证notification的永续性
    private static final SparseArray<Notification> notifications = new SparseArray<Notification>();

    public static void showProgress(Context ctx, int id, Intent onClickIntent, String title, int progress) {

        // Progress 100 gives an empty label, 0 to 99 gives for example "42%", and any value
        // outside 0..100 shows "0%" while the raw value still goes to the progress bar.
        String percent = "";
        if (progress == 100) {
            percent = "";
        } else if (progress >= 0 && progress < 100) {
            percent = progress + "%";
        } else {
            percent = "0%";
        }

        // The manager is fetched on the first call and then shared statically by every later call.
        if (mNotificationManager == null) {
            mNotificationManager = (NotificationManager) ctx.getSystemService(Context.NOTIFICATION_SERVICE);
        }

        Notification notification = notifications.get(id);
        RemoteViews contentView = null;

        if (notification == null) {
            //新建notification并将其保存
            NotificationCompat.Builder builder = new NotificationCompat.Builder(ctx);

            //为点击动作设置PendingIntent,如果传入为空则设置空Intent
            Intent intent = onClickIntent == null ? new Intent() : onClickIntent;
            // The id also serves as the PendingIntent request code, so each notification id keeps
            // its own intent, and FLAG_UPDATE_CURRENT replaces the extras of an earlier intent
            // with the same id.
            PendingIntent pendingIntent = PendingIntent.getActivity(ctx, id, intent, PendingIntent.FLAG_UPDATE_CURRENT);

            //进度条布局文件
            contentView = new RemoteViews(ctx.getPackageName(), R.layout.layout_notification);

            contentView.setTextViewText(R.id.n_title, title);

            // Below HONEYCOMB, the content view, ticker, click intent and auto-cancel flag are set
            // as fields on the built Notification rather than through the builder.
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                notification = builder.setSmallIcon(R.drawable.ic_launcher)
                        .setContent(contentView)//设置显示的内容
                        .setContentIntent(pendingIntent)
                        .setTicker(title + "")//状态栏标题
                        .setAutoCancel(true)//用户点击后自动取消通知栏通知
                        .build();
            } else {
                notification = builder.setSmallIcon(R.drawable.ic_launcher).build();
                notification.flags |= Notification.FLAG_AUTO_CANCEL;
                notification.contentView = contentView;
                notification.tickerText = title + "";
                notification.contentIntent = pendingIntent;
            }

            notifications.put(id, notification);
        } else {
            //从notification映射表中获取notification
            contentView = notification.contentView;
        }

        //更新视图控件
        contentView.setTextViewText(R.id.n_percent, percent);
        contentView.setProgressBar(R.id.n_progress, 100, progress, false);

        // The notify below still posts the finished state, because the local reference outlives
        // its removal from the cache.
        if (progress == 100) {
            notifications.remove(id);
        }
        mNotificationManager.notify(id, notification);
    }
}
