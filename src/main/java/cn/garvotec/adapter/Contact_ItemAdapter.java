/*
 * Binds a list of User objects to rows of the contacts_item layout, each showing the user's name
 * and avatar. getView reads the list by position. setContact swaps the whole list and asks the
 * attached view to redraw, so later getCount and getView calls see the new list. Avatars are drawn
 * through the ImageLoader passed in.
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
import cn.garvotec.bean.User;

import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

public class Contact_ItemAdapter extends BaseAdapter {
	private Context context;
	private ArrayList<User> users;
	private ImageLoader imageLoader;

	/**
	 * 构造函数
	 */
	public Contact_ItemAdapter(Context context, ArrayList<User> users,ImageLoader imageLoader) {
		this.context = context;
		this.users = users;
		this.imageLoader=imageLoader;
	}
	 
	
	public int getCount() {
		return users.size();
	}
	
	/**
	 * Stores the given list itself rather than a copy, so later changes made to it by the caller
	 * show on the next redraw.
	 */
	public void setContact(ArrayList<User> users){
		this.users=users;
		notifyDataSetChanged();
	}
	
	/**
	 * Returns the position itself, not the User; callers that want the element must index the
	 * list.
	 */
	public Object getItem(int position) {
		return position;
	}
	
	
	public long getItemId(int position) {
		return position;
	}
	
	public View getView(final int position, View convertView, ViewGroup viewGroup) {

		
		ViewHolder holder;
		if (convertView == null || convertView.getTag(R.drawable.ic_launcher+position)==null) {
			holder = new ViewHolder();
			convertView = LinearLayout.inflate(context, R.layout.contacts_item, null);
			holder.name = ((TextView) convertView.findViewById(R.id.item_name));
			holder.item_img=(ImageView) convertView.findViewById(R.id.item_img);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag(R.drawable.ic_launcher+position);
		}
		holder.name.setText(users.get(position).getName());
		
		
		
		
		
		System.out.println(LoginActivity.URL+users.get(position).getImg());
		// A path that already contains the server base URL is used as is; any other is taken as
		// relative and prefixed, so "a.jpg" becomes LoginActivity.URL followed by "a.jpg".
		if(!users.get(position).getImg().contains(LoginActivity.URL)){
		imageLoader.displayImage(LoginActivity.URL+users.get(position).getImg(), holder.item_img);}
		else imageLoader.displayImage(users.get(position).getImg(), holder.item_img);
		
		return convertView;
	}
	
	public class ViewHolder {
		private TextView name;
		private ImageView item_img;
	}
	
}
