/*
 * Wraps one prepared GET and its client as a Callable so that fetchTextWithTimeout can run the
 * request on an executor thread. call returns decodeBody's text for a status below 300, and null
 * for any other status or exception. The client stays owned by the caller, which shuts it down.
 */
package com.bravanex.sdk;

import java.util.concurrent.Callable;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

final class ResponseTask implements Callable<String> {
	private final DefaultHttpClient httpClient;
	private final HttpGet httpGet;

	ResponseTask(DefaultHttpClient httpClient, HttpGet httpGet) {
		this.httpClient = httpClient;
		this.httpGet = httpGet;
	}

	private String fetchText() {
		String result = null;
		try {
			HttpResponse httpResponse = this.httpClient.execute(this.httpGet);
			if (httpResponse != null) {
				int statusCode = httpResponse.getStatusLine().getStatusCode();
				if (statusCode < 300) {
					result = HttpHelper.decodeBody(httpResponse);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		return result;
	}

	@Override
	public final String call() {
		return fetchText();
	}
}
