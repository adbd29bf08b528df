/*
 * Carries one snapshot of total, downloaded and speed to the notifier on the downloader's
 * single-thread executor, so notification updates run off the download threads in the order they
 * were submitted.
 */
package com.bravanex.sdk;

final class ProgressTask implements Runnable {
	private Downloader downloader;
	private final long total;
	private final long downloaded;
	private final int speed;

	ProgressTask(Downloader downloader, long total, long downloaded, int speed) {
		this.downloader = downloader;
		this.total = total;
		this.downloaded = downloaded;
		this.speed = speed;
	}
	
	@Override
	public final void run() {
		try {
			downloader.notifier.updateProgress(total, downloaded, speed);
		} catch (Exception e) {// 更新通知失败
			e.printStackTrace();
		}
	}

}
