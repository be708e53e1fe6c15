/*
 * Builds a one-page view holding a single styled ListView and gives that list to the supplied
 * Handler as message 9, leaving the handler's owner to fill it; the handler must be non-null when
 * the constructor runs.
 */
package cn.garvotec.activity;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.widget.LinearLayout;
import android.widget.ListView;

import cn.garvotec.R;

public class CaterDetailD extends LinearLayout{
	
	private Handler handler;

	public CaterDetailD(Context context, Handler handler) {
		super(context);
		this.handler = handler;
		initLayout(context);
	}
	
	
	private void initLayout(Context context){
		
		//分类item
		ListView user_caterlog = new ListView(context);
		user_caterlog.setBackgroundResource(R.color.semi_transparent_w);
		user_caterlog.setCacheColorHint(context.getResources().getColor(R.color.semi_transparent_w));
		user_caterlog.setDivider(context.getResources().getDrawable(R.drawable.little_horizontal));
		user_caterlog.setDividerHeight(1);
		// sendMessage only queues the message, so the list has already been added here by the time
		// a handler on this thread processes it.
		Message msg = new Message();
		msg.what = 9;
		msg.obj = user_caterlog;
		handler.sendMessage(msg);
		addView(user_caterlog);
	}

}
