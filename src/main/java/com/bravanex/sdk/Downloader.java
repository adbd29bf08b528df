/*
 * Coordinates a resumable HTTP download split into parts, writing to a file that FileCache
 * manages. start() probes the length and range support, splits the length into threadCount
 * contiguous ranges, reopens existing part files to resume, and launches one DownloadThread per
 * range. Threads call writeChunk, which appends to their part file, advances the shared range
 * position, and posts throttled progress to a single-thread executor running ProgressTask. On
 * completion the parts are joined or renamed into filePath and the side files are deleted. fail()
 * and stop() cancel the threads and close the outputs.
 */
package com.bravanex.sdk;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

public final class Downloader {

	public Downloader(String url, String filePath, ProgressNotifier notifier) {
		this.url = url;
		this.filePath = filePath;
		this.notifier = notifier;
	}

	/**
	 * Drops to 1 when the probe is not answered with 206; it also sets how the length is split and
	 * how many part files are merged.
	 */
	public volatile int threadCount = 5;

	/**
	 * Stays zero until start() reads the content length; isComplete treats zero as not complete.
	 */
	private volatile long totalLength = 0;
	private volatile long downloadedBytes = 0;
	/**
	 * The baseline for throttling and speed: writeChunk reports once more than 1% of the total has
	 * arrived since the last report.
	 */
	private volatile long lastReportedBytes = 0;
	private volatile long lastReportTime = 0;
	volatile boolean rangeSupported = true;
	
	private volatile boolean started = false;
	private volatile boolean stopped = false;
	
	volatile String url;
	private volatile String filePath;
	
	private volatile DownloadThread[] threads;
	/**
	 * Holds one map per thread with start, inclusive end and current position under decoded keys;
	 * each map is also the lock writeChunk takes for that part.
	 */
	final ConcurrentHashMap<Integer,Map<String,Long>> ranges = new ConcurrentHashMap<Integer,Map<String,Long>>();
	private volatile FileOutputStream[] outputs;
	final ProgressNotifier notifier;
	private volatile ExecutorService executor;
	/**
	 * Holds only the first failure; isComplete rethrows it and threads stop reading once it is
	 * set.
	 */
	volatile IOException error = null;
	
	private long setRangeStart(int key, long value) {
		return ranges.get(key).put(decodeString(10, 67, 55), value);
	}

	/**
	 * Copies until end of input and returns the byte count; the caller closes both streams.
	 */
	private static long copyStream(FileInputStream input, FileOutputStream output, byte[] buffer) throws IOException {
		long count = 0;
		int n = 0;
		while (-1 != (n = input.read(buffer))) {
			output.write(buffer, 0, n);
			count += n;
		}
		return count;
	}

	private static final short[] encodedTable = {127, -52, 90, 91, -3320, -3405, -3382, -3387, -3407, -3389, -3409, -3373, -3388,
			-3426, -3359, -3386, -3400, -3379, -3401, -3384, -3391, -3320, -3405, -3382, -3387, -3407, -3437, -3375,
			-3377, -3397, -3392, 2532, -3948, -28653, -3375, -3377, -3397, -3392, -3735, 16835, 9650, -16060, 6251,
			-10572, 6247, -4594, -8604, -562, 246, -15627, 2780, -8770, -3381, -3400, -3410, -3359, -3386, -3400, -3379,
			-3401, -3384, -3391, -3367, -3395, -3405, -3376, -3444, -3403, -3393, -3386, -3372, -3393, -3424, -3359,
			-3386, -3400, -3379, -3401, -3384, -3391, -3948, -28653, -3375, -3377, -3397, -3392, -3735, 17205, 6251,
			-10572, 6247, -4594, -8604, -562, 246, -15627, 2780, -8770, -24680, 29301, -4594, -8665, -29300, -3331,
			-3385, -3398, -3381, -11250, -11713, 13, -4462, -3379, -3382, -3399, -3392, -3387, -3404, -3387, -3406,
			-3370, -3380, -3403, -3394, -3387, -3445, -3323, -3378, -3391, -3384, -3405, -3381, -3384, -3430, -3365,
			-3381, -3397, -3377, -3402, -3462, -3362, -3389, -3419, -3374};
	private static int seed = 116;
	// Decodes a string from the table as running sums of its entries.
	static String decodeString(int offset, int shift, int order) {
		// Output length is offset+1 and the first char is shift+32; each later char adds
		// data[pos]+3390, with pos starting at 125-order.
		int size = offset+1;
		int value = shift+32;
		int j = -1;
		short[] data = encodedTable;
		int pos = 125-order;
		char[] result = new char[size];
		int last = size-1;
		if (data == null) {
			value = value+pos+3390;
			pos++;
		}
		while (true) {
			j++;
			result[j] = (char) value;
			if (j == last) {
				return new String(result);
			}
			value = data[pos]+value+3390;
			pos++;
		}
	}

