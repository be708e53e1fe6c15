/*
 * Wraps one private SharedPreferences file named by the caller; every write commits synchronously.
 */
package cn.garvotec.utils;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.ArrayList;

public class SharedUtils {
	private SharedPreferences preferences;

	public SharedUtils(Context context, String name) {
		preferences = context.getSharedPreferences(name, Context.MODE_PRIVATE);
	}

	/** 未保存时返回空字符串 */
	public String getStringValue(String key) {
		return preferences.getString(key, "");
	}

	public void setStringValue(String key, String value) {
		preferences.edit().putString(key, value).commit();
	}

	public void clear() {
		preferences.edit().clear().commit();
	}

	/** 所有的键 */
	public ArrayList<String> getAllString() {
		// A new list of the keys, so changing it doesn't touch the stored preferences.
		return new ArrayList<String>(preferences.getAll().keySet());
	}
}
