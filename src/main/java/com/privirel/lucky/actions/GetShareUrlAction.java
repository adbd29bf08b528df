/*
 * Asks task/get_packet for share content, sending the int type as a decimal string; the CODE
 * constants name result codes 2 to 5 that callers compare with the server's reply, and the URL is
 * private so only get and post reach it.
 */
package com.privirel.lucky.actions;

import java.util.HashMap;
import java.util.Map;

/**
 * 从服务器获得分享内容
 * 
 */
public class GetShareUrlAction extends HttpAction {
	public static final String PARAM_TYPES = "type";
	public static final int CODE_LOGIN_NO = 2;
	public static final int CODE_SIGN_REPLY = 3;
	public static final int CODE_ADD_COIN_ERROR = 4;
	public static final int CODE_OTHER = 5;
	private static final String URL = DOMAIN + "task/get_packet";

	public void get() {
		super.get(URL);
	}

	public void post() {
		super.post(URL);
	}

	public void setParams(int type) {
		Map<String, String> params = new HashMap<String, String>();
		params.put(PARAM_TYPES, type + "");
		super.setParams(params);
	}
}
