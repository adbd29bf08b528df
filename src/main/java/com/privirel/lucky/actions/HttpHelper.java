/*
 * Wraps OkHttp for the actions: it builds GET requests with the parameters as a query string or
 * POST requests with them as a form, adds the cookie and any extra headers, then either enqueues
 * the call with the stored callback or executes it on the calling thread and returns the body
 * text. All instances share one static OkHttpClient, so timeouts and proxy settings set through
 * any instance hold for every request, while callback, cookie and headers are per instance.
 */
package com.privirel.lucky.actions;

import android.text.TextUtils;

import com.privirel.gallery.UrlUtils;
import com.privirel.lucky.account.CookieUtils;
import com.squareup.okhttp.Call;
import com.squareup.okhttp.FormEncodingBuilder;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.RequestBody;
import com.squareup.okhttp.Response;

import java.io.IOException;
import java.net.ProxySelector;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;
import java.util.concurrent.TimeUnit;

/**
 * HTTP请求辅助 ， okhttp使用简化
 * 
 */
public class HttpHelper {
	public static final int WRITE_TIMEOUT = 60 * 1000;// 写超时
	public static final int CONNECT_TIMEOUT = WRITE_TIMEOUT;// 连接超时
	public static final int READ_TIMEOUT = WRITE_TIMEOUT;// 读超时
	private HttpCallback mCallback;// 回调,只有异步时才有效
	private String cookie;// 携带的COOKIE
	/**
	 * Created by the first helper and kept for the process; later constructors reuse it and set
	 * the same timeouts on it again.
	 */
	private static OkHttpClient mOkHttpClient;// 对象
	private Map<String, String> headers;// header

	public HttpHelper() {
		if (null == mOkHttpClient) {
			mOkHttpClient = new OkHttpClient();
		}
		mOkHttpClient.setConnectTimeout(CONNECT_TIMEOUT,
				TimeUnit.MILLISECONDS);// 设置超时时间
		mOkHttpClient.setReadTimeout(READ_TIMEOUT, TimeUnit.MILLISECONDS);// 设置读取超时时间
		mOkHttpClient.setWriteTimeout(WRITE_TIMEOUT,
				TimeUnit.MILLISECONDS);// 写超时时间
		// Each helper starts with the cookie saved at construction time; setCookie replaces it for
		// this instance only.
		cookie = CookieUtils.getSavedCookie();// 初始化票据
	}

	/**
	 * 生成get request对象
	 * 
	 * @param url
	 * @param params
	 * @return
	 */
	private Request generateGetRequest(String url, Map<String, String> params) {
		Request.Builder builder = new Request.Builder();
		if (params != null) {
			// params2Str returns an empty string for an empty map, so a request with no parameters
			// leaves the URL unchanged.
			url += params2Str(params);// 生成参数字符串
		}
		// 如果账号有票据的话，那么登录的话，加上票据
		if (!TextUtils.isEmpty(cookie)) {
			builder.addHeader("cookie", cookie);
		}
		// 如果有额外的HADER的话，那么就添加上
		if (headers != null && headers.size() > 0) {
			for (Entry<String, String> e : headers.entrySet()) {
				builder.addHeader(e.getKey(), e.getValue());
			}
		}
		// Without a set callback, a default HttpCallback is made here so the enqueue in get or
		// post always has one; it then stays for later calls on this helper.
		if (null == mCallback) {
			mCallback = new HttpCallback();
		}
		return builder.url(url).build();
	}

