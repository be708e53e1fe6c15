/*
 * Shared state and constants: which screen is open, the voice download directory, and the server
 * endpoints.
 */
package cn.garvotec.utils;

import android.os.Environment;

import cn.garvotec.activity.LoginActivity;

public class Config {
	/** 当前打开的界面：-1 无，0 聊天，1 联系人 */
	public static int CURRENT = -1;
	/** 语音文件的下载目录 */
	public static String downloadFile = Environment.getExternalStorageDirectory()
			+ "/garvotec/voice/";

	/**
	 * Built once when Config is first loaded, so LoginActivity.URL must hold the server address
	 * before then; later changes don't reach these URLs.
	 */
	private static final String ACT = LoginActivity.URL + "BaiduPushSys/BaiduPushApp.ashx?act=";
	public static final String SIGN_LOGIN = ACT + "SignLogin";
	public static final String GET_FRIENDS = ACT + "GetFriends";
	public static final String ADD_FRIENDS = ACT + "AddFriends";
	public static final String SUCCESS = ACT + "Success";
	public static final String DETELE_FRIENDS = ACT + "DeleteFriends";
	public static final String CREATE_GROUP = ACT + "CreateGroup";
	public static final String GET_GROUP = ACT + "GetGroup";
	public static final String GROUP_DETAIL = ACT + "GroupDetail";
	public static final String EXIT_GROUP = ACT + "ExitGroup";
}
