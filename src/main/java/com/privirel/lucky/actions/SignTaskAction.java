/*
 * Records today's sign-in at task/sign_log with the app id as a decimal string and the today
 * string as given; setParams must be called before get or post for them to be sent.
 */
package com.privirel.lucky.actions;

import java.util.HashMap;
import java.util.Map;

/**
 * 今日签到
 */
public class SignTaskAction extends HttpAction {
	public static final String URL = DOMAIN + "task/sign_log";
	public static final String PARAM_APP_ID = "app_id";
	public static final String PARAM_TOKEN = "token";
	public static final String PARAM_TODAY = "today";

	public void get() {
		super.get(URL);
	}

	public void post() {
		super.post(URL);
	}

	public void setParams(int appId, String today) {
		Map<String, String> params = new HashMap<String, String>();
		params.put(PARAM_APP_ID, appId + "");
		params.put(PARAM_TODAY, today);
		super.setParams(params);
	}
}
