/*
 * Lists the current user's groups and opens one on tap. onCreate sets up the list, then posts a
 * group request keyed by the stored "hyid". parse() turns the "items" reply into Group objects,
 * caches each tag with its name, and sends message 0 so the handler replaces the adapter data. A
 * row tap starts GroupDetailActivity with the tag, name and this screen's "obj" extra, then
 * finishes this screen. The back key returns to ContactsActivity.
 */
package cn.garvotec.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ListView;
import android.widget.TextView;

import cn.garvotec.R;
import cn.garvotec.adapter.GroupAdapter;
import cn.garvotec.bean.Group;
import cn.garvotec.http.AsyncHttp;
import cn.garvotec.utils.Config;
import cn.garvotec.utils.SharedUtils;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GroupListActivity extends BaseActivity {

	
	private TextView userName;
	private ListView listView;
	private SharedUtils sharedUtils,contacts;
	/**
	 * Replaced wholesale by handler message 0. The click listener indexes it by row position, so
	 * it must be the same list the adapter shows.
	 */
	private ArrayList<Group> arrayList;
	private GroupAdapter groupAdapter;
	
	private void init() {
		userName = (TextView) findViewById(R.id.username);
		userName.setText("群组");
		listView = (ListView)findViewById(R.id.group_list);
		arrayList = new ArrayList<Group>();
		groupAdapter = new GroupAdapter(getApplicationContext(), arrayList);
		listView.setAdapter(groupAdapter);
		listView.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				Intent intent = new Intent(GroupListActivity.this,GroupDetailActivity.class);
				intent.putExtra("tag", arrayList.get(arg2).getTag());
				intent.putExtra("name", arrayList.get(arg2).getName());
				// Forwards "obj" unchanged as the detail screen's member candidates. When this
				// screen was opened from the detail screen's back key or exit, that intent has no
				// "obj", so null is forwarded.
				intent.putExtra("obj", getIntent().getSerializableExtra("obj"));
				startActivity(intent);
				AppManager.getAppManager().finishActivity();
			}
		});
	}

	@Override
	public void onBind(String method, int errorCode, String content) {
		
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back always goes to ContactsActivity instead of the previous screen, and consumes the
		// event.
		if (KeyEvent.KEYCODE_BACK == keyCode) {
			Intent intent = new Intent(GroupListActivity.this,ContactsActivity.class);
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

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.group_list_activity);
		Config.CURRENT = -1;
		init();
		
		// The fetch happens only in onCreate, so the list is not refreshed on resume.
		sharedUtils = new SharedUtils(getApplicationContext(), "login_notify");
		RequestParams params = new RequestParams();
		params.put("HengYuCode", sharedUtils.getStringValue("hyid"));
		AsyncHttp.post(Config.GET_GROUP, params, new AsyncHttpResponseHandler(){
			@Override
			public void onSuccess(int arg0, String arg1) {
				super.onSuccess(arg0, arg1);
				System.out.println(arg1);
				parse(arg1);
			}
		}, getApplicationContext());
	}
	/**
	 * Group names come from "TBTagNameTmp" and tags from "TBTag". A JSON error leaves the list
	 * empty because no message is sent.
	 */
	private void parse(String result) {
		contacts = new SharedUtils(getApplicationContext(), "contacts_notify");
		try {
			JSONArray jsonArray = new JSONObject(result).getJSONArray("items");
			int len = jsonArray.length();
			ArrayList<Group> groups = new ArrayList<Group>();
			for(int i=0;i<len;i++){
				JSONObject object = jsonArray.getJSONObject(i);
				Group group = new Group();
				group.setId(object.getString("ID"));
				group.setName(object.getString("TBTagNameTmp"));
				group.setTag(object.getString("TBTag"));
				groups.add(group);
				// Caches tag-to-name in "contacts_notify", the same prefs file where the detail
				// screen caches member codes.
				contacts.setStringValue(group.getTag(), group.getName());
			}
			Message msg = new Message();
			msg.what = 0;
			msg.obj = groups;
			handler.sendMessage(msg);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	
	}
	private Handler handler = new Handler() {
		public void dispatchMessage(Message msg) {
			switch (msg.what) {
			case 0:
				arrayList = (ArrayList<Group>)msg.obj;
				groupAdapter.setContact(arrayList);
				break;

			default:
				break;
			}
		};
	};

}
