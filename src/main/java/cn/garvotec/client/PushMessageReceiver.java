/*
 * Handles broadcasts from the push service and network changes, acting on the intent action.
 * Message broadcasts are parsed as JSON. Types 1 to 3 go to paseMessage, which builds a Message
 * and a ZJBean, saves the recent-chat row, sometimes saves the full message, and passes the
 * message to each registered handler. Type 0 records a friend request. Bind results are saved by
 * parseLogin and posted with the login details through getResult before handlers get onBind.
 * Network changes show a toast and restart push work.
 */
package cn.garvotec.client;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.widget.Toast;

import cn.garvotec.R;
import cn.garvotec.activity.AppManager;
import cn.garvotec.activity.LoginActivity;
import cn.garvotec.bean.Message;
import cn.garvotec.bean.ZJBean;
import cn.garvotec.db.MessageDB;
import cn.garvotec.db.RancentDB;
import cn.garvotec.http.AsyncHttp;
import cn.garvotec.utils.Config;
import cn.garvotec.utils.HttpUtils;
import cn.garvotec.utils.NetUtil;
import cn.garvotec.utils.SharedUtils;
import cn.garvotec.utils.WLog;
import cn.garvotec.widget.Sound;

import com.baidu.android.pushservice.PushManager;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

/**
 * 百度推送用到的广播接收器
 * 
 * 
 */
public class PushMessageReceiver extends BroadcastReceiver {
	private SharedUtils sharedUtils;
	private SharedUtils friendName;
	/**
	 * Static listener list shared by all receiver instances; each entry is cast to EventHandler at
	 * dispatch, so every Activity added must implement it or dispatch throws ClassCastException.
	 */
	public static ArrayList<Activity> handlers = new ArrayList<Activity>();

	@Override
	public void onReceive(Context context, Intent intent) {
		if (intent.getAction().equals(
				"com.baidu.android.pushservice.action.MESSAGE")) {
			String message = intent.getExtras().getString("message_string");
			WLog.v("服务器" + message);
			try {
				JSONObject jsonObject = new JSONObject(message);
				// message_type is read as text and parsed, so it must be numeric text.
				int message_type = Integer.parseInt(jsonObject
						.getString("message_type"));
				switch (message_type) {
				case Message.MESSAGE_TYPE_TEXT:
				case Message.MESSAGE_TYPE_IMG:
				case Message.MESSAGE_TYPE_FILE:
					System.out.println("消息类型" + message_type);
					// The raw string is passed on and parsed again; the login_notify store
					// supplies the user's own id, hyid.
					paseMessage(message, context, new SharedUtils(context, "login_notify"));
					break;
				// Type 0 is a friend request: a sound plays, friends_notify marks the sender's
				// HengYuCode with "0", and friends_name stores their username under the same key.
				case 0:
					//新消息界面记录添加好友的界面
					new Sound(context).paly(R.raw.add);
					sharedUtils = new SharedUtils(context, "friends_notify");
					friendName = new SharedUtils(context, "friends_name");
					sharedUtils.setStringValue(
							jsonObject.getString("HengYuCode"), "0");
					friendName.setStringValue(jsonObject.getString("HengYuCode"),jsonObject.getString("username"));
					break;
				default:
					break;
				}

			} catch (JSONException e) {
				e.printStackTrace();
			}
		} else if (intent.getAction().equals(
				"com.baidu.android.pushservice.action.RECEIVE")) {
			String method = intent.getStringExtra("method");
			// The error code comes from the "error_msg" extra and defaults to 0 when it is absent.
			int errorCode = intent.getIntExtra("error_msg", 0);
			// The content bytes are decoded with the platform default charset; a missing extra
			// makes this constructor throw.
			String content = new String(intent
					.getByteArrayExtra("content"));
			Log.v("123", "onMessage: method : " + method + ", result : "
					+ errorCode + ", content : " + content);
			// The bind result is saved and sent to the server before any handler is told of it.
			parseLogin(context, content);
			for (int i = 0; i < handlers.size(); i++) {
				EventHandler handler = (EventHandler) handlers.get(i);
				handler.onBind(method, errorCode, content);
			}
		} else if (intent.getAction().equals(
				"android.net.conn.CONNECTIVITY_CHANGE")) {
			boolean isNetConnected = NetUtil.isNetConnected(context);
			if (isNetConnected) {
				Toast.makeText(context, "聊天网络连接成功", 200).show();
			} else {
				Toast.makeText(context, "聊天网络断开", 200).show();
			}
			// Push work is stopped and restarted on every connectivity change, connected or not,
			// and HttpUtils.checkNet runs after that.
			PushManager.stopWork(context);
			PushManager.startWork(context, 0, "YOUR_BAIDU_PUSH_API_KEY");
			HttpUtils.checkNet(context);
		}
	}

	private void startSound(Context context) {
		Sound sound = new Sound(context);
		sound.paly(R.raw.on);
	}

