/*
 * Requests user/avator with an empty parameter map; setParams only replaces earlier parameters
 * with none, so get sends the bare URL and post sends an empty form.
 */
package com.privirel.lucky.actions;

import java.util.HashMap;
import java.util.Map;

/**
 * 获得用户头像
 * 
 * 
 */
public class AvatorAction extends HttpAction {

	public static final String URL = DOMAIN + "user/avator";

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
