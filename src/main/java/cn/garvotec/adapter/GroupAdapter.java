/*
 * List adapter that shows each Group's name in a one-line row, reusing a recycled row when it is
 * given one.
 */
package cn.garvotec.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.garvotec.bean.Group;

import java.util.ArrayList;

/**
 * 群组列表，每行一个群名称
 */
public class GroupAdapter extends BaseAdapter {
	private Context context;
	private ArrayList<Group> groups;

	public GroupAdapter(Context context, ArrayList<Group> groups) {
		this.context = context;
		this.groups = groups;
	}

	public int getCount() {
		return groups.size();
	}

	/**
	 * Replaces the list and redraws it; the caller's list is held, not copied.
	 */
	public void setContact(ArrayList<Group> groups) {
		this.groups = groups;
		notifyDataSetChanged();
	}

	public Object getItem(int position) {
		return position;
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View convertView, ViewGroup viewGroup) {
		if (convertView == null) {
			// Rows come from the platform's simple_list_item_1, whose root is a TextView, so the
			// row is cast and filled directly.
			convertView = LinearLayout.inflate(context,
					android.R.layout.simple_list_item_1, null);
		}
		((TextView) convertView).setText(groups.get(position).getName());
		return convertView;
	}
}