	private void paseMessage(String message_Text, Context context,
			SharedUtils sharedUtils) {
		try {
			JSONObject jsonObject = new JSONObject(message_Text);
			// Messages whose HengYuCode equals the stored own id are dropped: no sound, no
			// storage, no dispatch.
			if (!jsonObject.getString("HengYuCode").equals(
					sharedUtils.getStringValue("hyid"))) {
				Message msg_Object = new Message();
				int message_type = jsonObject.getInt("message_type");
				System.out.println("消息类型" + message_type);
				WLog.v("接收到的服务器的消息:" + message_Text);
				// With TBTag the message belongs to a group (group set to the tag); without it,
				// group is null and the sender code alone identifies the chat.
				if (jsonObject.has("TBTag")) {
					String tag = jsonObject.getString("TBTag");
					String code = jsonObject.getString("HengYuCode");
					msg_Object.setGroup(tag);
					msg_Object.setCome(code);
				} else {
					String code = jsonObject.getString("HengYuCode");
					msg_Object.setCome(code);
					msg_Object.setGroup(null);
				}
				startSound(context);
				msg_Object.setHead_ico("头像");
				msg_Object.setIs_new(0);
				msg_Object.setIs_receiver(true);
				msg_Object.setMessage(jsonObject.getString("message"));
				msg_Object.setTime(System.currentTimeMillis());
				RancentDB db = new RancentDB(context);
				ZJBean bean = new ZJBean();
				// The recent-chat key is the sender code for direct messages and the group tag for
				// group ones; e.g. no TBTag and HengYuCode "1001" give userId "1001".
				if (msg_Object.getGroup() == null) {
					bean.setUserId(msg_Object.getCome());
				} else {
					bean.setUserId(msg_Object.getGroup());
				}
				bean.setTime(System.currentTimeMillis());
				bean.setName(msg_Object.getCome());
				bean.setMy(sharedUtils.getStringValue("hyid"));
				// Text messages use their own text as the preview; image and file use the
				// placeholders "[图片]" and "[语音]". For media, each "#" in the content becomes "%",
				// e.g. "a#20b" turns into "a%20b".
				switch (message_type) {
				case Message.MESSAGE_TYPE_TEXT:
					msg_Object.setMsgType(Message.MESSAGE_TYPE_TEXT);
					bean.setMsg(jsonObject.getString("message"));
					msg_Object.setMessage(jsonObject.getString("message"));
					break;
				case Message.MESSAGE_TYPE_IMG:
					bean.setMsg("[图片]");
					msg_Object.setMsgType(Message.MESSAGE_TYPE_IMG);
					msg_Object
							.setMessage(jsonObject.getString("message").replace(
									"#", "%"));
					WLog.v("对方发来的信息"
							+ jsonObject.getString("message").replace("#", "%"));
					break;
				case Message.MESSAGE_TYPE_FILE:
					bean.setMsg("[语音]");
					msg_Object
							.setMessage(jsonObject.getString("message").replace(
									"#", "%"));
					msg_Object.setMsgType(Message.MESSAGE_TYPE_FILE);
					break;
				}
				// The second saveRancet argument is true only when Config.CURRENT is 0.
				if (Config.CURRENT == 0) {
					db.saveRancet(bean, true);
				} else {
					db.saveRancet(bean, false);
				}
				// The full message goes to MessageDB under the recent-chat key only when
				// Config.CURRENT is -1 or AppManager's activity stack is null or empty.
				if (Config.CURRENT == -1
						|| AppManager.activityStack == null
						|| AppManager.activityStack.size() == 0) {
					System.out.println(bean.getUserId()+"..");
					new MessageDB(context).saveMessage(bean.getUserId(),
							msg_Object);
				}

				System.out.println("handlers" + handlers.size());
				// Every registered handler gets the parsed message with the raw type code.
				for (int i = 0; i < handlers.size(); i++) {
					EventHandler handler = (EventHandler) handlers.get(i);
					handler.message(message_type, msg_Object);
				}

			}
		} catch (JSONException e) {
			e.printStackTrace();
		}

	}

	/**
	 * Expects bind JSON with request_id and response_params.user_id and channel_id, saves them in
	 * login_notify, then calls getResult. Content that parses to something other than a JSON
	 * object throws ClassCastException at the cast.
	 */
	private void parseLogin(Context context, String result) {
		System.out.println(result);
		SharedUtils sharedUtils = new SharedUtils(context, "login_notify");
		try {
			JSONTokener tokener = new JSONTokener(result);
			JSONObject jsonObject = (JSONObject) tokener.nextValue();
			sharedUtils.setStringValue("request_id",
					jsonObject.getString("request_id") + "");
			JSONObject object = jsonObject.getJSONObject("response_params");
			sharedUtils.setStringValue("user_id",
					object.getString("user_id") + "");
			sharedUtils.setStringValue("channel_id",
					object.getString("channel_id") + "");
			getResult(sharedUtils, context);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Posts LoginActivity's static user name and password, along with the saved push user and
	 * channel ids, to Config.SIGN_LOGIN; only a success response is handled, by logging its body.
	 */
	private void getResult(SharedUtils sharedUtils, Context context) {
		RequestParams params = new RequestParams();
		params.put("HengYuCode", LoginActivity.userName);
		params.put("pwd", LoginActivity.passWord);
		params.put("UserId", sharedUtils.getStringValue("user_id"));
		params.put("ChannelId", sharedUtils.getStringValue("channel_id"));
		WLog.v("SIGN_LOGIN=" + Config.SIGN_LOGIN);
		AsyncHttp.post(Config.SIGN_LOGIN, params,
				new AsyncHttpResponseHandler() {
					@Override
					public void onSuccess(int arg0, String arg1) {
						super.onSuccess(arg0, arg1);
						System.out.println("更換了地址:" + arg1);
					}

				}, context);
	}

	/**
	 * Callbacks for the entries in handlers: onBind gets each RECEIVE broadcast's method, error
	 * code and content, and message gets each parsed chat message.
	 */
	public interface EventHandler {

		void onNetChange(boolean isNetWorkAvailable);

		void onBind(String method, int errorCode, String content);

		void onNotify(String title, String content);

		void message(int messageType, Message msg);
	}
}
