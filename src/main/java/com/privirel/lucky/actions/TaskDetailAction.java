/*
 * Fetches task details from task/view for an app id and a type, both sent as decimal strings;
 * CODE_SIGNED and CODE_OVER_DATE name the codes 4 and 5 the server returns when sign-in is already
 * done or too late.
 */
package com.privirel.lucky.actions;

import java.util.HashMap;
import java.util.Map;

/**
 * 查看任务详情
 */
public class TaskDetailAction extends HttpAction {
	public static final String URL = DOMAIN + "task/view";
	public static final String PARAM_APP_ID = "app_id";
	public static final String PARAM_TYPE = "type";
	public static final int CODE_SIGNED = 4;// 已签到
	public static final int CODE_OVER_DATE = 5;// 签到超时

	/**
	 * 任务详情获取(get)
	 */
	public void get() {
		super.get(URL);
	}

	/**
	 * 任务详情获取(post)
	 */
	public void post() {
		super.post(URL);
	}

	/**
	 * 设置参数
	 * 
	 * @param appId
	 *            应用ID
	 * @param type
	 *            类型
	 */
	public void setParams(int appId, int type) {
		Map<String, String> params = new HashMap<String, String>();
		params.put(PARAM_APP_ID, appId + "");
		params.put(PARAM_TYPE, type + "");
		super.setParams(params);
	}

}
