/*
 * Uploads one file with optional text fields as an asynchronous multipart POST through OkHttp.
 * buildMultipartRequest adds the non-empty fields and the file part, wraps the body so that
 * written bytes reach a ProgressListener, and attaches the saved cookie. upload then queues the
 * request, and its outcome is delivered to the supplied callback. Each instance has its own client
 * with one-minute connect, read and write timeouts.
 */
package com.privirel.http;

import android.annotation.TargetApi;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.privirel.http.progress.ProgressBodyFactory;
import com.privirel.http.progress.ProgressListener;
import com.privirel.http.progress.ProgressRequestBody;
import com.privirel.lucky.actions.HttpCallback;
import com.privirel.lucky.account.CookieUtils;
import com.squareup.okhttp.MediaType;
import com.squareup.okhttp.MultipartBuilder;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.RequestBody;

import java.io.File;
import java.util.concurrent.TimeUnit;

public class HttpUploader {

	private OkHttpClient client;
	private Handler mainHandler;

	@TargetApi(Build.VERSION_CODES.GINGERBREAD)
	public HttpUploader() {
		client = new OkHttpClient();
		client.setConnectTimeout(1, TimeUnit.MINUTES); // connect timeout
		client.setReadTimeout(1, TimeUnit.MINUTES);    // socket timeout
		client.setWriteTimeout(1, TimeUnit.MINUTES);    // socket timeout
		mainHandler = new Handler(Looper.getMainLooper());
	}

	/**
	 * 构造Multipart请求
	 * @param fields 多段form字段
	 */
	private Request buildMultipartRequest(String url, FormField[] fields, String fileUploadName, File file, ProgressListener listener) {
		MultipartBuilder builder = new MultipartBuilder().type(MultipartBuilder.FORM);
		if (fields != null) {
			for(FormField field : fields) {
				String key = field.getName(), value = field.getValue();
				// Fields with an empty name or value are left out of the form.
				if (!TextUtils.isEmpty(key) && !TextUtils.isEmpty(value)) {
					builder.addFormDataPart(key, value);
				}
			}
		}
		// The file part is always labelled image/png, whatever the file's real type, and its part
		// name is fileUploadName.
		builder.addFormDataPart(fileUploadName, file.getName(), RequestBody.create(MediaType.parse("image/png"), file));
		// The whole multipart body is wrapped, so progress counts the field parts and boundaries
		// as well as the file.
		ProgressRequestBody requestBody = ProgressBodyFactory.wrap(builder.build(), listener);
		// The cookie comes from CookieUtils rather than ApiUrls.sessionCookie.
		String cookie = CookieUtils.getSavedCookie();
		return new Request.Builder().addHeader("cookie", cookie).url(url).post(requestBody).build();
	}

	public void upload(String url, ProgressListener listener, String fileUploadName, File file, HttpCallback callback, FormField... fields) {
		Request request = buildMultipartRequest(url, fields, fileUploadName, file, listener);
		try {
			// enqueue returns at once; the callback runs later on an OkHttp worker thread, not on
			// the main thread.
			client.newCall(request).enqueue(callback);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
