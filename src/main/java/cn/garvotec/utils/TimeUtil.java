/*
 * Formats with the device's default locale and time zone, using a new formatter on each call.
 */
package cn.garvotec.utils;

import android.text.format.DateUtils;

import java.text.SimpleDateFormat;
import java.util.Date;

public class TimeUtil {

	/** 今天的消息只显示时间，更早的带上日期 */
	public static String getChatTime(long time) {
		String pattern = DateUtils.isToday(time) ? "HH:mm" : "MM-dd HH:mm";
		return new SimpleDateFormat(pattern).format(new Date(time));
	}
}
