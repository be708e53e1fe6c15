/*
 * Lists friends by their user code, with the code itself as the row's text and an avatar fetched
 * from the server. Each getView starts an HTTP request for that code's avatar URL and passes the
 * result to the ImageLoader, guarded by a tag so a recycled row is not given an older reply.
 * Tapping a row sends the code to the owner's Handler as message 22. setContact swaps the list and
 * redraws.
 */
package cn.garvotec.adapter;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.garvotec.R;
import cn.garvotec.activity.LoginActivity;
import cn.garvotec.http.AsyncHttp;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class Friends_ItemAdapter extends BaseAdapter {
	private Context context;
	private ArrayList<String> users;
	private Handler handler;
	private ImageLoader imageLoader;

    public Friends_ItemAdapter(Context context, ArrayList<String> users,Handler handler, ImageLoader imageLoader) {
		this.context = context;
		this.users = users;
		this.handler=handler;
		this.imageLoader=imageLoader;
	}
	 
	
	public int getCount() {
		return users.size();
	}
	
	public void setContact(ArrayList<String> users){
		this.users=users;
		notifyDataSetChanged();
	}
	
	/**
	 * Returns the position itself, not the code string.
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
			convertView = LinearLayout.inflate(context, R.layout.contacts_item, null);
			holder.name = ((TextView) convertView.findViewById(R.id.item_name));
			holder.imageView=(ImageView) convertView.findViewById(R.id.item_img);
			convertView.setTag(holder);
		} else {
            holder = (ViewHolder) convertView.getTag();
		}
		
		// Prints the avatar request URL to standard output; the request below builds the same
		// string.
		System.out.println(LoginActivity.URL+"BaiduPushSys/BaiduPushApp.ashx?act=GetOneUserAvatarImage&HengYuCode="+users.get(position));
		
		final ViewHolder holder1=holder;
		final String code=users.get(position);
		// The code stored as tag is what onSuccess compares; rebinding the view replaces it.
		holder.imageView.setTag(code);
		// The request is keyed by the code at this position. The reply updates the holder captured
		// in holder1, unless the row has since been bound to another code.
		AsyncHttp.get(LoginActivity.URL
				+ "BaiduPushSys/BaiduPushApp.ashx?act=GetOneUserAvatarImage&HengYuCode="
				+ users.get(position), new AsyncHttpResponseHandler(){
					@Override
					public void onSuccess(int statusCode, String content) {
						super.onSuccess(statusCode, content);
						if(!code.equals(holder1.imageView.getTag()))
							return;
						try {
							JSONObject object=new JSONObject(content);
							// A full URL is used directly, and a relative reply such as
							// "img/x.png" becomes LoginActivity.URL followed by "img/x.png".
							if(object.getString("avatarimageURL").contains(LoginActivity.URL))
							    imageLoader.displayImage(object.getString("avatarimageURL"), holder1.imageView);
							else{
								imageLoader.displayImage(LoginActivity.URL+object.getString("avatarimageURL"), holder1.imageView);}
						} catch (JSONException e) {
							e.printStackTrace();
						}
						
					}	
		});

		holder.name.setText(users.get(position));
		
		// The listener is replaced on every bind, so a recycled row reports the code at its
		// current position, not the one it was created for.
		convertView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Message msg=new Message();
				msg.what=22;
				msg.obj=users.get(position);
				handler.sendMessage(msg);
			}
		});
		return convertView;
	}	
	
	public class ViewHolder {
		private TextView name;
		private ImageView imageView;
	}
	
}
