/*
 * Shows a checkable list of User objects, each row with a name, avatar and CheckBox from the
 * group_item layout. The check state lives in each User: getView copies isCheck into the box, and
 * the box's listener writes changes back with setCheck. The owner can therefore read the selection
 * from the same list it passed in. setContact swaps the list and redraws.
 */
package cn.garvotec.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.garvotec.R;
import cn.garvotec.activity.LoginActivity;
import cn.garvotec.bean.User;

import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

public class Group_ItemAdapter extends BaseAdapter {
	private Context context;
	private ArrayList<User> users;

	private ImageLoader imageLoader;

	/**
	 * 构造函数
	 */
	public Group_ItemAdapter(Context context, ArrayList<User> users,ImageLoader imageLoader) {
		this.context = context;
		this.users = users;
		this.imageLoader=imageLoader;
	}
	 
	
	public int getCount() {
		return users.size();
	}
	
	public void setContact(ArrayList<User> users){
		this.users=users;
		notifyDataSetChanged();
	}
	
	public Object getItem(int position) {
		return position;
	}
	
	
	public long getItemId(int position) {
		return position;
	}
	
	public View getView(final int position, View convertView, ViewGroup viewGroup) {

		// Logs the list size and the avatar path of each bound row to standard output.
		System.out.println(users.size()+"頭像"+users.get(position).getImg());
		ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = LinearLayout.inflate(context, R.layout.group_item, null);
			holder.name = ((TextView) convertView.findViewById(R.id.item_name));
			holder.select = (CheckBox) convertView.findViewById(R.id.select);
			holder.item_img=(ImageView) convertView.findViewById(R.id.item_img);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// a recycled row still carries the listener of its previous position
		holder.select.setOnCheckedChangeListener(null);
		// Clearing first matters because setChecked fires any attached listener; with the old one
		// still set, restoring this row's state would overwrite the flag of the user the row
		// showed before.
		if(users.get(position).isCheck()){
			holder.select.setChecked(true);
		}else{
			holder.select.setChecked(false);
		}
		// A path already containing the server base URL is used directly; any other is prefixed
		// with LoginActivity.URL.
		if(users.get(position).getImg().contains(LoginActivity.URL))
		{
			imageLoader.displayImage(users.get(position).getImg(), holder.item_img);
		}
		else{
		imageLoader.displayImage(LoginActivity.URL+users.get(position).getImg(), holder.item_img);}
		holder.name.setText(users.get(position).getName());
		// Attached after setChecked, so only user taps, not the restore above, reach setCheck for
		// this position.
		holder.select.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				users.get(position).setCheck(isChecked);
			}
		});
		return convertView;
	}	
	
	public class ViewHolder {
		private TextView name;
		private CheckBox select;
		private ImageView item_img;
	}
	
}
