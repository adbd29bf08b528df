/*
 * Sends the integral-wall message request to DOMAIN plus integral-wall/message with a single type
 * parameter; call setParams before get, post or post4Str so the request carries it, and post4Str
 * blocks until the body text comes back.
 */
package com.privirel.lucky.actions;

import java.util.HashMap;
import java.util.Map;

/**
 * 积分墙消息请求
 * 
 */
public class AdMessageAction extends HttpAction {
	public static final String URL = HttpAction.DOMAIN + "integral-wall/message";
	public static final String PARAM_TYPE = "type";
	public static final int CODE_0 = 0;

	public void get() {
		super.get(URL);
	}

	public void post() {
		super.post(URL);
	}

	public String post4Str() {
		return super.post4Str(URL);
	}

	public void setParams(String type) {
		Map<String, String> params = new HashMap<String, String>();
		params.put(PARAM_TYPE, type);
		super.setParams(params);
	}
}
