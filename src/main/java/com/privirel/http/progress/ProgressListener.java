package com.privirel.http.progress;

/**
 * Listener for reporting upload progress
 */
public interface ProgressListener {
	/**
	 * @param writeSize bytes of the request body have been transmitted so far
	 * @param totalSize the total size of the request body
	 */
	void onProgress(long writeSize, long totalSize, boolean done);
}
