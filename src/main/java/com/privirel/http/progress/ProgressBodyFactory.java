/*
 * Wraps a RequestBody in a ProgressRequestBody that reports progress to the given listener.
 */
package com.privirel.http.progress;

import com.squareup.okhttp.RequestBody;

public class ProgressBodyFactory {

	public static ProgressRequestBody wrap(RequestBody requestBody, ProgressListener progressListener) {
		return new ProgressRequestBody(requestBody, progressListener);
	}
}
