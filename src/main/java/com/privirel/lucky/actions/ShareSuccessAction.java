/*
 * Tells task/set_packet that a share succeeded, sending the int id as a decimal string; the CODE
 * constants name the same result codes 2 to 5 that GetShareUrlAction uses.
 */
package com.privirel.lucky.actions;

import java.util.HashMap;
import java.util.Map;

/**
 * 向服务器发送分享成功
 * 
 */
public class ShareSuccessAction extends HttpAction {
	public static final String PARAM_ID = "id";
	public static final int CODE_LOGIN_NO = 2;
	public static final int CODE_SIGN_REPLY = 3;
	public static final int CODE_ADD_COIN_ERROR = 4;
	public static final int CODE_OTHER = 5;
	private static final String URL = DOMAIN + "task/set_packet";

	public void get() {
		super.get(URL);
	}

	public void post() {
		super.post(URL);
	}

	public void setParams(int id) {
		Map<String, String> params = new HashMap<String, String>();
		params.put(PARAM_ID, id + "");
		super.setParams(params);
	}
}
