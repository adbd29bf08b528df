/*
 * Sets only a Range header, such as bytes=1024-, for segmented downloads; callers pass the URL to
 * the inherited get or post.
 */
package com.privirel.lucky.actions;

import java.util.HashMap;
import java.util.Map;

/**
 * 分段下载APK
 * 
 */
public class DownloadAppAction extends HttpAction {
	public static final String HEADER_RANGE = "Range";
	
	public void setHeaders(String headerRang) {
		Map<String, String> headers = new HashMap<String, String>();
		headers.put(HEADER_RANGE, headerRang);
		super.setHeaders(headers);
	}
}
