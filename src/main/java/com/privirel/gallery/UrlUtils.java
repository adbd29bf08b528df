/*
 * Small URL helpers built on android.net.Uri and URLEncoder: extracting the first two path
 * segments, testing a string's prefix, and UTF-8 form encoding that logs and returns an empty
 * string instead of throwing.
 */
package com.privirel.gallery;

import android.net.Uri;
import android.util.Log;

import java.net.URLEncoder;

public class UrlUtils {
	/**
	 * 提取出URL中路径名称的前两级。如"/path/a/b"提取出"path/a"
	 */
	public static String extractPathPrefix(String sUrl) {
		String path = Uri.parse(sUrl).getPath();
		if (path != null && path.length() > 0) {
			int strStart = 0;
			if (path.startsWith("/")) {
				strStart = 1;
			}
			// The leading slash is removed first, so that paths[0] is the first real segment; for
			// "/x", paths is {"x"} and the result is "x".
			String[] paths = path.substring(strStart).split("/");
			if (paths.length > 1) {
				path = paths[0] + "/" + paths[1];
			} else {
				path = paths[0];
			}
		}
		// A null or empty path is returned as it is.
		return path;
	}

	public static boolean isHttpUrl(String path) {
		return path.startsWith("http");
	}
	
	public static String urlEncode(String str) {
        String encodeStr = "";
        if (str == null || str.equals("")) {
            Log.d("HttpUtil", "toURLEncoded error:" + str);
            return encodeStr;
        }
        try {
        	// URLEncoder form-encodes the text, so "a b&c" becomes "a+b%26c".
        	encodeStr = URLEncoder.encode(new String(str.getBytes(), "UTF-8"), "UTF-8");
        } catch (Exception e) {
            Log.d("HttpUtil", "toURLEncoded error:" + str, e);
        }
        // Returns "" for null or empty input and when encoding throws.
        return encodeStr;
    }
}
