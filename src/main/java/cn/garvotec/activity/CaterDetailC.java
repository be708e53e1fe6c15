/*
 * Stacks a header row inflated from contacts_item above a styled ListView and sends both to the
 * supplied Handler, the header as message 52 and the list as message 5, so the handler's owner can
 * wire them up; the handler must be non-null.
 */
package cn.garvotec.activity;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;

import cn.garvotec.R;

public class CaterDetailC extends LinearLayout{
	
	private Handler handler;

	public CaterDetailC(Context context, Handler handler) {
		super(context);
		this.handler = handler;
		initLayout(context);
	}
	
	
	private void initLayout(Context context){
		setOrientation(VERTICAL);
		View lin = inflate(context, R.layout.contacts_item, null);
		addView(lin);
		
		// The two messages go into the handler's queue in this order, so 52 is processed before 5.
		// Both views are added before either is handled on this thread.
		Message msg1 = new Message();
		msg1.what = 52;
		msg1.obj = lin;
		handler.sendMessage(msg1);
		
		//分类item
		ListView contacts_listView = new ListView(context);
		contacts_listView.setBackgroundResource(R.color.semi_transparent_w);
		contacts_listView.setCacheColorHint(context.getResources().getColor(R.color.semi_transparent_w));
		contacts_listView.setDivider(context.getResources().getDrawable(R.drawable.little_horizontal));
		contacts_listView.setDividerHeight(1);
		Message msg = new Message();
		msg.what = 5;
		msg.obj = contacts_listView;
		handler.sendMessage(msg);
		addView(contacts_listView);
	}

}
