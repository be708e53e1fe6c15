/*
 * Shows a tabbed contacts screen and runs friend, group, recent-chat and app-update actions
 * through one main-thread Handler switched on integer message codes. On each resume init() builds
 * a fresh ContactsContent that is given that handler; list views reach the handler as message
 * objects (codes 5, 9, 4 and 52), and the handler then attaches adapters and click listeners to
 * them. Network calls go through AsyncHttp with the "hyid" value from the login_notify preferences
 * and LoginActivity.passWord, and their callbacks post results back as messages such as 7 (friend
 * list) and 6 (add-friend result). The add-friend, group-menu and group-creation popups all reuse
 * the single mPopupWindow and popView fields, so each init method must run before its matching
 * show method. onCreate fetches a version XML, compares it with the installed version name and,
 * when the server's is newer, posts 80 to offer downloading and installing the APK.
 */
package cn.garvotec.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import cn.garvotec.R;
import cn.garvotec.adapter.Contact_ItemAdapter;
import cn.garvotec.adapter.FriendsSure_ItemAdapter;
import cn.garvotec.adapter.Friends_ItemAdapter;
import cn.garvotec.adapter.Group_ItemAdapter;
import cn.garvotec.adapter.ZJAdapter;
import cn.garvotec.bean.User;
import cn.garvotec.bean.ZJBean;
import cn.garvotec.db.MessageDB;
import cn.garvotec.db.RancentDB;
import cn.garvotec.http.AsyncHttp;
import cn.garvotec.utils.Config;
import cn.garvotec.utils.SharedUtils;
import cn.garvotec.widget.DD;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.nostra13.universalimageloader.core.DisplayImageOptions;

import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.w3c.dom.Document;
import org.w3c.dom.NodeList;

public class ContactsActivity extends BaseActivity {

	/**
	 * The three tab buttons, filled in init() and handed to ContactsContent together with
	 * contacts_check.
	 */
	private RadioButton[] buttons = new RadioButton[3];
	private RadioGroup contacts_check;
	private LinearLayout contacts_view;
	private ContactsContent content;
	/**
	 * Copy of the talk-list position taken when a delete is confirmed, so the asynchronous success
	 * callback removes that row; -1 until the first delete.
	 */
	private int deleteIndex = -1;
	private TextView name;

