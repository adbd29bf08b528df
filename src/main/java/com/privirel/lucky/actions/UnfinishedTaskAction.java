/*
 * Asks task/unfinished about a package by name; in a post a null or empty name is dropped, so the
 * request then carries no package parameter.
 */
package com.privirel.lucky.actions;

import java.util.HashMap;
import java.util.Map;

/**
 * 未完成任务
 * 
 */
public class UnfinishedTaskAction extends HttpAction {
	public static final String URL = DOMAIN + "task/unfinished";
	public static final String PARAM_PACKAGE = "package";

	public void get() {
		super.get(URL);
	}

	public void post() {
		super.post(URL);
	}

	public void setParams(String packageName) {
		Map<String, String> params = new HashMap<String, String>();
		params.put(PARAM_PACKAGE, packageName);
		super.setParams(params);
	}
}
