/*
 * Reports a photo share to share/photo with a numeric type and a JSON string; setParams must run
 * first, and in a post a null or empty json value is left out of the form.
 */
package com.privirel.lucky.actions;

import java.util.HashMap;
import java.util.Map;

/**
 * 向服务器上报图片分享
 * 
 */
public class PrizePhotosAction extends HttpAction {
	public static final String URL = HttpAction.DOMAIN + "share/photo";// 分享发表网址
	public static final String PARAM_TYPE = "type";
	public static final String PARAM_JSON = "json";

	public void get() {
		super.get(URL);
	}

	public void post() {
		super.post(URL);
	}

	/**
	 * 
	 * @param type
	 *            类型
	 * @param json
	 *            json参数
	 */
	public void setParams(int type, String json) {
		Map<String, String> params = new HashMap<String, String>();
		params.put(PARAM_TYPE, type + "");
		params.put(PARAM_JSON, json);
		super.setParams(params);
	}
}
