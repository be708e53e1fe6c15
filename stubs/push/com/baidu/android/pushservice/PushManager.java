/*
 * Stand-in for the push SDK's PushManager, which can't be had here. It is not the push service:
 * startWork only does what the app waits for, the bind result, delivered to this app's receiver
 * as a RECEIVE broadcast with ids made up here. No messages are ever pushed through it.
 */
package com.baidu.android.pushservice;

import android.content.Context;
import android.content.Intent;

import java.util.Random;

import org.json.JSONException;
import org.json.JSONObject;

public class PushManager {
	private static boolean started;
	private static final Random random = new Random();

	public static void startWork(Context context, int loginType, String apiKey) {
		started = true;
		try {
			JSONObject params = new JSONObject();
			params.put("user_id", String.valueOf(Math.abs(random.nextLong())));
			params.put("channel_id", String.valueOf(Math.abs(random.nextLong())));
			JSONObject content = new JSONObject();
			content.put("request_id", String.valueOf(Math.abs(random.nextInt())));
			content.put("response_params", params);
			Intent intent = new Intent("com.baidu.android.pushservice.action.RECEIVE");
			intent.setPackage(context.getPackageName());
			intent.putExtra("method", "method_bind");
			intent.putExtra("error_msg", 0);
			intent.putExtra("content", content.toString().getBytes());
			context.sendBroadcast(intent);
		} catch (JSONException e) {
			throw new IllegalStateException(e);
		}
	}

	public static void stopWork(Context context) {
		started = false;
	}

	public static boolean isConnected(Context context) {
		return started;
	}

	public static boolean isPushEnabled(Context context) {
		return started;
	}
}