	DisplayMetrics dm = new DisplayMetrics();
	private Button user_sure;
	private ImageView add_user;
	private EditText user_id;
	/**
	 * utils is the login_notify store read for "hyid"; contacts is the contacts_notify store that
	 * getFriends fills with one id-to-name pair per friend.
	 */
	private SharedUtils utils;
	private SharedUtils contacts;
	/**
	 * Shared by all three popup kinds; each init method replaces it, so a show method displays
	 * whichever popup was built last.
	 */
	private PopupWindow mPopupWindow;
	private View popView;
	private LayoutInflater mLayoutInflater;
	private DisplayImageOptions options;
	/**
	 * Created when the activity object is constructed, so it runs on the main thread and callbacks
	 * can touch views by posting here. Overriding dispatchMessage instead of handleMessage sends
	 * every message straight to this switch, so a Runnable given to post() would not have its
	 * callback run.
	 */
	private Handler handler = new Handler() {

		public void dispatchMessage(Message msg) {
			switch (msg.what) {

			// 创建群组
			case 110:
				// Collects the id of every checked user, then appends the own "hyid" so the
				// creator is a member. Example: checked ids A and B with own id C give the list
				// [A, B, C].
				ArrayList<String> tempCode = new ArrayList<String>();
				for (int i = 0; i < users.size(); i++) {
					if (users.get(i).isCheck()) {
						tempCode.add(users.get(i).getUserId());
					}
				}
				tempCode.add(utils.getStringValue("hyid"));
				RequestParams params = new RequestParams();
				params.put("fromHengYuCode", utils.getStringValue("hyid"));
				// toString yields "[A, B, C]"; removing both brackets and every space gives the
				// comma-separated "A,B,C" that the request sends.
				params.put("toHengYuCodes", tempCode.toString().replace("[", "")
						.replace("]", "").replaceAll(" ", ""));
				System.out.print(utils.getStringValue("hyid")
						+ "--"
						+ tempCode.toString().replace("[", "").replace("]", "")
								.replaceAll(" ", ""));
				String name = group_name.getText().toString();
				params.put("TBTagName", name);
				// An empty name shows a toast and returns from dispatchMessage before any request
				// is made; the popup stays open so the user can type a name and press the button
				// again.
				if (name.length() == 0) {
					Toast.makeText(getApplicationContext(), "请输入群名称", 200)
							.show();
					return;
				}
				// On success only the popup is closed and the reply printed; the group list is not
				// reloaded here.
				AsyncHttp.post(Config.CREATE_GROUP, params,
						new AsyncHttpResponseHandler() {

							@Override
							public void onSuccess(int statusCode, String content) {
								super.onSuccess(statusCode, content);
								if (mPopupWindow != null
										&& mPopupWindow.isShowing()) {
									mPopupWindow.dismiss();
								}
								System.out.println(content);
							}
						}, getApplicationContext());

				break;
			// 确认添加好友
			case 22:
				// The requester's id arrives as a String in msg.obj; it is final so the response
				// callback can use it.
				final String sureFriend = (String) msg.obj;
				RequestParams param = new RequestParams();
				param.put("HengYuCode", utils.getStringValue("hyid"));
				param.put("pwd", LoginActivity.passWord);
				param.put("requestHYCode", sureFriend);
				AsyncHttp.post(Config.SUCCESS, param,
						new AsyncHttpResponseHandler() {
							@Override
							public void onSuccess(String content) {
								System.out.println("确认添加好友" + content);
								try {
									JSONObject json = new JSONObject(
											content);
									Toast.makeText(
											getApplicationContext(),
											json.getString("msg"), 200)
											.show();
									System.out.print(sureFriend + "~");
									// Stores "1" under the requester's id in the friends_notify
									// store, then gives friendSureAdapter the full value list from
									// getAllString; friendSureAdapter exists only after case 91
									// has run.
									friends.setStringValue(sureFriend, "1");
									ArrayList<String> data = friends
											.getAllString();
									friendSureAdapter.setContact(data);
								} catch (JSONException e) {
									e.printStackTrace();
								}
							}
						}, getApplicationContext());
				break;
			// Posted by a tap on the talk list with the tapped User, which is passed to
			// FriendsDetail as the "user" extra.
			case 0:
				User user = (User) msg.obj;
				Intent intent = new Intent(getApplicationContext(),
						FriendsDetail.class);
				intent.putExtra("user", user);
				startActivity(intent);
				AppManager.getAppManager().finishActivity();
				break;
			// Posted by a tap on the recent list with a User that carries only the user id.
			case 8:
				System.out.print("这里");
				User useres = (User) msg.obj;
				Intent intents = new Intent(getApplicationContext(),
						GarvoTecActivity.class);
				intents.putExtra("user", useres);
				startActivity(intents);
				AppManager.getAppManager().finishActivity();
				break;
			// 创建聊天列表
			case 51:
				// Starts with an empty list so the adapter exists before getFriends' reply arrives
				// as message 7, which updates only when talkAdapter is non-null.
				users = new ArrayList<User>();
				talkAdapter = new Contact_ItemAdapter(getApplicationContext(),
						users, imageLoader);
				talkListView.setAdapter(talkAdapter);
				getFriends();
				talkListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {
						Message msg = new Message();
						msg.what = 0;
						// The position indexes whatever list users holds at tap time; case 7
						// replaces that list.
						msg.obj = users.get(position);
						handler.sendMessage(msg);
					}
				});
				talkListView
						.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

							@Override
							public boolean onItemLongClick(
									AdapterView<?> parent, View view,
									int position, long id) {
								Bundle bundle = new Bundle();
								bundle.putInt("index", position);
								// Passes the position to onCreateDialog case 0 in a bundle;
								// because that bundle is read only when the dialog is built, the
								// dialog listeners remove it after use so the next long-press
								// builds it again with the new index.
								showDialog(0, bundle);
								return true;
							}
						});
				break;

			// 请求列表的listview
			case 9:
				// Keeps the request-list view and posts 91 so the adapter is built from the stored
				// requests.
				friendsListView = (ListView) msg.obj;
				sendEmptyMessage(91);
				break;
			// 显示请求列表
			case 91:
				// Every value from the friends_notify store becomes a row; the adapter is also
				// given this handler.
				ArrayList<String> data = friends.getAllString();
				friendSureAdapter = new FriendsSure_ItemAdapter(
						getApplicationContext(), data, handler, imageLoader);
				friendsListView.setAdapter(friendSureAdapter);
				break;
			// Reached from getFriends' callback. If case 51 has not yet created talkAdapter the
			// fetched list is dropped and users keeps its old value.
			case 7:
				if (talkAdapter != null) {
					users = (ArrayList<User>) msg.obj;
					talkAdapter.setContact(users);
				}
				break;
			// Shows the server's msg from the add-friend reply; arg1 holds the status but is not
			// read. Example: if the user closed the popup before the reply came, the toast still
			// shows but the friend list is not fetched again.
			case 6:
				Toast.makeText(getApplicationContext(), (String) msg.obj, 200)
						.show();
				if (mPopupWindow != null && mPopupWindow.isShowing()) {
					mPopupWindow.dismiss();
					getFriends();
				}
				break;
			// Chat messages forwarded by message(); a message with no group is saved under its
			// sender, a group message under the group, each through a new MessageDB.
			case 1:
			case 2:
			case 3:
				cn.garvotec.bean.Message msg_Object = (cn.garvotec.bean.Message) msg.obj;
				System.out.println(msg_Object.getCome() + "是否创建了数据流？"
						+ msg_Object.getCome());
				if (msg_Object.getGroup() == null) {
					System.out.println("普通消息");
					// 和聊天对象有关系
					new MessageDB(getApplicationContext()).saveMessage(
							msg_Object.getCome(), msg_Object);
				} else {
					System.out.println("群消息");
					new MessageDB(getApplicationContext()).saveMessage(
							msg_Object.getGroup(), msg_Object);
				}
				break;
			// 显示群组列表
			case 52:
				// The group entry view arrives as msg.obj; its label is set and a tap opens
				// GroupListActivity.
				groupButton = (View) msg.obj;
				((TextView) groupButton.findViewById(R.id.item_name))
						.setText("群聊");
				groupButton.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						Intent enterIntent = new Intent(ContactsActivity.this,
								GroupListActivity.class);
						// Sends the current friend list as the "obj" extra; it is null if case 51
						// has not run yet.
						enterIntent.putExtra("obj", users);
						startActivity(enterIntent);
						AppManager.getAppManager().finishActivity();
					}
				});
				break;
			// 创建联系人listview
			case 5:
				// Keeps the talk-list view and posts 51 to build its adapter and listeners.
				talkListView = (ListView) msg.obj;
				sendEmptyMessage(51);
				break;
			case 4:
				// Loads the recent entries stored under the own "hyid" and binds them to
				// zjListView.
				zjListView = (ListView) msg.obj;
				RancentDB db = new RancentDB(getApplicationContext());
				raList = db.getRancents(utils.getStringValue("hyid"));
				zjAdapter = new ZJAdapter(raList, getApplicationContext(),
						imageLoader);
				zjListView.setAdapter(zjAdapter);
				zjListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {
						// Records the click in RancentDB, reloads the entries for the own id and
						// hands them to zjAdapter, then posts message 8 with a User whose id is
						// taken from the reloaded raList at the tapped position.
						RancentDB d = new RancentDB(getApplicationContext());
						d.click(utils.getStringValue("hyid"), raList
								.get(position).getUserId());
						RancentDB db = new RancentDB(getApplicationContext());
						raList = db.getRancents(utils.getStringValue("hyid"));
						zjAdapter.setZJ(raList);
						System.out.print("这里1");
						Message msg = new Message();
						msg.what = 8;
						User user = new User();
						user.setUserId(raList.get(position).getUserId());
						msg.obj = user;
						handler.sendMessage(msg);
					}
				});
				zjListView
						.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

							@Override
							public boolean onItemLongClick(
									AdapterView<?> parent, View view,
									int position, long id) {
								Bundle bundle = new Bundle();
								bundle.putInt("index", position);
								showDialog(1, bundle);
								return true;
							}
						});
				break;
			// Posted by the version check in onCreate when the server version is newer.
			case 80:
				dialog();

				break;
			default:
				break;
			}
		};
	};
	private ListView talkListView;
	private ListView zjListView;
	private ListView friendsListView;
	private View groupButton;
	private ArrayList<User> users;
	private Contact_ItemAdapter talkAdapter;
	private ArrayList<ZJBean> raList;
	private ZJAdapter zjAdapter;
	private Friends_ItemAdapter friendAdapter;
	private FriendsSure_ItemAdapter friendSureAdapter;
	private SharedUtils friends;
	int talkIndex = -1;
	int zjIndex = -1;

	@Override
	protected Dialog onCreateDialog(int id, Bundle args) {
		// Builds dialog 0 (delete a friend on the server, from the talk list) or dialog 1 (delete
		// a recent entry locally); the position from args is kept in talkIndex or zjIndex because
		// the button listeners run later. Any other id returns null.
		Dialog dialog = null;
		switch (id) {
		case 0:
			talkIndex = args.getInt("index");
			DD myDialog = new DD(this);
			myDialog.setTitle("删除");
			myDialog.setMessage("是否立即删除该好友?");
			myDialog.setPositiveButton("是的", new android.view.View.OnClickListener() {

				@Override
				public void onClick(View v) {
					String userName = utils.getStringValue("hyid");
					String passWord = LoginActivity.passWord;
					RequestParams param = new RequestParams();
					param.put("HengYuCode", userName);
					param.put("pwd", passWord);
					// talkIndex is read at click time; deleteIndex keeps the same position for the
					// success callback.
					param.put("FriendHYCode", users.get(talkIndex).getUserId());
					deleteIndex = talkIndex;
					AsyncHttp.post(Config.DETELE_FRIENDS, param,
							new AsyncHttpResponseHandler() {
								@Override
								public void onStart() {
								}

								@Override
								public void onSuccess(int statusCode,
										String content) {
									try {
										JSONObject json = new JSONObject(
												content);
										// Only status "1" removes the row locally; the server msg
										// is shown either way. Dismissing and removing dialog 0
										// makes the next showDialog(0, ...) call onCreateDialog
										// again with a fresh bundle. If the reply is not valid
										// JSON the dialog stays open.
										if (json.getString("status")
												.equals("1")) {
											users.remove(deleteIndex);
											talkAdapter.setContact(users);
										}
										String msg = json.getString("msg");
										Toast.makeText(getApplicationContext(),
												msg, 200).show();
										dismissDialog(0);
										removeDialog(0);
									} catch (JSONException e) {
										e.printStackTrace();
									}
								}
							}, getApplicationContext());

				}
			});
			myDialog.setNegativeButton("点错了", new android.view.View.OnClickListener() {

				@Override
				public void onClick(View v) {
					dismissDialog(0);
					removeDialog(0);
				}
			});

			dialog = myDialog.show();
			break;
		case 1:
			zjIndex = args.getInt("index");
			DD myDialog1 = new DD(this);
			myDialog1.setTitle("删除");
			myDialog1.setMessage("是否立即删除该好友?");
			myDialog1.setPositiveButton("是的",
					new android.view.View.OnClickListener() {

						@Override
						public void onClick(View v) {
							RancentDB d = new RancentDB(
									getApplicationContext());
							// Local-only delete: removes the entry from RancentDB by user id, then
							// reloads the list for the own id and gives it to zjAdapter.
							d.delete(raList.get(zjIndex).getUserId());
							RancentDB db = new RancentDB(
									getApplicationContext());
							raList = db.getRancents(utils.getStringValue("hyid"));
							zjAdapter.setZJ(raList);
							dismissDialog(1);
							removeDialog(1);
						}
					});
			myDialog1.setNegativeButton("点错了",
					new android.view.View.OnClickListener() {

						@Override
						public void onClick(View v) {
							dismissDialog(1);
							removeDialog(1);
						}
					});

			dialog = myDialog1.show();
			break;

		}
		return dialog;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back resets Config.CURRENT to -1 (onCreate sets 1), starts a new ContactsActivity and
		// calls AppManager's finishAllActivity; returning true skips the default back handling.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			Config.CURRENT = -1;
			Intent intent = new Intent(ContactsActivity.this,
					ContactsActivity.class);
			startActivity(intent);
			AppManager.getAppManager().finishAllActivity();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	private void getFriends() {
		// Posts the credentials, turns each element of "items" into a User, records its id and
		// name in the contacts store, and posts message 7 with the list. The local users list
		// shadows the field. If parsing fails partway, the users read so far are still posted: an
		// error at the third item sends a list of two.
		RequestParams params = new RequestParams();
		params.put("HengYuCode", utils.getStringValue("hyid"));
		params.put("pwd", LoginActivity.passWord);
		AsyncHttp.post(Config.GET_FRIENDS, params,
				new AsyncHttpResponseHandler() {
					@Override
					public void onSuccess(String content) {
						super.onSuccess(content);

						ArrayList<User> users = new ArrayList<User>();
						try {
							JSONObject json = new JSONObject(content);
							JSONArray array = json.getJSONArray("items");
							int len = array.length();
							for (int i = 0; i < len; i++) {
								JSONObject obj = array.getJSONObject(i);
								User user = new User();
								user.setName(obj.getString("username"));
								user.setUserId(obj.getString("FriendHYCode"));
								user.setGender(obj.getString("gender"));
								user.setImg(obj.getString("avatarimageURL"));
								user.setRemark(obj
										.getString("userNameRemark"));
								user.setSing(obj.getString("Signature"));
								users.add(user);
								contacts.setStringValue(user.getUserId(),
										user.getName());
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}

						Message msg = new Message();
						msg.what = 7;
						msg.obj = users;
						handler.sendMessage(msg);
					}
				}, getApplicationContext());
	}

	private void init() {
		// Runs on every onResume: opens the three preference stores, clears contacts_view and adds
		// a new ContactsContent, so the views of the previous resume are dropped. The start tab
		// comes from the "index" extra and defaults to 0; name must already be set, which onCreate
		// does first.
		utils = new SharedUtils(getApplicationContext(),
				"login_notify");
		friends = new SharedUtils(getApplicationContext(),
				"friends_notify");
		contacts = new SharedUtils(getApplicationContext(),
				"contacts_notify");
		contacts_view = (LinearLayout) findViewById(R.id.contacts_view);
		contacts_view.removeAllViews();
		contacts_check = (RadioGroup) findViewById(R.id.contacts_check);
		add_user = (ImageView) findViewById(R.id.add_user);

		int index = 0;
		if (getIntent().hasExtra("index")) {
			index = getIntent().getIntExtra("index", 0);
		}

		add_user.setOnClickListener(click);

		buttons[0] = (RadioButton) findViewById(R.id.contacts_check_0);
		buttons[1] = (RadioButton) findViewById(R.id.contacts_check_1);
		buttons[2] = (RadioButton) findViewById(R.id.contacts_check_2);

		content = new ContactsContent(getApplicationContext(), buttons,
				contacts_check, handler, name, index);
		contacts_view.addView(content);
	}

	void s() {
	}

	private void initPopupWindow() {

		mLayoutInflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
		popView = mLayoutInflater.inflate(R.layout.add_input, null);
		getWindowManager().getDefaultDisplay().getMetrics(dm);

		mPopupWindow = new PopupWindow(popView, LayoutParams.MATCH_PARENT,
				LayoutParams.WRAP_CONTENT); // 这里的两个参数分别是PopupWindow的宽和高

		mPopupWindow.setBackgroundDrawable(getResources().getDrawable(
				R.color.color_bai));

		mPopupWindow.setOutsideTouchable(true); // 设置non-focusable的PopupWindow点击窗口外部时关闭

		mPopupWindow.setAnimationStyle(R.style.spinnerdialog);

		mPopupWindow.update();

		mPopupWindow.setTouchable(true); // 这个有了好像就没什么用了，这个是让overlap的PopupWindow响应touch的

		mPopupWindow.setFocusable(true); // the menu和OK button要响应所以可以获取user focus

		popView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mPopupWindow.dismiss();
			}
		});
		user_id = (EditText) popView.findViewById(R.id.add_input);
		user_sure = (Button) popView.findViewById(R.id.add_btn);
		user_sure.setOnClickListener(click);
	}

	private void showPopupWindow(View parent, int grav) {
		// Shows only when not already showing; the location is read but the popup is placed by
		// gravity alone, with zero offsets.
		if (!mPopupWindow.isShowing()) {
			int[] location = new int[2];
			parent.getLocationOnScreen(location);
			mPopupWindow.showAtLocation(parent, grav, 0, 0);
		}
	}

	private void initPopupWindowGroup() {
		// Builds a 300 by 200 pixel menu with two choices: click1 opens group creation, click2
		// opens add-friend. Each choice dismisses the menu first, because the next init replaces
		// mPopupWindow and the old window would otherwise stay on screen with no reference left to
		// close it.
		mLayoutInflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
		popView = mLayoutInflater.inflate(R.layout.group_pop_select, null);
		getWindowManager().getDefaultDisplay().getMetrics(dm);

		mPopupWindow = new PopupWindow(popView, 300, 200); // 这里的两个参数分别是PopupWindow的宽和高

		mPopupWindow.setBackgroundDrawable(getResources().getDrawable(
				R.color.color_bai));

		mPopupWindow.setOutsideTouchable(true); // 设置non-focusable的PopupWindow点击窗口外部时关闭

		mPopupWindow.setAnimationStyle(R.style.spinnerdialog);

		mPopupWindow.update();

		mPopupWindow.setTouchable(true); // 这个有了好像就没什么用了，这个是让overlap的PopupWindow响应touch的

		mPopupWindow.setFocusable(true); // the menu和OK button要响应所以可以获取user focus

		popView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mPopupWindow.dismiss();
			}
		});
		TextView click1 = (TextView) popView.findViewById(R.id.click1);
		TextView click2 = (TextView) popView.findViewById(R.id.click2);
		click1.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (mPopupWindow != null && mPopupWindow.isShowing()) {
					mPopupWindow.dismiss();
				}
				initPopupWindowGroupList();
				showPopupWindowGroupList(contacts_view, Gravity.CENTER);
			}
		});
		click2.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (mPopupWindow != null && mPopupWindow.isShowing()) {
					mPopupWindow.dismiss();
				}
				initPopupWindow();
				showPopupWindow(add_user, Gravity.BOTTOM);
			}
		});
	}

	private EditText group_name;
	/**
	 * add_user opens the group menu; add_btn sends a friend request only for a non-empty id other
	 * than the own "hyid". Example: entering the own id shows the "请检查输入" toast and sends nothing.
	 */
	private View.OnClickListener click = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.add_user:
				initPopupWindowGroup();
				showPopupWindowGroup(add_user);
				break;
			case R.id.add_btn:
				String id = user_id.getText().toString();
				if (id.length() != 0
						&& !id.equals(utils.getStringValue("hyid"))) {
					RequestParams params = new RequestParams();
					params.put("HengYuCode", utils.getStringValue("hyid"));
					params.put("pwd", LoginActivity.passWord);
					params.put("addHengYuCode", id);

					AsyncHttp.post(Config.ADD_FRIENDS, params,
							new AsyncHttpResponseHandler() {
								@Override
								public void onSuccess(String content) {
									System.out.println("保存" + content);
									try {
										JSONObject json = new JSONObject(
												content);
										Message msgs = new Message();
										msgs.what = 6;
										// The status and message are carried to case 6, which
										// shows the message and refreshes the list.
										msgs.arg1 = json.getInt("status");
										msgs.obj = json.getString("msg");
										handler.sendMessage(msgs);
									} catch (JSONException e) {
										e.printStackTrace();
									}
								}
							}, getApplicationContext());

				} else {
					Toast.makeText(getApplicationContext(), "请检查输入", 200).show();
				}
				break;
			}
		}
	};

	private void showPopupWindowGroup(View parent) {
		// Shows the menu as a dropdown below the given view when it is not already showing.
		if (!mPopupWindow.isShowing()) {
			int[] location = new int[2];
			parent.getLocationOnScreen(location);
			mPopupWindow.showAsDropDown(parent);
		}
	}

	private void initPopupWindowGroupList() {

		mLayoutInflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
		popView = mLayoutInflater.inflate(R.layout.group_list_select, null);
		getWindowManager().getDefaultDisplay().getMetrics(dm);

		mPopupWindow = new PopupWindow(popView, LayoutParams.MATCH_PARENT,
				LayoutParams.MATCH_PARENT); // 这里的两个参数分别是PopupWindow的宽和高

		mPopupWindow.setBackgroundDrawable(getResources().getDrawable(
				R.color.color_bai));

		mPopupWindow.setOutsideTouchable(true); // 设置non-focusable的PopupWindow点击窗口外部时关闭

		mPopupWindow.setAnimationStyle(android.R.style.Animation_Dialog);

		mPopupWindow.update();

		mPopupWindow.setTouchable(true); // 这个有了好像就没什么用了，这个是让overlap的PopupWindow响应touch的

		mPopupWindow.setFocusable(true); // the menu和OK button要响应所以可以获取user focus

		popView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mPopupWindow.dismiss();
			}
		});
		ListView selectView = (ListView) popView
				.findViewById(R.id.person_select);
		group_name = (EditText) popView.findViewById(R.id.group_name);
		System.out.println(users == null);
		if (users != null) {
			for (int i = 0; i < users.size(); i++) {
				users.get(i).setCheck(false);
			}
			Group_ItemAdapter itemAdapter = new Group_ItemAdapter(getApplicationContext(), users,
					imageLoader);
			selectView.setAdapter(itemAdapter);
		}

		TextView sure = (TextView) popView.findViewById(R.id.sure);
		sure.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Creation goes through message 110, which reads the checked users and the group
				// name on the main thread.
				handler.sendEmptyMessage(110);

			}
		});
	}

	private void showPopupWindowGroupList(View parent, int gravity) {
		if (!mPopupWindow.isShowing()) {
			int[] location = new int[2];
			parent.getLocationOnScreen(location);
			mPopupWindow.showAtLocation(parent, gravity, 0, 0);
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Sets Config.CURRENT to 1 and finds name before onResume calls init(). The version check
		// posts 80 only when a version was parsed and is strictly newer. Example: server "1.2.0"
		// against installed "1.1.9" gives compareVersion 1, so the update dialog appears.
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.contacts_layout);
		Config.CURRENT = 1;
		c_version = getAppVersionName(this).trim();
		name = (TextView) findViewById(R.id.name);
		System.out.println("更新" + c_version);
		AsyncHttp.get(strUrl2, new AsyncHttpResponseHandler() {

			@Override
			public void onSuccess(int statusCode, String content) {
				super.onSuccess(statusCode, content);
				xmlparse(content);
				System.out.println("当前:" + c_version + "服务器:" + version);
				if (version != null && compareVersion(version, c_version) > 0) {
					// 更新
					Message message = new Message();
					message.what = 80;
					handler.sendMessage(message);
				}
			}
		});
	}

	@Override
	protected void onStart() {
		super.onStart();
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		System.out.println("onRestart");
	}

	@Override
	protected void onResume() {
		// init() runs on every resume, so the tab content is rebuilt each time the screen returns.
		super.onResume();
		System.out.println("onResume");
		init();
	}

	@Override
	public void message(int what, cn.garvotec.bean.Message msg_Object) {

		// Receives a chat message: reloads the recent list when zjAdapter exists, then forwards
		// the message to the handler with the given what, which cases 1 to 3 save to MessageDB.
		System.out.println("消息");
		if (zjAdapter != null) {
			System.out.println("youma");
			RancentDB db = new RancentDB(getApplicationContext());
			raList = db.getRancents(utils.getStringValue("hyid"));
			zjAdapter.setZJ(raList);
		}
		android.os.Message msg = new android.os.Message();
		msg.what = what;
		msg.obj = msg_Object;
		handler.sendMessage(msg);
	}

	@Override
	public void onNetChange(boolean netStat) {
	}

	@Override
	public void onBind(String method, int errorCode, String content) {
	}

	@Override
	public void onNotify(String title, String content) {
	}

	/**
	 * Built from LoginActivity.URL when the activity is constructed; version, url and updatainfo
	 * stay null until xmlparse fills them.
	 */
	private String strUrl2 = LoginActivity.URL + "apkdown/WXZ/garvotec/version.xml";
	private String version;
	private String url;
	private String updatainfo;
	private String c_version;

	/*
	 * 更新
	 */
	private void dialog() {
		// Shows updatainfo as the message; "更新" starts downLoadApk, "以后再说" just closes the dialog.
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage(updatainfo);
		builder.setTitle("提示:新版本");
		builder.setPositiveButton("更新", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				downLoadApk();
			}
		});
		builder.setNegativeButton("以后再说",
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});
		builder.create().show();
	}

	/**
	 * Returns null when external storage is not mounted; otherwise streams the response into
	 * garvotec.apk at the storage root, replacing any earlier file, and reports the byte count as
	 * progress against getContentLength, which is -1 when the length is unknown. Example: a
	 * 2500-byte file is read as 1024, 1024 and 452 bytes, giving progress 1024, 2048 and 2500.
	 */
	public static File getFileFromServer(String path, ProgressDialog pd)
			throws Exception {
		// 如果相等的话表示当前的sdcard挂载在手机上并且是可用的
		if (Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED)) {
			URL url = new URL(path);
			HttpURLConnection conn = (HttpURLConnection) url.openConnection();
			conn.setConnectTimeout(5000);
			// 获取到文件的大小
			pd.setMax(conn.getContentLength());
			InputStream is = conn.getInputStream();
			File file = new File(Environment.getExternalStorageDirectory(),
					"garvotec.apk");
			FileOutputStream fos = new FileOutputStream(file);
			BufferedInputStream bis = new BufferedInputStream(is);
			byte[] buffer = new byte[1024];
			int len;
			int total = 0;
			while ((len = bis.read(buffer)) != -1) {
				fos.write(buffer, 0, len);
				total += len;
				pd.setProgress(total);

			}
			fos.close();
			bis.close();
			is.close();
			return file;
		} else {
			return null;
		}
	}

	// 解析版本XML，读取version、url、updateInfo节点
	public void xmlparse(String xmlStr) {
		// Takes the text of the first version, url and updateInfo elements. A missing element
		// makes item(0) return null, and the exception is caught, leaving the fields set so far:
		// without updateInfo, version and url are set and updatainfo stays null.
		DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
		DocumentBuilder builder;
		try {
			// 禁止DOCTYPE以防外部实体注入；解析器不支持时改为不展开实体
			try {
				factory.setFeature(
						"http://apache.org/xml/features/disallow-doctype-decl",
						true);
			} catch (ParserConfigurationException e) {
				// When the feature is not supported, entity references are left unexpanded
				// instead.
				factory.setExpandEntityReferences(false);
			}
			builder = factory.newDocumentBuilder();
			Document document = builder
					.parse(new ByteArrayInputStream(xmlStr.getBytes()));
			NodeList nodeList = document.getElementsByTagName("version");
			NodeList nodeList1 = document.getElementsByTagName("url");
			NodeList nodeList2 = document.getElementsByTagName("updateInfo");
			version = nodeList.item(0).getTextContent();
			url = nodeList1.item(0).getTextContent();
			updatainfo = nodeList2.item(0).getTextContent();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/** 按点分开的各段数字比较两个版本名，如 1.10 比 1.9 新 */
	static int compareVersion(String a, String b) {
		// Returns the difference of the first unequal segment, so a positive result means a is
		// newer. Missing trailing segments count as 0, so "2.0" against "2" gives 0. A segment
		// that is not a plain integer makes Integer.parseInt throw NumberFormatException.
		String[] x = a.split("\\."), y = b.split("\\.");
		for (int i = 0; i < Math.max(x.length, y.length); i++) {
			int d = (i < x.length ? Integer.parseInt(x[i].trim()) : 0)
					- (i < y.length ? Integer.parseInt(y[i].trim()) : 0);
			if (d != 0) {
				return d;
			}
		}
		return 0;
	}

	/**
	 * 得到应用程序版本名称
	 */
	public static String getAppVersionName(Context context) {
		// Returns "" when the lookup throws or the name is null or empty; onCreate trims the
		// result before comparing.
		String versionName = "";
		try {
			PackageManager pm = context.getPackageManager();
			PackageInfo pi = pm.getPackageInfo(context.getPackageName(), 0);
			versionName = pi.versionName;
			if (versionName == null || versionName.length() <= 0) {
				versionName = "";
			}
		} catch (Exception e) {
			Log.e("VersionInfo", "Exception", e);
		}
		return versionName;
	}

	/**
	 * Shows a horizontal progress dialog, then downloads on a new thread so the network does not
	 * block the main thread. After the download it waits 3000 ms before installing, and dismisses
	 * the dialog in finally so it also closes when the download fails.
	 */
	protected void downLoadApk() {
		final ProgressDialog pd;    //进度条对话框
		pd = new  ProgressDialog(this);

		pd.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);  //设置水平进度条
		pd.setMessage("正在下载更新");
		pd.show();
		new Thread(){
			@Override
			public void run() {
				try {
					File file = getFileFromServer(url, pd);
					sleep(3000);
					if (file != null) {
						installApk(file);
					}
				} catch (Exception e) {
					e.printStackTrace();
				} finally {
					pd.dismiss(); //结束掉进度条对话框
				}
			}}.start();
	}

	// 安装apk
	protected void installApk(File file) {
		// An ACTION_VIEW intent with a file Uri and the APK MIME type hands the downloaded file to
		// the package installer.
		Intent intent = new Intent();
		// 执行动作
		intent.setAction(Intent.ACTION_VIEW);
		// 执行的数据类型
		intent.setDataAndType(Uri.fromFile(file),
				"application/vnd.android.package-archive");
		startActivity(intent);
	}

}