	/**
	 * Sends a full GET only to read the length, then returns whether the cached file has exactly
	 * that many bytes. A status of 400 or more, or a missing or zero length, becomes an
	 * IOException that sneakyThrow rethrows unchecked.
	 */
	public static boolean verifyFile(String url, String filePath) {
		try {
			HttpClient httpClient = new DefaultHttpClient();
			HttpGet request = new HttpGet(url);
			long contentLength;
			try {
				HttpResponse response = httpClient.execute(request);
				contentLength = response.getEntity().getContentLength();
				if (response.getStatusLine().getStatusCode() >= 400) throw new IOException(decodeString(seed&15, (seed&15)|0xffff8d20, 18));
			} finally {
				try {
					httpClient.getConnectionManager().shutdown();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			if (contentLength <= 0) throw new IOException(new StringBuilder(String.valueOf(url)).append(decodeString(18, 0, 0)).toString());

			File f = FileCache.fileFor(filePath);
			if (f.exists() && f.length() == contentLength) return true;
			return false;
		} catch (Throwable e) {
			throw sneakyThrow(e);
		}
	}

	/**
	 * Marks each thread cancelled, shuts down its HTTP client to break blocking reads, clears its
	 * buffer and interrupts it, then closes the part outputs and shuts down the executor. Each
	 * step catches its own exception so that one failure does not skip the rest.
	 */
	private synchronized void stopThreads() {
		if (threads != null) for (DownloadThread thread : threads) {
			try {
				thread.cancelled = true;
				if (thread.httpClient != null) {
					try {
						thread.httpClient.getConnectionManager().shutdown();
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				thread.buffer = null;
				try {
					thread.interrupt();
				} catch (Exception e) {
					e.printStackTrace();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		if (outputs != null) for (FileOutputStream output : outputs) {
			try {
				output.close();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		try {
			executor.shutdown();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Unboxes the current position; start() creates the map for every index before the threads
	 * run.
	 */
	final long getRangeStart(int key) {
		return ranges.get(key).get(decodeString(10, 67, 55));
	}
	
	/**
	 * The write and the position update happen together under the range's own lock, so the stored
	 * position always matches the bytes on disk for a resume; the totals then change under the
	 * downloader lock.
	 */
	final void writeChunk(int index, byte[] buffer, int size) throws IOException {
		synchronized (ranges.get(index)) {
			outputs[index].write(buffer, 0, size);
			outputs[index].flush();
			setRangeStart(index, getRangeStart(index)+size);
		}
		synchronized (this) {
			downloadedBytes += size;
			// For example, a total of 1,000,000 reports after more than 10,000 new bytes; speed is
			// bytes per millisecond since the last report, or 9999 when no time has passed.
			if (downloadedBytes-lastReportedBytes > totalLength/100 || isComplete()) {
				long speed;
				long ts = System.currentTimeMillis()-lastReportTime;
				if (ts > 0) speed = (downloadedBytes-lastReportedBytes)/ts;
				else speed = 9999;
				lastReportTime += ts;
				lastReportedBytes = downloadedBytes;
				long len = totalLength;
				long dln = lastReportedBytes;
				int spd = (int)speed;
				if (notifier != null)
					executor.execute(new ProgressTask(this, len, dln, spd));
			}
			if (isComplete() && FileCache.exists2(new StringBuilder(String.valueOf(filePath)).append(decodeString(6, 14, 104)).toString())) {
				// All part outputs are closed before the parts are read back.
				for (FileOutputStream output : outputs) {
					try {
						output.close();
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				// Several parts are concatenated in index order, which is the ascending order of
				// their ranges; with one part, the path checked above is renamed to filePath
				// instead.
				if (threadCount > 1) {
					FileOutputStream output = new FileOutputStream(FileCache.fileFor(filePath));
					int bufferSize = 1 << 12;
					byte[] copyBuffer = new byte[bufferSize];
					for (int i = 0; i < threadCount; i++) {
						File file = FileCache.fileFor(new StringBuilder(String.valueOf(filePath)).append(decodeString(5, encodedTable[109]+1, seed+5)).append(i).toString());
						FileInputStream is = new FileInputStream(file);
						copyStream(is, output, copyBuffer);
						try {
							is.close();
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
					try {
						output.close();
					} catch (Exception e) {
						e.printStackTrace();
					}
				} else {
					FileCache.fileFor(new StringBuilder(String.valueOf(filePath)).append(decodeString(6, 14, 104)).toString()).renameTo(FileCache.fileFor(filePath));
				}
				// Part files and the side file holding thread count and length are deleted so that
				// a later start does not resume from them.
				for (int i = 0; i < threadCount; i++) {
					FileCache.delete(new StringBuilder(String.valueOf(filePath)).append(decodeString(5, encodedTable[109]+1, seed+5)).append(i).toString());
					FileCache.delete(new StringBuilder(String.valueOf(filePath)).append(decodeString(seed&15, (seed&15)|10, 22)).toString());
				}
				try {
					executor.shutdown();
				} catch (Exception e) {
					e.printStackTrace();
				}
				return;
			}
		}
	}

	/**
	 * Throws the recorded failure instead of returning, so progress checks see errors.
	 */
	public final synchronized boolean isComplete() throws IOException {
		if (error != null)
			throw error;
		return totalLength != 0 && totalLength == downloadedBytes;
	}

	final synchronized boolean isStopped() {
		return stopped;
	}

	/**
	 * Keeps only the first non-null exception, then queues a zero-valued ProgressTask, which
	 * updateProgress leaves undrawn, before stopping the threads.
	 */
	final synchronized void fail(IOException exc) {
		if (exc != null && error == null) {
			error = exc;
			if (notifier != null) {
				executor.execute(new ProgressTask(this, 0, 0, 0));
			}
			stopThreads();
		}
	}
	
	public final synchronized boolean isStarted() {
		return started;
	}

	/**
	 * Does nothing once started; any throwable resets started so that start can be called again,
	 * and is rethrown unchecked.
	 */
	public final synchronized void start() {
		try {
			if (!started) {
				started = true;
				stopped = false;

				HttpClient httpClient = new DefaultHttpClient();
				HttpGet request = new HttpGet(url);
				long contentLength;
				try {
					HttpResponse response = httpClient.execute(request);
					contentLength = response.getEntity().getContentLength();
					if (response.getStatusLine().getStatusCode() >= 400) throw new IOException(decodeString(seed&15, (seed&15)|0xffff8d20, 18));
				} finally {
					try {
						httpClient.getConnectionManager().shutdown();
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				if (contentLength <= 0) throw new IOException(new StringBuilder(String.valueOf(url)).append(decodeString(18, 0, 0)).toString());
				totalLength = contentLength;
				
				File f = FileCache.fileFor(filePath);
				// An existing file of exactly the content length counts as done: progress is
				// reported once at 100% and no threads start.
				if (f.exists() && f.length() == contentLength) {
					downloadedBytes = contentLength;
					long len = totalLength;
					long dln = downloadedBytes;
					if (notifier != null) {
						executor = Executors.newSingleThreadExecutor();
						executor.execute(new ProgressTask(this, len, dln, 9999));
						executor.shutdown();
					}
					return;
				}
				File fn = FileCache.fileFor(new StringBuilder(String.valueOf(filePath)).append(decodeString(6, 14, 104)).toString());
				// Goes on only when that path is absent or writable; otherwise start returns with
				// started still true and no threads.
				if (!fn.exists() || fn.canWrite()) {
					if (rangeSupported) {
						httpClient = new DefaultHttpClient();
						request = new HttpGet(url);
						// Probes with one decoded header and value; any reply but 206, or any
						// exception, switches to a single thread that reads the whole body.
						request.addHeader(decodeString(seed&15, 50, 98), decodeString(8, 66, 63));
						try {
							if (httpClient.execute(request).getStatusLine().getStatusCode() != 206) {
								rangeSupported = false;
								threadCount = 1;
							}
						} catch (Exception e) {
							e.printStackTrace();
							rangeSupported = false;
							threadCount = 1;
						} finally {
							try {
								httpClient.getConnectionManager().shutdown();
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
					}
					// 关于多线程下载
					if (rangeSupported) {
						System.out.println(new StringBuilder(decodeString(23, 25871, 45)).append(threadCount).toString());
					} else {
						System.out.println(decodeString(21, 19949, 94));
					}
					threads = new DownloadThread[threadCount];
					outputs = new FileOutputStream[threadCount];
					executor = Executors.newSingleThreadExecutor();
					// Without ranges, part files and the target are deleted so the download
					// restarts from byte 0.
					if (!rangeSupported) {
						for (int i = 0; i < threadCount; i++) {
							FileCache.delete(new StringBuilder(String.valueOf(filePath)).append(decodeString(5, encodedTable[109]+1, seed+5)).append(i).toString());
						}
						FileCache.delete(filePath);
					} else {
						String str = FileCache.readText(new StringBuilder(String.valueOf(filePath)).append(decodeString(seed&15, (seed&15)|10, 22)).toString());
						String[] param = (str==null) ? null : str.split(decodeString(0, 12, 94));
						// The side file stores threadCount and totalLength joined by a decoded
						// separator; if either differs, the old parts cannot line up with the new
						// ranges and are discarded.
						if (param == null || param.length < 2 || param[0] == null || !param[0].equals(String.valueOf(threadCount)) || param[1] == null || !param[1].equals(String.valueOf(totalLength))) {
							for (int i = 0; i < threadCount; i++) {
								FileCache.delete(new StringBuilder(String.valueOf(filePath)).append(decodeString(5, encodedTable[109]+1, seed+5)).append(i).toString());
							}
							FileCache.delete(filePath);
						}
					}
					FileCache.writeText(new StringBuilder(String.valueOf(filePath)).append(decodeString(seed&15, (seed&15)|10, 22)).toString(), new StringBuilder(String.valueOf(threadCount)).append(decodeString(0, 12, 94)).append(totalLength).toString());
					// For example, a total of 1003 with 5 threads gives chunk 200, so ranges run
					// 0-199 through 800-999, and the last range gains 1003%5 = 3 and ends at 1002.
					long chunkLength = totalLength/threadCount;
					ranges.clear();
					for (int i = 0; i < threadCount; i++) {
						long from = i*chunkLength;
						long to = from+chunkLength-1;
						if (i == threadCount-1)
							to += totalLength%threadCount;
						Map<String,Long> range = new HashMap<String, Long>();
						// Start and inclusive end are fixed, and the current position begins at
						// start.
						range.put(decodeString(encodedTable[109]-1, 83, seed), from);
						range.put(decodeString(10, 69, 73), to);
						range.put(decodeString(10, 67, 55), from);
						ranges.put(i, range);
					}
					downloadedBytes = 0;
					for (int i = 0; i < threadCount; i++) {
						// 设置文件，支持断点续传
						File file = FileCache.fileFor(new StringBuilder(String.valueOf(filePath)).append(decodeString(5, encodedTable[109]+1, seed+5)).append(i).toString());
						// An empty or missing part starts fresh; an existing part is appended to,
						// and its length advances both the total and the range position so its
						// thread resumes after it.
						if (!file.exists() || file.length() == 0) {
							file.delete();
							outputs[i] = new FileOutputStream(file, false);
						} else {
							downloadedBytes += file.length();
							setRangeStart(i, getRangeStart(i)+file.length());
							outputs[i] = new FileOutputStream(file, true);
						}
					}
					// Resets the throttle baseline so that resumed bytes do not count toward the
					// first speed reading.
					lastReportedBytes = downloadedBytes;
					lastReportTime = System.currentTimeMillis();
					long len = totalLength;
					long dln = lastReportedBytes;
					if (notifier != null)
						executor.execute(new ProgressTask(this, len, dln, 999));
					for (int i = 0; i < threadCount; i++) {
						DownloadThread thread = new DownloadThread(this, i);
						thread.setName(new StringBuilder(decodeString(encodedTable[109]+1, seed&0x01CF, encodedTable[109]+1)).append(i).toString());
						threads[i] = thread;
						thread.start();
					}
				}
			}
		} catch (Throwable e) {
			started = false;
			throw sneakyThrow(e);
		}
	}

	/**
	 * Acts only on a started download that is not yet stopped; isStopped then lets the threads
	 * ignore the errors that the shutdown causes.
	 */
	public final synchronized void stop() {
		if (!stopped && started) {
			stopped = true;
			started = false;
			stopThreads();
		}
	}

	// Rethrows any throwable without declaring checked exceptions.
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
		throw (T) thrown;
	}
	
}
