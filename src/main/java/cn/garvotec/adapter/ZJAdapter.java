/*
 * Turns a list of ZJBean recent-chat entries into rows of a list view. For each row, getView shows
 * the message text and a formatted time, and takes the display name from the "contacts_notify"
 * shared store by the entry's user id. It then sends an asynchronous request for that user's
 * avatar URL and loads the image into the row when the response comes back. setZJ swaps in a new
 * list and redraws; the small icon view is hidden when the entry's icon flag is "1".
 */
package cn.garvotec.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.garvotec.R;
import cn.garvotec.activity.LoginActivity;
import cn.garvotec.bean.ZJBean;
import cn.garvotec.http.AsyncHttp;
import cn.garvotec.utils.SharedUtils;
import cn.garvotec.utils.TimeUtil;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 最近聊天的适配器
 * 
 * 
 */
public class ZJAdapter extends BaseAdapter {
	private Context context;
	private ArrayList<ZJBean> list;
	private com.nostra13.universalimageloader.core.ImageLoader imageLoader;
	/**
	 * Shared store named contacts_notify; getView looks up each row's display name in it, keyed by
	 * user id.
	 */
	private SharedUtils contacts;

	/**
	 * The list is kept by reference, so later edits to it appear once notifyDataSetChanged runs.
	 */
	public ZJAdapter(ArrayList<ZJBean> list, Context context,
			ImageLoader imageLoader) {
		this.context = context;
		this.list = list;
		this.imageLoader = imageLoader;
		contacts = new SharedUtils(context, "contacts_notify");
	}

	@Override
	public int getCount() {
		// A null list makes this throw; an empty list gives zero rows.
		return list.size();
	}

	/**
	 * Replaces the backing list, then notifyDataSetChanged makes the list view ask again for its
	 * count and rows.
	 */
	public void setZJ(ArrayList<ZJBean> list) {
		this.list = list;
		this.notifyDataSetChanged();
	}

	@Override
	public Object getItem(int arg0) {
		// Returns the position itself rather than the bean; callers that need the bean must index
		// the list.
		return arg0;
	}

	@Override
	public long getItemId(int arg0) {
		return arg0;
	}

	@Override
	public View getView(final int position, View view, ViewGroup viewgroup) {
		ViewHolder holder = null;
		// per-position tag key derived from a resource id base
		if (view != null && view.getTag(R.drawable.ic_launcher + position) != null) {
			holder = (ViewHolder) view.getTag(R.drawable.ic_launcher + position);
		} else {
			// Inflates a fresh zj_item row and looks up its child views once, keeping them in the
			// holder, which is set as the view's plain tag.
			holder = new ViewHolder();
			view = LinearLayout.inflate(context, R.layout.zj_item, null);
			holder.item_name = (TextView) view.findViewById(R.id.item_name);
			holder.item_msg = (TextView) view.findViewById(R.id.item_msg);
			holder.item_time = (TextView) view.findViewById(R.id.item_time);
			holder.item_image = (ImageView) view.findViewById(R.id.zj_image);
			holder.icon = view.findViewById(R.id.icon);
			view.setTag(holder);
		}
		
		holder.item_msg.setText(list.get(position).getMsg());
		// The name shown is whatever contacts_notify holds for the user id, not the bean's own
		// name field.
		String contact=contacts.getStringValue(list.get(position).getUserId());
		holder.item_name.setText(contact);
		holder.item_time.setText(TimeUtil.getChatTime(list.get(position).getTime()));
		// The anonymous response handler can only capture a final variable, so the holder is
		// copied into one.
		final ViewHolder holder1=holder;
		AsyncHttp.get(LoginActivity.URL
				+ "BaiduPushSys/BaiduPushApp.ashx?act=GetOneUserAvatarImage&HengYuCode="
				+ list.get(position).getUserId(),
				new AsyncHttpResponseHandler() {
					@Override
					public void onSuccess(int arg0, String arg1) {
						super.onSuccess(arg0, arg1);
						JSONObject object;
						try {
							object = new JSONObject(arg1);
							// An avatar URL that already contains the base URL is used as is;
							// otherwise it is treated as relative and the base URL is put in
							// front, e.g. a returned "img/a.png" becomes base URL + "img/a.png".
							if(object.getString("avatarimageURL").contains(LoginActivity.URL)){
								imageLoader.displayImage(object
										.getString("avatarimageURL"),holder1.item_image);
							}else{
							imageLoader.displayImage(LoginActivity.URL + object
									.getString("avatarimageURL"), holder1.item_image);
							}
						} catch (JSONException e) {
							// A malformed response is only printed; the image view keeps whatever
							// it showed before.
							e.printStackTrace();
						}
					}
		});
		// Flag "1" hides the marker but keeps its space (INVISIBLE, not GONE); any other value
		// shows it, and a null flag throws here.
		if(list.get(position).getIcon().equals("1")){
			holder.icon.setVisibility(View.INVISIBLE);
		}else{
			holder.icon.setVisibility(View.VISIBLE);
		}
		return view;
	}

	/**
	 * Caches the child views of one inflated row so that findViewById runs once per inflate.
	 */
	public class ViewHolder {
		private ImageView item_image;
		private TextView item_name;
		private TextView item_msg;
		private TextView item_time;
		private View icon;
	}

}
