/*
 * Tells task/feedback that the user skips a task: setParams turns appId, type and reasontype into
 * decimal strings and adds the free-text info, and get or post sends them.
 */
package com.privirel.lucky.actions;

import java.util.HashMap;
import java.util.Map;

/**
 * 不想做的任务提交到服务器
 * 
 */
public class IgnoreTaskAction extends HttpAction {
	public static final String PARAM_APP_ID = "app_id";
	public static final String PARAM_TYPE = "type";
	public static final String PARAM_REASON_TYPE = "reason_type";
	public static final String PARAM_INFO = "info";
	public static final String URL = DOMAIN + "task/feedback";

	public void get() {
		super.get(URL);
	}

	public void post() {
		super.post(URL);
	}

	public void setParams(int appId, int type, int reasontype, String info) {
		Map<String, String> params = new HashMap<String, String>();
		params.put(PARAM_APP_ID, appId + "");
		params.put(PARAM_TYPE, type + "");
		params.put(PARAM_REASON_TYPE, reasontype + "");
		// In a post, a null or empty info is left out of the form while the three numbers are
		// always sent.
		params.put(PARAM_INFO, info);
		super.setParams(params);
	}
}
