/*
 * Binds GroupDetail items to rows of the group_detail_item layout, showing each one's name and
 * icon image. Views are recycled through a ViewHolder stored as the row's tag, and setContact
 * replaces the list and redraws.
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
import cn.garvotec.bean.GroupDetail;

import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

public class GroupDetail_ItemAdapter extends BaseAdapter {
	private Context context;
	private ArrayList<GroupDetail> users;
	private ImageLoader imageLoader;

	/**
	 * 构造函数
	 */
	public GroupDetail_ItemAdapter(Context context, ArrayList<GroupDetail> users,ImageLoader imageLoader) {
		this.context = context;
		this.users = users;
		this.imageLoader=imageLoader;
	}
	 
	
	public int getCount() {
		return users.size();
	}
	
	public void setContact(ArrayList<GroupDetail> users){
		this.users=users;
		notifyDataSetChanged();
	}
	
	/**
	 * Returns the position itself, not the GroupDetail; callers must index the list for the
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
		// A fresh row is inflated only when no view is offered for reuse; otherwise the holder
		// saved in its tag gives the child views without another lookup.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = LinearLayout.inflate(context, R.layout.group_detail_item, null);
			holder.group_item_name = ((TextView) convertView.findViewById(R.id.group_item_name));
			holder.group_item_ico=(ImageView) convertView.findViewById(R.id.group_item_ico);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		holder.group_item_name.setText(users.get(position).getName());
		// A URL already containing the server base is used as is; a relative one such as
		// "group/1.png" becomes LoginActivity.URL followed by "group/1.png".
		if(users.get(position).getUrl().contains(LoginActivity.URL))
		imageLoader.displayImage(users.get(position).getUrl(), holder.group_item_ico);
		else imageLoader.displayImage(LoginActivity.URL+users.get(position).getUrl(), holder.group_item_ico);
		
		return convertView;
	}
	
	public class ViewHolder {
		private TextView group_item_name;
		private ImageView group_item_ico;
	}
	
}
