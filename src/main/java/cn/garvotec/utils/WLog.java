/*
 * Writes verbose log lines under the fixed tag garvotec.
 */
package cn.garvotec.utils;

import android.util.Log;

public class WLog {
	private static final String TAG = "garvotec";

	public static void v(String msg) {
		Log.v(TAG, msg);
	}
}
