/*
 * Submits an invitation code to invite/log; the CODE constants name the server's result codes,
 * from 1 for bad parameters up to 5, and -1 for any other error.
 */
package com.privirel.lucky.actions;

import java.util.HashMap;
import java.util.Map;

/**
 * 向服务端提交邀请码
 * 
 */
public class InviteLogAction extends HttpAction {
	public static final String URL = HttpAction.DOMAIN + "invite/log";
	public static final String PARAM_INVITE_CODE = "invite_code";
	public static final int CODE_PARAM_ERROR = 1;// 提交参数有错误
	public static final int CODE_INVITE_CODE_ERROR = 2; // 码错误或不存在
	public static final int CODE_INVITED = 3; // 当前用户已经被邀请
	public static final int CODE_SERVER_ERROR = 4;
	public static final int CODE_SELF_EROR = 5;
	public static final int CODE_OTHER_ERROR = -1;

	public void get() {
		super.get(URL);
	}

	public void post() {
		super.post(URL);
	}

	/**
	 * In a post, a null or empty code is dropped from the form, so the request then carries no
	 * invite_code at all.
	 */
	public void setParams(String invite_code) {
		Map<String, String> params = new HashMap<String, String>();
		params.put(PARAM_INVITE_CODE, invite_code);
		super.setParams(params);
	}
}
