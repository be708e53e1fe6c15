/*
 * Push request parameters sorted by key, seeded with the method name and the static mApiKey, which
 * must be set before construction.
 */
package cn.garvotec.server;

import java.util.TreeMap;

/**
 * 推送REST请求的参数，按键排序
 */
class RestApi extends TreeMap<String, String> {
	private static final long serialVersionUID = 1L;
	static String mApiKey;

	RestApi(String method) {
		put("method", method);
		put("apikey", mApiKey);
	}
}