	/**
	 * Post Request生成
	 * 
	 * @param url
	 * @param params
	 * @return
	 */
	private Request generatePostRequest(String url, Map<String, String> params) {
		FormEncodingBuilder formBody = new FormEncodingBuilder();
		if (params != null) {
			Set<String> keys = params.keySet();
			for (String key : keys) {
				String value = params.get(key);
				// Null or empty keys and values are skipped, so a parameter with an empty value is
				// not sent at all, unlike in GET where every entry is appended.
				if (!TextUtils.isEmpty(key) && !TextUtils.isEmpty(value)) {
					formBody.add(key, value);
				}
			}
		}
		RequestBody form = formBody.build();
		Request.Builder builder = new Request.Builder();
		// 当前的登录用户不为空的话，那么需要加上票据
		if (!TextUtils.isEmpty(cookie)) {
			builder.addHeader("cookie", cookie);
		}
		if (headers != null && headers.size() > 0) {
			for (Entry<String, String> e : headers.entrySet()) {
				builder.addHeader(e.getKey(), e.getValue());
			}
		}
		if (null == mCallback) {
			mCallback = new HttpCallback();
		}
		return builder.url(url).post(form).build();
	}

	/**
	 * 异步方式发送GET请求
	 * 
	 * @param url
	 * @param params
	 * @return
	 */
	public Call get(String url, Map<String, String> params) {
		Request request = generateGetRequest(url, params);
		Call call = mOkHttpClient.newCall(request);
		// enqueue returns at once and delivers the outcome to the callback on an OkHttp worker
		// thread; the returned Call can be used to cancel the request.
		call.enqueue(mCallback);
		return call;
	}

	/**
	 * 字符返回方式发送get请求
	 * 
	 * @param url
	 * @param params
	 * @return
	 */
	public String get4Str(String url, Map<String, String> params) {
		String json = "";
		Request request = generateGetRequest(url, params);
		try {
			// execute blocks the calling thread until the response arrives; an IOException is
			// printed and leaves the empty string, so callers can't tell a failure from an empty
			// body.
			Response response = mOkHttpClient.newCall(request).execute();
			if (response != null) {
				json = response.body().string();
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		return json;
	}

	/**
	 * combine query url and parameters 生成参数字符串 key1=value1&key2=value2
	 * 
	 * @param params
	 * @return
	 */
	public String params2Str(Map<String, String> params) {
		String paramsStr = "?";
		if (params != null) {
			Set<String> keys = params.keySet();
			for (String key : keys) {
				paramsStr += key + "=" + UrlUtils.urlEncode(params.get(key))
						+ "&";
			}
		}
		// Drops the last character: for {a=1} the loop builds ?a=1& and this gives ?a=1, while for
		// an empty or null map only ? remains and the result is an empty string; entry order
		// follows the map's iteration order.
		return paramsStr.substring(0, paramsStr.length() - 1);
	}

	/**
	 * 异步方式发送POST请求
	 * 
	 * @param url
	 * @param params
	 * @return
	 */
	public Call post(String url, Map<String, String> params) {
		Request request = generatePostRequest(url, params);
		Call call = mOkHttpClient.newCall(request);
		call.enqueue(mCallback);
		return call;
	}

	/**
	 * 字符返回方式发送POST请求
	 * 
	 * @param url
	 * @param params
	 * @return
	 */
	public String post4Str(String url, Map<String, String> params) {
		// Works like get4Str but sends the form body, so the same empty-string result stands for
		// both a failure and an empty reply.
		String json = "";
		Request request = generatePostRequest(url, params);
		try {
			Response response = mOkHttpClient.newCall(request).execute();
			if (response != null) {
				json = response.body().string();
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		return json;
	}

	/**
	 * 设置COOKIE
	 * 
	 * @param cookie
	 *            票据
	 */
	public void setCookie(String cookie) {
		this.cookie = cookie;
	}

	public void setHeaders(Map<String, String> headers) {
		this.headers = headers;
	}

	public void setHttpCallback(HttpCallback mCallback) {
		this.mCallback = mCallback;
	}

	/**
	 * 设置HTTP代理服务器
	 * 
	 * @param proxySelector
	 */
	public void setProxySelector(ProxySelector proxySelector) {
		// Sets the proxy on the shared client, so it applies to requests from every helper, not
		// just this one.
		mOkHttpClient.setProxySelector(proxySelector);
	}
}
