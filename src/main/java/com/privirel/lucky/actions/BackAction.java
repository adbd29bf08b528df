/*
 * Requests back/index with no parameters; setParams replaces any earlier map with an empty one
 * before get or post.
 */
package com.privirel.lucky.actions;

import java.util.HashMap;
import java.util.Map;

/**
 * 返利页面（任务墙）数据
 * 
 */
public class BackAction extends HttpAction {

	public static final String URL = DOMAIN + "back/index";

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
