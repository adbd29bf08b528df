/*
 * Converts between a string map and one comma-separated string of key=value pairs: encodeMap joins
 * the entries in the map's iteration order, and decodeMap splits them back into a new HashMap.
 */
package com.privirel.gallery;

import java.util.HashMap;
import java.util.Map;

/**
 * key=value对构造/解析类
 * 
 */
public class KeyValueCodec {
	public static String encodeMap(Map<String, String> map) {
		if (map == null) {
			return "";
		}

		String codeStr = "";
		for (String key : map.keySet()) {
			codeStr += key + "=" + map.get(key) + ",";
		}
		if (codeStr.length() == 0) {
			return "";
		}
		// Cuts the trailing comma, so a map holding a=1 and b=2 becomes "a=1,b=2" (or "b=2,a=1",
		// depending on iteration order).
		return codeStr.substring(0, codeStr.length() - 1);
	}

	public static Map<String, String> decodeMap(String codeStr) {
		Map<String, String> map = new HashMap<String, String>();
		try {
			if (codeStr != null && codeStr.length() > 0) {
				String[] linkArr = codeStr.split(",");
                for(int i=0; i<linkArr.length; i++) {
                	// A limit of 2 splits only at the first '=', so "k=a=b" gives key "k" and
                	// value "a=b"; an entry without '=' makes items[1] throw, which is caught
                	// below, and the pairs read before it stay in the map.
                	String[] items = linkArr[i].split("=", 2);
                	map.put(items[0], items[1]);
                }
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		
		return map;
	}
}
