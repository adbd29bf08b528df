/*
 * Base for every API action: each instance owns its own HttpHelper, keeps one parameter map that
 * subclasses replace through setParams, and forwards get, post and post4Str with that map to the
 * helper. Cookie, headers, callback and proxy settings pass straight through, so they must be set
 * before the request call that should use them. saveWebFail hands the same parameters, encoded, to
 * WebFailCache so a failed request can be recorded.
 */
package com.privirel.lucky.actions;

import com.privirel.gallery.KeyValueCodec;
import com.privirel.lucky.controller.WebFailCache;
import com.privirel.lucky.m_bean.WebFailBean;
import com.squareup.okhttp.Call;

import java.net.ProxySelector;
import java.util.HashMap;
import java.util.Map;

/**
 * 所有HTTP相关Action的虚基类，对应相应的页面或API
 * 
 */
public abstract class HttpAction {
	/**
	 * Subclass URL constants read this when each subclass is initialized, so a later change only
	 * reaches classes not yet loaded.
	 */
	public static String DOMAIN = "http://api.example/";
	// 动作方法参数，get or post
	public static final String METHOD_GET = "get";
	public static final String METHOD_POST = "post";

	/**
	 * Starts empty, so a request made before setParams goes out with no parameters; setParams
	 * swaps the reference rather than merging.
	 */
	private Map<String, String> params = new HashMap<String, String>();// get或post的参数
	// 对HttpHelper类的一个封装，并且不同的Action对象，代表不同的网络请求 action = apiName + params
	protected HttpHelper mHttpHelper;

	public HttpAction() {
		mHttpHelper = new HttpHelper();
	}

	public Call get(String url) {
		return mHttpHelper.get(url, params);
	}

	public Call post(String url) {
		return mHttpHelper.post(url, params);
	}

	public String post4Str(String url) {
		return mHttpHelper.post4Str(url, params);
	}

	/**
	 * 如果当前 action 需要支持离线的话，应该调用这个方法，保存当前请求的数据
	 * 
	 * @param url
	 * @param clsName
	 * @param continueType
	 * @return
	 */
	public WebFailBean saveWebFail(String url, String clsName,
			String continueType) {
		return WebFailCache.getInstance().recordFailure(clsName,
				KeyValueCodec.encodeMap(params), continueType, url);
	}

	public void setCookie(String cookie) {
		mHttpHelper.setCookie(cookie);
	}

	public void setHeaders(Map<String, String> headers) {
		mHttpHelper.setHeaders(headers);
	}

	public void setHttpCallback(HttpCallback httpCallback) {
		mHttpHelper.setHttpCallback(httpCallback);
	}

	public void setParams(Map<String, String> params) {
		this.params = params;
	}

	public void setProxySelector(ProxySelector proxySelector) {
		mHttpHelper.setProxySelector(proxySelector);
	}

}
