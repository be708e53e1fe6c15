/*
 * Network helpers: a connectivity check that treats no active network as offline, and a file name
 * taken from a URL.
 */
package cn.garvotec.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class NetUtil {

	public static boolean isNetConnected(Context context) {
		ConnectivityManager manager = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = manager.getActiveNetworkInfo();
		return info != null && info.isConnected();
	}

	/** URL最后一段作为文件名 */
	public static String convertUrlToFileName(String url) {
		return url.substring(url.lastIndexOf('/') + 1);
	}
}
