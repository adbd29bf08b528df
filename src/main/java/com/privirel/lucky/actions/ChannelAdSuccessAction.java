/*
 * Reports a finished channel task to integral-wall/all so the server can change the user's points:
 * setParams packs token, order, gold, ad, channel and uid into strings, and post or post4Str sends
 * them as a form.
 */
package com.privirel.lucky.actions;

import java.util.HashMap;
import java.util.Map;

/**
 * 通道完成任务后提交到服务器变化积分
 * 
 * ad 任务名称, channel 渠道号, gold 获得的金额, order 订单号, token 验证所得数据, uid 用户ID
 * 
 */
public class ChannelAdSuccessAction extends HttpAction {
	public static final String URL = HttpAction.DOMAIN + "integral-wall/all";
	public static final String PARAM_TOKEN = "token";
	public static final String PARAM_ORDER = "order";
	public static final String PARAM_GOLD = "gold";
	public static final String PARAM_AD = "ad";
	public static final String PARAM_CHANNEL = "channel";
	public static final String PARAM_UID = "uid";
	public static final int CODE_0 = 0;
	public static final int CODE_3 = 3;

	public void get() {
		super.get(URL);
	}

	public void post() {
		super.post(URL);
	}

	public String post4Str() {
		return super.post4Str(URL);
	}

	public void setParams(String token, String order, float gold, String ad,
			String channel, int uid) {
		Map<String, String> params = new HashMap<String, String>();
		params.put(PARAM_TOKEN, token);
		params.put(PARAM_ORDER, order);
		// Float concatenation gives Java's float text, so 2f is sent as 2.0 and 1.5f as 1.5; in a
		// post, a null or empty value such as an empty token is left out of the form.
		params.put(PARAM_GOLD, gold + "");
		params.put(PARAM_AD, ad);
		params.put(PARAM_CHANNEL, channel);
		params.put(PARAM_UID, uid + "");
		super.setParams(params);
	}
}
