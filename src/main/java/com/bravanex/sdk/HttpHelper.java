/*
 * Performs blocking HTTP requests with Apache HttpClient. Each public method creates its own
 * DefaultHttpClient and shuts its connection manager down in a finally block through shutdown.
 * fetchText and ResponseTask pass responses with a status below 300 to decodeBody. decodeBody
 * picks a charset from a header, a fixed default or a declaration inside the body, and unwraps the
 * entity according to a second header. fetchTextWithTimeout runs the same request on a
 * single-thread executor so the caller waits at most the given number of milliseconds. Header
 * names, values and other strings are built at call time by decode from the static byte table.
 */
package com.bravanex.sdk;

import java.io.File;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;

import org.apache.http.Header;
import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.ByteArrayEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;

/**
 * HTTP工具类
 */
public final class HttpHelper {

	static {
		Executors.newCachedThreadPool();
	}

	/**
	 * Prints and swallows any failure, so a caller's finally block cannot throw from here. A null
	 * client is skipped.
	 */
	private static void shutdown(DefaultHttpClient httpClient) {
		try {
			if (httpClient != null)
				httpClient.getConnectionManager().shutdown();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public static String fetchText(String uri) {
		DefaultHttpClient httpClient = new DefaultHttpClient();
		try {
			HttpGet httpGet = new HttpGet(uri);
			httpGet.addHeader(HttpHelper.decode(table[57], table[57] | 0x11, 138),
					HttpHelper.decode(table[36], -table[120], table[78]));
			HttpResponse httpResponse = httpClient.execute(httpGet);
			if (httpResponse != null) {
				int statusCode = httpResponse.getStatusLine().getStatusCode();
				// Status codes of 300 and above fall through to the final return null. Exceptions
				// also yield null after being printed.
				if (statusCode < 300)
					return HttpHelper.decodeBody(httpResponse);
			}
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		} finally {
			shutdown(httpClient);
		}
		return null;
	}

	public static String fetchTextWithTimeout(final String uri,
			final long timeout) {
		DefaultHttpClient httpClient = new DefaultHttpClient();
		try {
			// Two client parameters, whose names come from decode, are each set to 60 * 1000 =
			// 60000. This is separate from the timeout argument, which only bounds how long this
			// thread waits for the result.
			httpClient.getParams().setParameter(
					HttpHelper.decode(table[140] - 1, table[126], table[58] + 1), 60 * 1000);
			httpClient.getParams().setParameter(
					HttpHelper.decode(table[97] - 1, table[126], 82), 60 * 1000);
			HttpGet httpGet = new HttpGet(uri);
			httpGet.addHeader(HttpHelper.decode(table[57], table[57] | 0x11, 138),
					HttpHelper.decode(table[36], -table[120], table[78]));
			// 创建任务
			ResponseTask task = new ResponseTask(httpClient, httpGet);
			// Each call makes its own single-thread pool. Shutting it down right after submit
			// still lets the submitted task run, and the pool's thread ends once that task
			// finishes.
			ExecutorService pool = Executors.newSingleThreadExecutor();
			Future<String> future = pool.submit(task);
			// 关闭池,但是之前提交的任务将被执行
			pool.shutdown();
			// 如果不能在规定的timeout毫秒内完成则抛出TimeoutException
			return future.get(timeout, TimeUnit.MILLISECONDS);
		} catch (Exception e) {
			// TimeoutException, ExecutionException and interruption from future.get all end here,
			// returning null.
			e.printStackTrace();
			return null;
		} finally {
			shutdown(httpClient);
		}
	}

	public static String postBytes(String uri, byte[] bytes) {
		DefaultHttpClient httpClient = new DefaultHttpClient();
		try {
			HttpPost httpPost = new HttpPost(uri);
			httpPost.setEntity(new ByteArrayEntity(bytes));
			httpPost.addHeader(HttpHelper.decode(table[57], table[57] | 0x11, 138),
					HttpHelper.decode(table[36], -table[120], table[78]));
			// The name of this second header is the same decoded string that decodeBody looks up
			// to find the charset.
			httpPost.addHeader(HttpHelper.decode(table[12], table[1] + 1, -table[18]),
					HttpHelper.decode(table[97], table[43], 109));
			HttpResponse httpResponse = httpClient.execute(httpPost);
			if (httpResponse != null) {
				int statusCode = httpResponse.getStatusLine().getStatusCode();
				// Unlike fetchText, this reads the body with EntityUtils in the fixed charset that
				// decodeBody also uses as its default. No header or in-body charset is consulted.
				if (statusCode < 300)
					return EntityUtils.toString(httpResponse.getEntity(),
							HttpHelper.decode(table[35], 51, 86));
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			shutdown(httpClient);
		}
		return null;
	}

	public static boolean downloadFile(String uri, String file) {
		// Rejects a null or empty uri or file name, and any uri that does not start with the
		// decoded prefix.
		if (StringUtils.isEmpty(uri) || StringUtils.isEmpty(file)
				|| !StringUtils.startsWith(uri,
						HttpHelper.decode(table[36], table[126], table[115] - 1), true))
			return false;
		// Locks on the interned file name, so calls for the same name in this JVM run one at a
		// time. A second caller then finds the finished file and returns true without downloading.
		synchronized (file.intern()) {
			File tempFile = FileCache.fileFor(file);
			// A cached file of length 0 or 1 counts as missing, and is deleted and fetched again.
			// Any longer file is reused without contacting the server.
			if (!tempFile.exists() || tempFile.length() <= 1) {
				DefaultHttpClient httpClient = null;
				try {
					if (tempFile.exists())
						tempFile.delete();
					httpClient = new DefaultHttpClient();
					HttpResponse httpResponse = httpClient.execute(new HttpGet(
							uri));
					if (httpResponse != null) {
						int statusCode = httpResponse.getStatusLine()
								.getStatusCode();
						// Here any status below 400, 3xx included, counts as success, and the
						// entity stream is written through FileCache under the given name.
						if (statusCode < 400) {
							FileCache.writeStream(file, httpResponse
									.getEntity().getContent());
							return true;
						} else {
							return false;
						}
					} else {
						return false;
					}
				} catch (Exception e) {
					e.printStackTrace();
					return false;
				} finally {
					if (httpClient != null)
						shutdown(httpClient);
				}
			} else {
				return true;
			}
		}
	}

	/**
	 * Reads the response body, choosing the charset from the response headers
	 * or from the body itself.
	 */
	static String decodeBody(HttpResponse httpResponse) {
		String result;
		// A null response gives an empty string rather than null.
		if (httpResponse == null) {
			result = "";
		} else {
			String charset = null;
			BodyCoding coding = BodyCoding.PLAIN;
			Header[] typeHeaders = httpResponse.getHeaders(HttpHelper.decode(
					table[12], table[1] + 1, -table[18]));
			// Takes the first header whose value contains the decoded key. The text after that key
			// is used; if it is empty, two other key strings are tried in turn. That text is cut
			// at a decoded separator and trimmed to give the charset.
			if (typeHeaders != null && typeHeaders.length != 0) {
				for (Header header : typeHeaders) {
					if (StringUtils.contains(header.getValue(),
							HttpHelper.decode(table[17], table[141], table[5]))) {
						String value = StringUtils.substringAfter(header.getValue(),
								HttpHelper.decode(table[17], table[141], table[5]));
						if (StringUtils.isEmpty(value))
							value = StringUtils.substringAfter(header.getValue(),
									HttpHelper.decode(table[17], table[1] + 1, table[1] + 1));
						if (StringUtils.isEmpty(value))
							value = StringUtils.substringAfter(header.getValue(),
									HttpHelper.decode(table[17], table[1] + 1,
											(table[1] + 1) | 0x12));
						String before = StringUtils.substringBefore(value,
								HttpHelper.decode(table[5], table[58], 51));
						// A null here leaves the charset empty, and the default below then
						// replaces it.
						if (before == null) {
							charset = StringUtils.EMPTY;
							break;
						}
						charset = before.trim();
						break;
					}
				}
			}
			// When no header matched or the value was empty, the fixed default charset shared with
			// postBytes is used.
			if (StringUtils.isEmpty(charset))
				charset = HttpHelper.decode(table[35], 51, 86);
			Header[] codingHeaders = httpResponse.getHeaders(HttpHelper.decode(
					table[21], table[1] + 1, seed & 0x17f));
			// The first header value containing either token chooses the wrapping entity. The
			// PRIMARY token is checked first, so a value containing both selects PRIMARY. That
			// token is the same string fetchText sends as its header value.
			if (codingHeaders != null && codingHeaders.length != 0) {
				for (Header header : codingHeaders) {
					if (StringUtils.contains(header.getValue(),
							HttpHelper.decode(table[36], -table[120], table[78]))) {
						coding = BodyCoding.PRIMARY;
						break;
					}
					if (StringUtils.contains(header.getValue(),
							HttpHelper.decode(table[37], table[63], seed & 0x3f))) {
						coding = BodyCoding.SECONDARY;
						break;
					}
				}
			}
			byte[] bytes = null;
			try {
				switch (coding) {
				case PRIMARY:
					bytes = EntityUtils.toByteArray(new PrimaryCodingEntity(
							httpResponse.getEntity()));
					break;
				case SECONDARY:
					bytes = EntityUtils.toByteArray(new SecondaryCodingEntity(
							httpResponse.getEntity()));
					break;
				default:
					bytes = EntityUtils.toByteArray(httpResponse.getEntity());
					break;
				}
				// An unknown charset name throws here and sets result to null, which also skips
				// the in-body search below.
				result = new String(bytes, charset);
			} catch (Exception e) {
				e.printStackTrace();
				result = null;
			}
			// Look for a charset declared inside the body
			String marker = HttpHelper.decode(-table[15], table[58] + 1, -table[15]);
			// Looks at each segment between the decoded opening and closing markers that contains
			// the charset key. The text after the key is cut at the separator and then at a quote
			// string. The first non-empty name that decodes the bytes wins; a name that throws is
			// printed and the next segment is tried.
			if (result != null && marker != null && result.indexOf(marker) >= 0) {
				String[] parts = StringUtils.substringsBetween(result,
						HttpHelper.decode(-table[15], table[58] + 1, -table[15]),
						HttpHelper.decode(table[5], table[5] | 0x1c, 51));
				if (parts != null) {
					for (String part : parts) {
						if (StringUtils.contains(part,
								HttpHelper.decode(table[17], table[141], table[5]))) {
							String bodyCharset = StringUtils.substringAfter(part,
									HttpHelper.decode(table[17], table[141], table[5]));
							String separator = HttpHelper.decode(table[5], table[58], 51);
							if (bodyCharset != null && separator != null
									&& bodyCharset.indexOf(separator) >= 0)
								bodyCharset = StringUtils.substringBefore(bodyCharset,
										HttpHelper.decode(table[5], table[58], 51));
							String quote = HttpHelper.decode(table[5], table[5],
									table[5] | 0x6d);
							if (bodyCharset != null && quote != null
									&& bodyCharset.indexOf(quote) >= 0)
								bodyCharset = StringUtils.substringBefore(bodyCharset,
										HttpHelper.decode(table[5], table[5], table[5] | 0x6d));
							if (StringUtils.isNotEmpty(bodyCharset)) {
								try {
									return new String(bytes, bodyCharset);
								} catch (Exception e) {
									e.printStackTrace();
								}
							}
						}
					}
				}
			}
		}
		return result;
	}

	// Rebuilds an obfuscated string from the byte table
	private static String decode(int length, int start, int offset) {
		int index = 141 - offset;
		byte[] data = table;
		int cur = start + 34;
		byte[] out = new byte[1 + length];
		int last = out.length - 1;
		int i;
		if (data == null) {
			cur = index - cur;
			i = 0;
		} else {
			i = 0;
		}
		while (true) {
			out[i] = (byte) cur;
			if (i != last) {
				i++;
				index++;
				cur -= data[index];
			} else {
				return new String(out, 0);
			}
		}
	}

	/**
	 * Masked with 0x17f and 0x3f in decodeBody to give decode offsets.
	 */
	private static int seed = 252;

	/**
	 * Single entries serve as lengths, starts and offsets for decode, and runs of consecutive
	 * entries serve as its difference sequences.
	 */
	private static final byte table[] = {

	};
}
