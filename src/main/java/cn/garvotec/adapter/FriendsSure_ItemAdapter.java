/*
 * Shows friend requests, one row per user code from the list, using the contacts_item_sure layout.
 * Two SharedUtils stores, both keyed by the code, feed each row: "friends_name" gives the
 * displayed name and "friends_notify" gives the request state. Pressing agree hands the code to
 * the owner's Handler as message 22. Each bind also asks the server for the avatar URL and draws
 * the reply through the ImageLoader.
 */
package cn.garvotec.adapter;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.garvotec.R;
import cn.garvotec.activity.LoginActivity;
import cn.garvotec.http.AsyncHttp;
import cn.garvotec.utils.SharedUtils;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class FriendsSure_ItemAdapter extends BaseAdapter {
	private Context context;
	private ArrayList<String> users;
	private Handler handler;
	private ImageLoader imageLoader;
	/**
	 * utils reads the request state per code; friend reads the display name per code.
	 */
	private SharedUtils utils,friend;
	

    /**
     * Both SharedUtils stores are opened once here, so every getView reuses them.
     */
    public FriendsSure_ItemAdapter(Context context, ArrayList<String> users,Handler handler, ImageLoader imageLoader){
		this.context = context;
		this.users = users;
		this.handler=handler;
		this.imageLoader=imageLoader;
		utils = new SharedUtils(context, "friends_notify");
		friend=new SharedUtils(context, "friends_name");
	}
	 
	
	public int getCount() {
		return users.size();
	}
	
	public void setContact(ArrayList<String> users){
		this.users=users;
		notifyDataSetChanged();
	}
	
	/**
	 * Returns the position itself, not the code string; callers must index the list for the
	 * element.
	 */
	public Object getItem(int position) {
		return position;
	}
	
	
	public long getItemId(int position) {
		return position;
	}
	
	public View getView(final int position, View convertView, ViewGroup viewGroup) {

		ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = LinearLayout.inflate(context, R.layout.contacts_item_sure, null);
			holder.name = ((TextView) convertView.findViewById(R.id.item_name));
			holder.sure = (Button) convertView.findViewById(R.id.sure);
			holder.item_img=(ImageView) convertView.findViewById(R.id.item_img);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// An accepted request only gets the passed label, and its button no listener. Other codes
		// get an agree button bound to this position.
		if(utils.getStringValue(users.get(position)).equals("1")){
			holder.sure.setText("已通过");
			holder.sure.setOnClickListener(null);
		}
		else{
		holder.sure.setText("同意");
		holder.sure.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// A new Message per click carries the code of this row's position; the handler
				// tells it apart from other messages by what = 22.
				Message msg=new Message();
				msg.what=22;
				msg.obj=users.get(position);
				handler.sendMessage(msg);
			}
		});
		}
		
		
		final ViewHolder holder1=holder;
		final String code=users.get(position);
		// The tag set here is what onSuccess compares against; a later bind of this recycled view
		// overwrites it with the new code.
		holder.item_img.setTag(code);
		// The avatar URL is asked from the server on every bind, keyed by the code. The reply is
		// dropped once the row has been bound to another code.
		AsyncHttp.get(LoginActivity.URL
				+ "BaiduPushSys/BaiduPushApp.ashx?act=GetOneUserAvatarImage&HengYuCode="
				+ users.get(position), new AsyncHttpResponseHandler(){
					@Override
					public void onSuccess(int statusCode, String content) {
						super.onSuccess(statusCode, content);
						if(!code.equals(holder1.item_img.getTag()))
							return;
						try {
							JSONObject object=new JSONObject(content);
							// A full URL is used directly, and a relative one gets the server base
							// URL in front, so "u/1.png" becomes LoginActivity.URL followed by
							// "u/1.png".
							if(object.getString("avatarimageURL").contains(LoginActivity.URL))
								imageLoader.displayImage(object.getString("avatarimageURL"), holder1.item_img);
							else{
							imageLoader.displayImage(LoginActivity.URL+object.getString("avatarimageURL"), holder1.item_img);}
						} catch (JSONException e) {
							e.printStackTrace();
						}
						
					}	
		});
		// The name comes from the friends_name store under the same code.
		holder.name.setText(friend.getStringValue(users.get(position)));
		
		return convertView;
	}	
	
	public class ViewHolder {
		private TextView name;
		private Button sure;
		private ImageView item_img;
	}
	
}
