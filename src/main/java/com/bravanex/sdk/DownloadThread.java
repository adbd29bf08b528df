/*
 * Runs one worker thread that downloads a single byte range of a Downloader's file and hands each
 * block to Downloader.writeChunk. It reads its current position from the shared ranges map, tries
 * up to three times, and on the last failure reports the error through Downloader.fail.
 * Downloader.stopThreads sets httpClient, buffer and cancelled from another thread to abort it.
 * Header text and log text come from decodeString over encodedTable.
 */
package com.bravanex.sdk;

import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

final class DownloadThread extends Thread {
	
	/**
	 * Replaced on every try; stopThreads shuts down its connection manager to break a blocking
	 * read.
	 */
	DefaultHttpClient httpClient = null;
	/**
	 * Reused for every read; stopThreads may set it to null, which makes the next read throw
	 * inside the try.
	 */
	byte[] buffer = new byte[1024];
	boolean cancelled = false;
	private final Downloader downloader;
	private final int index;
	/**
	 * Copied once from the downloader at construction.
	 */
	private volatile String url;
	
	public DownloadThread(Downloader downloader, int index) {
		this.downloader = downloader;
		this.index = index;
		this.url = downloader.url;
	}
	
	@Override
	public final void run() {
		// Each try restarts from the range's current start, which writeChunk advances, so a retry
		// resumes after the bytes already written.
		for (int tries = 0; tries < 3 && !cancelled && !isInterrupted(); tries++) {
			long from = downloader.getRangeStart(index);
			// The range end is inclusive and is stored under a key built by
			// Downloader.decodeString.
			long to = (Long) downloader.ranges.get(index).get(Downloader.decodeString(10, 69, 73));
			try {
				httpClient = new DefaultHttpClient();
				HttpGet request = new HttpGet(url);
				// With range support the request carries a header built around from and to;
				// otherwise the whole body arrives and is skipped up to from.
				if (downloader.rangeSupported) {
					request.addHeader(decodeString(4, 4, 16), new StringBuilder(decodeString(5, -1, 0)).append(from).append(decodeString(0, 8, 53)).append(to).toString());
				}
				
				HttpResponse response = httpClient.execute(request);
				InputStream in = response.getEntity().getContent();
				// without ranges the body starts at byte 0 again: pass over what is already written
				for (long skip = downloader.rangeSupported ? 0 : from; skip > 0; ) {
					int size = in.read(buffer, 0, (int) Math.min(1024, skip));
					if (size == -1) throw new EOFException();
					skip -= size;
				}
				// The loop stops when from passes to, on cancel or interrupt, or once another
				// thread has recorded an error.
				while (from <= to && !cancelled && !isInterrupted() && downloader.error == null) {
					int size = in.read(buffer, 0, 1024);
					if (size == -1) throw new EOFException();
					if (cancelled) break;
					downloader.writeChunk(index, buffer, size);
					from += size;
				}
				// Any normal exit ends the retry loop, including a cancelled one.
				break;
			} catch (Exception e) {
				// Errors after stop() are ignored; otherwise each try logs its count, and the
				// third failure becomes the downloader's error, which stops all threads.
				if (!downloader.isStopped()) {
					System.out.println(new StringBuilder(decodeString(9, 8, 25)).append(tries).append(decodeString(0, 4, 57)).toString());
					if (tries == 2) {
						e.printStackTrace();
						downloader.fail(new IOException(e.getMessage()));
					}
				}
			} finally {
				// Runs on every try, so no connection stays open before the next try or after
				// exit.
				if (httpClient != null) {
					try {
						httpClient.getConnectionManager().shutdown();
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
		}
	}
	
	private final static short[] encodedTable = {71,-92,38,-52,-1150,-1122,-1112,-1141,-1073,-1142,-1140,-1120,-1125,-1133,26319,1219,-30596,30907,10971,-17292,401,-30906};
	// Decodes a string from the table as running differences of its entries.
	private static String decodeString(int offset, int shift, int order) {
		// Output length is offset+1 and the first char is 98-order; each later char subtracts
		// data[pos]+1127, with pos starting at shift+5.
		int pos = shift+4;
		int size = offset+1;
		short[] data = encodedTable;
		int value = 98-order;
		char[] result = new char[size];
		int last = size-1;
		int j = 0;
		if (data == null) {
			value = last-value-1127;
		}
		while (true) {
			pos++;
			result[j] = (char) value;
			if (j == last) {
				return new String(result);
			}
			j++;
			value = value-data[pos]-1127;
		}
	}

}
