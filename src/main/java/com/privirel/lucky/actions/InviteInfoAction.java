/*
 * Requests invite/info with an empty parameter map, so get sends the bare URL and post an empty
 * form.
 */
package com.privirel.lucky.actions;

import java.util.HashMap;
import java.util.Map;

/**
 * 请求邀请信息
 * 
 */
public class InviteInfoAction extends HttpAction {
	public static final String URL = HttpAction.DOMAIN + "invite/info";

	public void get() {
		super.get(URL);
	}

	public void post() {
		super.post(URL);
	}

	public void setParams() {
		Map<String, String> params = new HashMap<String, String>();
		super.setParams(params);
	}
}
