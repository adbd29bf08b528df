/*
 * Submits a finished task to task/pass; the CODE constants name the server's result codes, such as
 * 3 when the task was already settled, 4 when there is no such task and -1 for anything else.
 */
package com.privirel.lucky.actions;

import java.util.HashMap;
import java.util.Map;

/**
 * 任务完成提交
 */
public class TaskOverAction extends HttpAction {
	public static final String URL = DOMAIN + "task/pass";
	public static final String PARAM_TOKEN = "token";
	public static final String PARAM_STATUS = "status";
	public static final String PARAM_APP_ID = "app_id";
	public static final int CODE_FAIL = 1;// 失败
	public static final int CODE_PARAM_ERROR = 2;// 参数错误
	public static final int CODE_TASK_OVER = 3;// 任务已经结算过
	public static final int CODE_NO_TASK = 4;// 没有该任务
	public static final int CODE_OTHER = -1;// 其他

	/**
	 * 任务完成(get)
	 */
	public void get() {
		super.get(URL);
	}

	/**
	 * 任务完成(post)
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
	 *            作为 status 字段提交
	 */
	public void setParams(int appId, int type) {
		Map<String, String> params = new HashMap<String, String>();
		params.put(PARAM_APP_ID, appId + "");
		// The second argument is sent under the status key, so setParams(7, 1) posts app_id=7 and
		// status=1.
		params.put(PARAM_STATUS, type + "");
		super.setParams(params);
	}
}
