/*
 * Requests integral-wall/channel with no parameters, asynchronously through get or post, or
 * blocking through post4Str, which returns the body text or an empty string when the call fails.
 */
package com.privirel.lucky.actions;

import java.util.HashMap;
import java.util.Map;

/**
 * 积分墙通道请求
 * 
 */
public class ChannelAction extends HttpAction {
	public static final String URL = HttpAction.DOMAIN + "integral-wall/channel";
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

	public void setParams() {
		Map<String, String> params = new HashMap<String, String>();
		super.setParams(params);
	}
}
