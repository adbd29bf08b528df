/*
 * Requests one page of invite/list; setParams sends the page number as a decimal string, so page 2
 * goes out as page=2.
 */
package com.privirel.lucky.actions;

import java.util.HashMap;
import java.util.Map;

/**
 * 请求邀请列表
 * 
 */
public class InviteListAction extends HttpAction {
	public static final String URL = HttpAction.DOMAIN + "invite/list";
	public static final String PARAM_PAGE = "page";

	public void get() {
		super.get(URL);
	}

	public void post() {
		super.post(URL);
	}
	
	public void setParams(int page) {
		Map<String, String> params = new HashMap<String, String>();
		params.put(PARAM_PAGE, page + "");
		super.setParams(params);
	}
}
