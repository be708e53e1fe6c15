/*
 * Reports whether a connected network exists, by delegating to NetUtil.
 */
package cn.garvotec.utils;

import android.content.Context;

public class HttpUtils {

	/** 网络是否可用 */
	public static boolean checkNet(Context context) {
		return NetUtil.isNetConnected(context);
	}
}
