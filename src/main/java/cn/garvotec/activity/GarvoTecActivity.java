/*
 * Chat screen for one friend or one group, named by the User in the intent extra "user". It lists
 * stored history through MessageAdapter, sends typed text as a tag push and records it locally,
 * stores and shows pushed messages through the message callback, and plays voice messages the
 * adapter asks for through the handler.
 */
package cn.garvotec.activity;

import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import cn.garvotec.R;
import cn.garvotec.adapter.MessageAdapter;
import cn.garvotec.bean.Message;
import cn.garvotec.bean.User;
import cn.garvotec.bean.ZJBean;
import cn.garvotec.db.MessageDB;
import cn.garvotec.db.RancentDB;
import cn.garvotec.http.AsyncHttp;
import cn.garvotec.server.BaiduPush;
import cn.garvotec.utils.Config;
import cn.garvotec.utils.NetUtil;
import cn.garvotec.utils.SharedUtils;

import com.loopj.android.http.FileAsyncHttpResponseHandler;

import java.io.File;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 聊天界面：和一个好友（userId为账号）或一个群（userId为群标签）聊天
 */
public class GarvoTecActivity extends BaseActivity {

	private TextView talk_title;
	private ListView msg_listView;
	private EditText msg_et;
	private Button send_btn;
	private MessageAdapter adapter;
	private SharedUtils utils;
	private User user;
	/** 没有名字的User是群或从最近聊天打开的，显示发送者名字 */
	private boolean isGroup;

	/**
	 * Play requests from the adapter: what -3 carries a local file path, and what -2 carries a URL
	 * to fetch into the voice directory before playing; other codes are ignored.
	 */
	private Handler handler = new Handler() {
		public void dispatchMessage(android.os.Message msg) {
			switch (msg.what) {
			// 本地已有的语音
			case -3:
				play((String) msg.obj);
				break;
			// 先下载语音再播放
			case -2:
				String url = (String) msg.obj;
				// The cache name is the hash code of the URL's last segment, e.g.
				// .../avatar/10002.png gives downloadFile plus "10002.png".hashCode().
				File file = new File(Config.downloadFile
						+ String.valueOf(NetUtil.convertUrlToFileName(url).hashCode()));
				AsyncHttp.get(url, new FileAsyncHttpResponseHandler(file) {
					@Override
					public void onSuccess(File file) {
						play(file.getPath());
					}
				});
				break;
			default:
				break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.chat_main);
		Config.CURRENT = 0;
		user = (User) getIntent().getSerializableExtra("user");
		isGroup = user.getName() == null;
		utils = new SharedUtils(getApplicationContext(), "login_notify");

		talk_title = (TextView) findViewById(R.id.talk_title);
		// The title is the contact name saved under this id, or an empty string when none is
		// saved.
		talk_title.setText(new SharedUtils(getApplicationContext(),
				"contacts_notify").getStringValue(user.getUserId()));
		msg_listView = (ListView) findViewById(R.id.msg_listView);
		// History for this id is read once here, from offset 0; the adapter also gets the handler
		// for voice requests, the own account id saved under hyid, and the group flag.
		adapter = new MessageAdapter(getApplicationContext(),
				new MessageDB(getApplicationContext()).getMessageByUserId(
						user.getUserId(), 0), imageLoader, handler,
				utils.getStringValue("hyid"), isGroup);
		msg_listView.setAdapter(adapter);
		msg_et = (EditText) findViewById(R.id.msg_et);
		send_btn = (Button) findViewById(R.id.send_btn);
		send_btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				send();
			}
		});
	}

	private void send() {
		String text = msg_et.getText().toString();
		// Empty input sends and records nothing.
		if (text.length() == 0) {
			return;
		}
		String hyid = utils.getStringValue("hyid");
		try {
			JSONObject json = new JSONObject();
			json.put("HengYuCode", hyid);
			json.put("message_type", Message.MESSAGE_TYPE_TEXT);
			json.put("message", text);
			// Only group sends add TBTag, set to this chat's id.
			if (isGroup) {
				json.put("TBTag", user.getUserId());
			}
			// The push goes to the tag named by this chat's id; a JSON error is only printed, and
			// the message is still shown and stored locally below.
			new BaiduPush(getApplicationContext(), BaiduPush.HTTP_METHOD_POST,
					"YOUR_BAIDU_PUSH_SECRET_KEY", "YOUR_BAIDU_PUSH_API_KEY")
					.PushTagMessage(json.toString(), user.getUserId());
		} catch (JSONException e) {
			e.printStackTrace();
		}
		long time = System.currentTimeMillis();
		Message message = new Message(Message.MESSAGE_TYPE_TEXT, hyid, time,
				text, "头像", false, 0);
		adapter.upDateMsg(message);
		adapter.removeHeadMsg();
		new MessageDB(getApplicationContext()).saveMessage(user.getUserId(),
				message);
		// The recent-chat record uses the chat id as its name and the own account id as my.
		ZJBean bean = new ZJBean();
		bean.setUserId(user.getUserId());
		bean.setName(user.getUserId());
		bean.setMsg(text);
		bean.setTime(time);
		bean.setMy(hyid);
		new RancentDB(getApplicationContext()).saveRancet(bean, true);
		msg_et.setText("");
	}

	private void play(String path) {
		// A new player on each call, prepared synchronously; any failure is printed and nothing
		// plays.
		MediaPlayer player = new MediaPlayer();
		try {
			player.setDataSource(path);
			player.prepare();
			player.start();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back opens the contacts screen, finishes the activity last added to AppManager and
		// consumes the key.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			Intent intent = new Intent(GarvoTecActivity.this,
					ContactsActivity.class);
			startActivity(intent);
			AppManager.getAppManager().finishActivity();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	/** 聊天界面打开时由这里保存收到的消息 */
	@Override
	public void message(int what, Message msg) {
		// A group message is filed under its group and any other under its sender; it is stored
		// whatever chat is open but shown only for this chat's id, e.g. in the chat with 10002 a
		// message from 10005 is saved under 10005 and not listed.
		String from = msg.getGroup() == null ? msg.getCome() : msg.getGroup();
		new MessageDB(getApplicationContext()).saveMessage(from, msg);
		if (from.equals(user.getUserId())) {
			adapter.upDateMsg(msg);
		}
	}

	@Override
	public void onNetChange(boolean isNetConnected) {
	}

	@Override
	public void onBind(String method, int errorCode, String content) {
	}

	@Override
	public void onNotify(String title, String content) {
	}
}
