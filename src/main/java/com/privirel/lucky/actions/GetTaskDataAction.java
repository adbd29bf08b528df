/*
 * Requests the task list from task/index with a packages parameter; in a post it is dropped when
 * packages is null or empty, and CODE_PARAM_ERROR names the code 2 the server returns for bad
 * parameters.
 */
package com.privirel.lucky.actions;

import java.util.HashMap;
import java.util.Map;

/**
 * 含有任务数据的json数据
 */
public class GetTaskDataAction extends HttpAction {
	public static final int CODE_PARAM_ERROR = 2;// 参数有误
	public static final String PARAM_PACKAGES = "packages";
	public static final String PARAM_MAC = "mac";
	private static final String URL = DOMAIN + "task/index";

	public void get() {
		super.get(URL);
	}

	public void post() {
		super.post(URL);
	}

	public void setParams(String packages) {
		Map<String, String> params = new HashMap<String, String>();
		params.put(PARAM_PACKAGES, packages);
		super.setParams(params);
	}
}
