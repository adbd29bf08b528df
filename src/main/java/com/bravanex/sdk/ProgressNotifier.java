/*
 * Shows download progress in a custom notification layout. Downloader posts updates through
 * ProgressTask on a background executor. Each call either marks completion or, while the shared
 * cancelled flag is clear, sets text built from decoded pieces, the percent and the speed, updates
 * the progress bar and reposts the notification.
 */
package com.bravanex.sdk;

import android.app.Notification;
import android.app.NotificationManager;
import android.widget.RemoteViews;

import java.util.concurrent.atomic.AtomicBoolean;

public class ProgressNotifier {
	
	public ProgressNotifier(AtomicBoolean cancelled, Notification notification, RemoteViews contentView, int progressTextViewId, int progressBarId, NotificationManager notificationManager, int notificationId) {
		this.cancelled = cancelled;
		this.notification = notification;
		this.contentView = contentView;
		this.progressTextViewId = progressTextViewId;
		this.progressBarId = progressBarId;
		this.notificationManager = notificationManager;
		this.notificationId = notificationId;
	}
	
	public void updateProgress(long total, long downloaded, int speed) {
		if (total>0 && total==downloaded) {
			// Completion sets cancelled, so older updates still queued behind it are ignored.
			cancelled.set(true);
			notification.icon = android.R.drawable.stat_sys_download_done;
			contentView.setTextViewText(progressTextViewId, decodeString(8, 7, salt | 0x26c2));
			contentView.setProgressBar(progressBarId, 100, 100, false);
			notificationManager.notify(notificationId, notification);
		} else {
			// For example, 250 of 1000 bytes gives 100*250/1000 = 25; multiplying first keeps
			// small fractions from becoming zero under integer division.
			int percent = total > 0 ? (int)(100*downloaded/total) : 0;
			// Nothing is drawn for an unknown total, for zero progress, or after completion.
			if (total>0 && downloaded>0 && !cancelled.get()) {
				
				contentView.setTextViewText(progressTextViewId, new StringBuilder(decodeString(18, salt & 7, (salt & 7) | 0x26f2)).append(percent).append(decodeString(3, 2, 0)).append(speed).append(decodeString(0, 0, 19)).toString());
				contentView.setProgressBar(progressBarId, 100, percent, false);
				notificationManager.notify(notificationId, notification);
			}
		}
	}
	
	public final AtomicBoolean cancelled;
	public final Notification notification;
	public final RemoteViews contentView;
	public final int progressTextViewId;
	public final int progressBarId;
	public final NotificationManager notificationManager;
	public final int notificationId;
	/**
	 * Mixed into decodeString arguments, so changing it changes the text shown.
	 */
	public static int salt = 49;
	public static final short[] encodedTable = {25,41,63,-107,223,233,146,219,214,28887,12879,24386,-16540,13511,-1454,25562,-28887,8084,-15626,2149,11673,-11366,-16540,120,12811,24386};
	// Decodes a string from the table as running differences of its entries.
	public static String decodeString(int offset, int shift, int order) {
		// Output length is shift+4 and the first char is order*2+37; each later char subtracts
		// data[pos] and adds 214, with pos starting at offset+4.
		int pos = offset+4;
		short[] data = encodedTable;
		int size = shift+4;
		int value = order*2+37;
		char[] result = new char[size];
		int last = size-1;
		int j = 0;
		if (data == null) {
			pos++;
			value = -value+last+214;
		}
		while (true) {
			result[j] = (char) value;
			if (j == last) {
				return new String(result);
			}
			value = -data[pos]+value+214;
			pos++;
			j++;
		}
	}
	
}
