/*
 * Shows the members of one group in a grid and lets the user add members, leave the group or open
 * it in GarvoTecActivity. onCreate wires the views through init(). onResume reads the group tag,
 * posts a detail request, and init(String) parses the reply into a message-0 handler update that
 * refills the grid. The enter icon builds a full-screen picker of the users passed in the "obj"
 * extra. Its "sure" label sends message 110, which posts a create-group request with the checked
 * users plus the current user. The click and handler code use sharedUtils and tag, which only
 * onResume assigns.
 */
package cn.garvotec.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import cn.garvotec.R;
import cn.garvotec.adapter.GroupDetail_ItemAdapter;
import cn.garvotec.adapter.Group_ItemAdapter;
import cn.garvotec.bean.GroupDetail;
import cn.garvotec.bean.User;
import cn.garvotec.http.AsyncHttp;
import cn.garvotec.utils.Config;
import cn.garvotec.utils.SharedUtils;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GroupDetailActivity extends BaseActivity {

	private LayoutInflater mLayoutInflater;
	private PopupWindow mPopupWindow;
	
	private View popView;
	private TextView name;
	private ImageView enter;
	/**
	 * sharedUtils reads the "login_notify" prefs, where "hyid" is the current user's code.
	 * personUtils writes into "contacts_notify", caching each member's code against its name.
	 */
	private SharedUtils sharedUtils,personUtils;
	private ArrayList<GroupDetail> arrayList;
	private GroupDetail_ItemAdapter groupAdapter;
	private GridView group_detail_layout;
	private Button btn,btn1;
	private ArrayList<User> users;
	private EditText group_name;
	/**
	 * Group identifier taken from the "tag" extra in onResume and sent as TBTag in every request
	 * here.
	 */
	private String tag;
	/**
	 * 按钮事件
	 */
	private OnClickListener clickListener = new OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			// The popup is rebuilt on every tap, so its user list and check marks start fresh each
			// time.
			case R.id.enter:
				initPopupWindowGroupList();
				showPopupWindowGroupList(enter, Gravity.CENTER);
				break;
			case R.id.btn:
					// The current user's hyid is sent both as the member to delete and as the
					// sender, with the password held in LoginActivity's static field. On success
					// the screen returns to the group list whatever the reply body says.
					RequestParams pa1 = new RequestParams();
					pa1.put("TBTag", tag);
					pa1.put("DeleteHengYuCode", sharedUtils.getStringValue("hyid"));
					pa1.put("fromHYCpwd", LoginActivity.passWord);
					pa1.put("fromHengYuCode", sharedUtils.getStringValue("hyid"));
					AsyncHttp.post(Config.EXIT_GROUP, pa1, new AsyncHttpResponseHandler(){
						@Override
						public void onSuccess(int arg0, String arg1) {
							System.out.println(arg1);
							Intent intent = new Intent(GroupDetailActivity.this,GroupListActivity.class);
							startActivity(intent);
							AppManager.getAppManager().finishActivity();
						}
					}, getApplicationContext());
				break;
			case R.id.btn1:
				// The group tag is passed as the userId of a User, so the next screen receives the
				// group in the same shape as a single contact.
				Intent intent = new Intent(GroupDetailActivity.this,GarvoTecActivity.class);
				User user = new User();
				user.setUserId(tag);
				intent.putExtra("user", user);
				startActivity(intent);
				AppManager.getAppManager().finishActivity();
				
				break;
			default:
				break;
			}
		}
	};

	/**
	 * Binds the views once. The grid adapter starts on an empty list, and handler message 0
	 * replaces that list later.
	 */
	private void init() {
		name = (TextView) findViewById(R.id.username);
		enter = (ImageView) findViewById(R.id.enter);
		enter.setOnClickListener(clickListener);
		enter.setVisibility(View.VISIBLE);
		arrayList = new ArrayList<GroupDetail>();
		group_detail_layout = (GridView)findViewById(R.id.group_detail_layout);
		groupAdapter = new GroupDetail_ItemAdapter(getApplicationContext(), arrayList,imageLoader);
		group_detail_layout.setAdapter(groupAdapter);
		
		btn = (Button) findViewById(R.id.btn);
		
		btn1 = (Button) findViewById(R.id.btn1);
		
		btn.setOnClickListener(clickListener);
		btn1.setOnClickListener(clickListener);
		
		name.setText(getIntent().getStringExtra("name"));
	}

	@Override
	public void onBind(String method, int errorCode, String content) {

	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The back key is taken over: it reopens the group list and finishes this screen.
		// Returning true stops the default handling. The new intent carries no "obj" extra.
		if (KeyEvent.KEYCODE_BACK == keyCode) {
			Intent intent = new Intent(GroupDetailActivity.this,GroupListActivity.class);
			startActivity(intent);
			AppManager.getAppManager().finishActivity();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void onNetChange(boolean isNetConnected) {

	}

	@Override
	public void onNotify(String title, String content) {

	}

	@Override
	public void message(int what, cn.garvotec.bean.Message message) {

	}
	DisplayMetrics dm = new DisplayMetrics();
	/**
	 * Inflates a new picker view at full width and height. It is focusable so it takes input
	 * first, and a tap on its background dismisses it.
	 */
	private void initPopupWindowGroupList() {
		mLayoutInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		popView = mLayoutInflater.inflate(R.layout.group_list_select, null);
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		mPopupWindow = new PopupWindow(popView, LayoutParams.MATCH_PARENT,LayoutParams.MATCH_PARENT);
		mPopupWindow.setBackgroundDrawable(getResources().getDrawable(R.color.color_bai));
		mPopupWindow.setOutsideTouchable(true);
		mPopupWindow.setAnimationStyle(android.R.style.Animation_Dialog);
		mPopupWindow.update();
		mPopupWindow.setTouchable(true);
		mPopupWindow.setFocusable(true);
		popView.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(final View v) {
				mPopupWindow.dismiss();
			}
		});
		final ListView selectView = (ListView) popView.findViewById(R.id.person_select);
		group_name = (EditText) popView.findViewById(R.id.group_name);
		// INVISIBLE hides the name field but keeps its space in the layout; the group name comes
		// from the intent instead.
		group_name.setVisibility(View.INVISIBLE);
		// Candidate members come from the "obj" extra. When it is absent the list stays empty, and
		// confirming sends only the current user's code.
		users = (ArrayList<User>) getIntent().getSerializableExtra("obj");
		System.out.println(users==null);
		if(users!=null){
			// Clears checks left on the shared User objects by an earlier opening, so old
			// selections are not sent again.
			for(int i=0;i<users.size();i++){
				users.get(i).setCheck(false);
			}
			Group_ItemAdapter itemAdapter = new Group_ItemAdapter(getApplicationContext(), users,imageLoader);
			selectView.setAdapter(itemAdapter);
		}
	
		TextView sure = (TextView) popView.findViewById(R.id.sure);
		sure.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				handler.sendEmptyMessage(110);
			}
		});
	}
	/**
	 * Runs on the main thread. Message 0 swaps the grid data after a detail load, and message 110
	 * submits the picker selection.
	 */
	private Handler handler = new Handler() {
		public void dispatchMessage(Message msg) {
			switch (msg.what) {
			case 0:
				arrayList = (ArrayList<GroupDetail>)msg.obj;
				groupAdapter.setContact(arrayList);
				break;
			case 110:
				// Builds the comma list of codes. For checked users A and B and own code C,
				// toString gives "[A, B, C]" and stripping brackets and spaces gives "A,B,C".
				// Spaces inside a code would be removed too.
				ArrayList<String> tempCode = new ArrayList<String>();
				for(int i=0;users!=null&&i<users.size();i++){
					if(users.get(i).isCheck()){
						tempCode.add(users.get(i).getUserId());
					}
				}
				// The current user is always appended last, even when nothing is checked.
				tempCode.add(sharedUtils.getStringValue("hyid"));
				RequestParams params = new RequestParams();
				params.put("fromHengYuCode",sharedUtils.getStringValue("hyid"));
				params.put("toHengYuCodes", tempCode.toString().replace("[", "").replace("]", "").replaceAll(" ", ""));
			    params.put("TBTag", tag);
			    System.out.print(sharedUtils.getStringValue("hyid")+"--"+tempCode.toString().replace("[", "").replace("]", "").replaceAll(" ", ""));
			    params.put("TBTagName", getIntent().getStringExtra("name"));
			    AsyncHttp.post(Config.CREATE_GROUP, params, new AsyncHttpResponseHandler(){
					@Override
					public void onSuccess(int arg0, String arg1) {
						super.onSuccess(arg0, arg1);
						// The popup may already be closed by a background tap, so it is dismissed
						// only if still showing.
						if (mPopupWindow != null && mPopupWindow.isShowing()) {
							mPopupWindow.dismiss();
						}
						System.out.println(arg1);
					}
				}, getApplicationContext());
				break;
				
			default:
				break;
			}
		};
	};
	/**
	 * Shows the popup only when it is not already visible, so repeated taps do not stack it. It is
	 * placed by gravity alone with zero offsets.
	 */
	private void showPopupWindowGroupList(final View v, int gravity) {
		if (!mPopupWindow.isShowing()) {
			int[] location = new int[2];
			v.getLocationOnScreen(location);
			mPopupWindow.showAtLocation(v, gravity, 0, 0);
		}

	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.group_detail_activity);
		Config.CURRENT = -1;
		init();
	}
	
	
	@Override
	protected void onResume() {
		super.onResume();
		// Runs on every resume, so the member list is fetched again each time the screen returns
		// to the front.
		sharedUtils = new SharedUtils(getApplicationContext(), "login_notify");
		personUtils = new SharedUtils(getApplicationContext(), "contacts_notify");
		tag = getIntent().getStringExtra("tag");
		RequestParams params = new RequestParams();
		params.put("TBTag", tag);
		params.put("HengYuCode", sharedUtils.getStringValue("hyid"));
		AsyncHttp.post(Config.GROUP_DETAIL, params, new AsyncHttpResponseHandler(){
			@Override
			public void onSuccess(int arg0, String arg1) {
				super.onSuccess(arg0, arg1);
				System.out.println(arg1);
				init(arg1);
			}
		}, getApplicationContext());
	}
	/**
	 * Reads the "items" array and maps four string fields per entry into GroupDetail. A missing
	 * field throws JSONException, which is caught, so no message is sent and the grid keeps its
	 * previous contents.
	 */
	private void init(String result) {
		try {
			JSONArray jsonArray = new JSONObject(result).getJSONArray("items");
			int len = jsonArray.length();
			ArrayList<GroupDetail> details = new ArrayList<GroupDetail>();
			for(int i=0;i<len;i++){
				JSONObject object = jsonArray.getJSONObject(i);
				GroupDetail detail = new GroupDetail();
				detail.setCode(object.getString("HengYuCode"));
				detail.setName(object.getString("username"));
				detail.setTagName(object.getString("TBTagName"));
			    detail.setUrl(object.getString("avatarimageURL"));
				details.add(detail);
				// Caches code-to-username so other screens can look up a member's name by code.
				personUtils.setStringValue(detail.getCode(), detail.getName());
			}
			// Passes the parsed list to the handler as message 0.
			Message msg = new Message();
			msg.what = 0;
			msg.obj = details;
			handler.sendMessage(msg);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

}
