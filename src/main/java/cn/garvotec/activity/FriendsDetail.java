/*
 * Shows one friend's profile from a User passed in the launching Intent under "user", and offers a
 * button that opens the chat screen with that same User. onCreate must read the extra before
 * calling init, because init fills every displayed field from it. Back opens the contacts screen
 * at index 1 instead of returning to the previous screen.
 */
package cn.garvotec.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import cn.garvotec.R;
import cn.garvotec.bean.Message;
import cn.garvotec.bean.User;
import cn.garvotec.utils.Config;

public class FriendsDetail extends BaseActivity {
	
	private TextView xingbie; 
	private	TextView zhanghao;
	private TextView beizhu;
	private ImageView img; 
	private TextView qianming; 
	private TextView name;
	private Button send_msg;
	private Button backButton;
	
	private User user;
	
	/**
	 * Back reopens ContactsActivity with index 1 instead of returning; other keys get the default
	 * handling.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if ( keyCode == KeyEvent.KEYCODE_BACK) {
			Intent intent = new	Intent(FriendsDetail.this,	ContactsActivity.class);
			intent.putExtra("index", 1);
			startActivity(intent);
			AppManager.getAppManager().finishActivity();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
	
	
	private void init(){
		xingbie = (TextView) findViewById(R.id.xingbie);
		zhanghao = (TextView) findViewById(R.id.zhanghao);
		beizhu = (TextView) findViewById(R.id.beizhu);
		img = (ImageView) findViewById(R.id.img);
		qianming = (TextView) findViewById(R.id.qianming);
		name = (TextView) findViewById(R.id.name);
		send_msg = (Button) findViewById(R.id.send_msg);
		
		// Only the string "1" shows 男; any other value, the empty string included, shows 女.
		xingbie.setText(user.getGender().equals("1") ? "男" : "女");
		zhanghao.setText(user.getUserId());
		beizhu.setText(user.getRemark());
		qianming.setText(user.getSing());
		name.setText(user.getName());
		send_msg.setOnClickListener(clickListener);
		
		// A relative path such as "a.png" becomes LoginActivity.URL + "a.png"; a value that
		// already contains that base is used unchanged.
		if (!user.getImg().contains(LoginActivity.URL)) {
			imageLoader.displayImage(LoginActivity.URL + user.getImg(), img);
		} else {
			imageLoader.displayImage(user.getImg(), img);
		}
	}
	
	private View.OnClickListener clickListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View arg0) {
			switch (arg0.getId()) {
			case R.id.send_msg:
				// Nothing happens when no user was read. Otherwise the chat screen gets the same
				// User object through the Intent.
				if (user != null) {
					Intent intent = new Intent(getApplicationContext(), GarvoTecActivity.class);
					intent.putExtra("user", user);
					startActivity(intent);
					AppManager.getAppManager().finishActivity();
				}
				break;

			default:
				break;
			}
		}
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.friend_detail);
		
		// Both image caches are cleared each time this screen is created, so the avatar is loaded
		// anew rather than from a cached copy.
		imageLoader.clearMemoryCache();
		imageLoader.clearDiscCache();
		Config.CURRENT = -1;
		user = (User) getIntent().getExtras().getSerializable("user");
		init();
	}

	/**
	 * The overridden network, bind, notify and message callbacks do nothing on this screen.
	 */
	@Override
	public void onNetChange(boolean isNetConnected) {
		
	}

	@Override
	public void onBind(String method, int errorCode, String content) {
		
	}

	@Override
	public void onNotify(String title, String content) {
		
	}

	@Override
	public void message(int what, Message message) {
		
	}

}
