/*
 * Logs in with credentials passed as extras, in two stages. onCreate stores the account and calls
 * init, which shows a loading dialog and restarts push work. When the push bind callback reports
 * error code 0, getResult posts the login with the push user_id and channel_id read from prefs.
 * The reply's status reaches the handler: 1 opens ContactsActivity and 0 shows the server message.
 * Without extras every activity is finished.
 */
package cn.garvotec.activity;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.widget.Button;
import android.widget.Toast;

import cn.garvotec.R;
import cn.garvotec.http.AsyncHttp;
import cn.garvotec.utils.Config;
import cn.garvotec.utils.SharedUtils;
import cn.garvotec.utils.WLog;
import cn.garvotec.widget.MyAlterDialog;

import com.baidu.android.pushservice.PushManager;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginActivity extends BaseActivity{
	/**
	 * Static fields shared across screens; GroupDetailActivity reads passWord from here. They are
	 * overwritten on each login.
	 */
	public static String URL = "";
	public static String userName;
	public static String passWord;
	private SharedUtils friend,utils;
	private Button button;
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.login);
		friend = new SharedUtils(getApplicationContext(), "friends_notify");
		utils = new SharedUtils(getApplicationContext(), "login_notify");
		Bundle bundle  = getIntent().getExtras();
		if(getIntent().getExtras() == null){
			AppManager.getAppManager().finishAllActivity();
		}else{
			URL = bundle.getString("url");
			userName = bundle.getString("userName");
			passWord = bundle.getString("passWord");
			
			// Compares with the stored account before overwriting it, so switching to a different
			// account clears the cached friend data.
			if(!utils.getStringValue("hyid").equals(userName)){
				friend.clear();
			}
			
			WLog.v("账号"+userName);
			utils.setStringValue("hyid", userName);
			
			init();
		}
	}
    /**
     * The same id serves as the loading dialog id and the handler message type.
     */
    private final int LOGIN_LOADING = 0x0;
    private void init() {
    	// The dialog stays up until handler message LOGIN_LOADING arrives or the empty-credential
    	// branch closes it.
    	showDialog(LOGIN_LOADING);
        if(userName.length()==0  ||  passWord.length() == 0){
        	dismissDialog(LOGIN_LOADING);
        	Toast.makeText(getApplicationContext(), "检查账号", 200).show();
        }else{
			System.out.println(PushManager.isConnected(getApplicationContext())  +"[1]"+
					PushManager.isPushEnabled(getApplicationContext()));
			// The login request is not sent here; it waits for onBind, which the push service
			// calls after startWork.
			PushManager.stopWork(getApplicationContext());
			PushManager.startWork(getApplicationContext(), 0, "YOUR_BAIDU_PUSH_API_KEY");
			System.out.println(PushManager.isConnected(getApplicationContext())  +"[3]"+
					PushManager.isPushEnabled(getApplicationContext()));
        	WLog.v("不存在这样的账号");
        }
    }

	
	@Override
	protected void onResume() {
		super.onResume();
		
	}
	private Handler handler = new Handler() {
		public void dispatchMessage(Message msg) {
			switch (msg.what) {
			// arg1 carries the server status. 0 shows msg.obj as a toast and 1 moves to contacts;
			// any other value only closes the dialog.
			case LOGIN_LOADING:
				 dismissDialog(LOGIN_LOADING);
				 switch (msg.arg1) {
				case 0:
					Toast.makeText(getApplicationContext(), (String)msg.obj, 200).show();
					break;
				case 1:
					Intent inten = new Intent(LoginActivity.this,ContactsActivity.class);
					startActivity(inten);
					AppManager.getAppManager().finishActivity(LoginActivity.this);
					break;

				default:
					break;
				}
				
				break;

			default:
				break;
			}
		}

		

		
	};

	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog = null;
		
		switch (id) {
		case LOGIN_LOADING:
			MyAlterDialog myDialog = new MyAlterDialog(this);
			dialog = myDialog.show();
			break;

		default:
			break;
		}
		
		return dialog;
	}
	
	@Override
	public void message(int what, cn.garvotec.bean.Message message) {
	
		
	}
	@Override
	public void onBind(String method, int errorCode, String content) {
		System.out.println("回调？"+errorCode);
		// Any nonzero bind error leaves the loading dialog showing with no login request.
		if(errorCode == 0){
			
			getResult();
		}
			
	}
	private void getResult() {
		RequestParams params = new RequestParams();
		System.out.println("账号:"+userName+"ID："+utils.getStringValue("user_id"));
		params.put("HengYuCode",userName);
		params.put("pwd", passWord);
		params.put("UserId", utils.getStringValue("user_id"));
		params.put("ChannelId", utils.getStringValue("channel_id"));
		WLog.v("SIGN_LOGIN="+Config.SIGN_LOGIN);
		AsyncHttp.post(Config.SIGN_LOGIN, params, new AsyncHttpResponseHandler(){
			@Override
			public void onStart() {
				super.onStart();
				System.out.println("开始");
			}
			@Override
			public void onSuccess(int statusCode, String content) {
				super.onSuccess(statusCode, content);
				try {
				System.out.println("登錄"+content);
					
					JSONObject jsonObject = new JSONObject(content);
					
					  Message msg = new Message();
					  msg.what = LOGIN_LOADING;
					  // A missing "status" or "msg" throws, and the catch below sends status 0
					  // with a fixed failure text instead.
					  msg.arg1 = jsonObject.getInt("status");
					  msg.obj = jsonObject.getString("msg");
					
					  handler.sendMessage(msg);
				} catch (JSONException e) {
					e.printStackTrace();
					// obtainMessage sets what, arg1 = 0 and arg2 = 0, so this follows the toast
					// branch.
					handler.sendMessage(handler.obtainMessage(LOGIN_LOADING, 0, 0, "登录失败"));
				}
				
			
			}
		}, getApplicationContext());
	}
	@Override
	public void onNotify(String title, String content) {
		
		
	}
	@Override
	public void onNetChange(boolean isNetConnected) {
	
	}
	
}
