/*
 * Renders a chat conversation from a list of Message beans, inflating a left layout for received
 * messages and a right one for sent ones. Each bind fetches the sender's avatar URL by their code
 * and fills the row by message type: text, image or a voice tip. In group chats the sender's name
 * comes from the "contacts_notify" store. Tapping a voice tip sends the owner's Handler either -3
 * with a local path or -2 with the remote URL. upDateMsg appends, setMessage replaces and
 * removeHeadMsg trims the oldest entries.
 */
package cn.garvotec.adapter;

import android.content.Context;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.garvotec.R;
import cn.garvotec.activity.LoginActivity;
import cn.garvotec.bean.Message;
import cn.garvotec.http.AsyncHttp;
import cn.garvotec.utils.Config;
import cn.garvotec.utils.NetUtil;
import cn.garvotec.utils.SharedUtils;
import cn.garvotec.utils.TimeUtil;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class MessageAdapter extends BaseAdapter {
	private Context context;
	private List<Message> list_Messages;
	private ImageLoader imageLoader;
	private Handler handler;
	private String hyid;
	/**
	 * Fixed at construction; decides for every row whether the sender name line is shown.
	 */
	private boolean isGroup;
	private SharedUtils utils=null;

	public MessageAdapter(Context context, List<Message> list_Messages,ImageLoader imageLoader,Handler handler,String hyid,boolean isGroup) {
		this.context = context;
		this.list_Messages = list_Messages;
		this.imageLoader=imageLoader;
		this.handler=handler;
		this.hyid=hyid;
		this.isGroup=isGroup;
		utils=new SharedUtils(context, "contacts_notify");
	}
	
	/**
	 * Drops the ten oldest messages only when more than twenty are held. With 21 the test is 11 >
	 * 10 and the list drops to 11; with 20 or fewer nothing changes, and no redraw is requested.
	 */
	public void removeHeadMsg(){
		if(list_Messages.size()-10>10){
			for(int i=0;i<10;i++)
		list_Messages.remove(0);
		notifyDataSetChanged();}
	}
	
	public void setMessage(List<Message> list_Messages){
		this.list_Messages=list_Messages;
		notifyDataSetChanged();
	}
	
	/**
	 * Appends to the list currently held, which is the caller's own object, then redraws.
	 */
	public void upDateMsg(Message msg){
		this.list_Messages.add(msg);
		notifyDataSetChanged();
	}
	
	public int getCount() {
		return list_Messages.size();
	}

	/**
	 * Unlike the other adapters, returns the Message itself.
	 */
	public Object getItem(int position) {
		return list_Messages.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	
	@Override
	public View getView(final int index, View view, ViewGroup viewGroup) {
		Message message = list_Messages.get(index);
		boolean isReceived = message.isIs_receiver();
		int msg_Type = message.getMsgType();
		ViewHolder holder;
		if (view == null || view.getTag(R.drawable.ic_launcher+index)==null) {
			holder = new ViewHolder();
			if (isReceived) {
				view = LinearLayout.inflate(context,R.layout.chat_item_left, null);
			} else {
				view = LinearLayout.inflate(context,R.layout.chat_item_right, null);
			}
			holder.group_name=(TextView) view.findViewById(R.id.group_name);
			holder.icon = (ImageView) view.findViewById(R.id.icon);
			holder.message_time = (TextView) view.findViewById(R.id.message_time);
			holder.imageView = (ImageView) view.findViewById(R.id.message_img);
			holder.message_Text = (TextView) view.findViewById(R.id.message);
			holder.voice_tip = (ImageView) view.findViewById(R.id.voice_tip);
			view.setTag(R.drawable.ic_launcher+index);
		} else {
			holder = (ViewHolder) view.getTag(R.drawable.ic_launcher+index);
		}

		final ViewHolder holder1=holder;
		// The avatar request is keyed by the sender code from getCome; the reply draws into the
		// icon of the holder captured here.
		AsyncHttp.get(LoginActivity.URL
				+ "BaiduPushSys/BaiduPushApp.ashx?act=GetOneUserAvatarImage&HengYuCode="
				+ list_Messages.get(index).getCome(), new AsyncHttpResponseHandler(){
					@Override
					public void onSuccess(int statusCode, String content) {
						super.onSuccess(statusCode, content);
						try {
							JSONObject object=new JSONObject(content);
							// A full avatar URL is used directly; a relative one gets the server
							// base URL in front.
							if(object.getString("avatarimageURL").contains(LoginActivity.URL))
							    imageLoader.displayImage(object.getString("avatarimageURL"), holder1.icon);
							else{
								imageLoader.displayImage(LoginActivity.URL+object.getString("avatarimageURL"), holder1.icon);}
						} catch (JSONException e) {
							e.printStackTrace();
						}
						
					}	
		});
		// Each case sets the visibility of all three content views, since a reused row may carry
		// another type's settings. A type matching no case leaves them as they were. A file
		// message shows only the voice tip, and its URL stays in getMessage for the click handler.
		switch (msg_Type) {
		case Message.MESSAGE_TYPE_TEXT:
			holder.imageView.setVisibility(View.GONE);
			holder.message_Text.setVisibility(View.VISIBLE);
            holder.voice_tip.setVisibility(View.GONE);
            holder.message_Text.setText(list_Messages.get(index).getMessage());
			break;
		case Message.MESSAGE_TYPE_IMG:
			holder.imageView.setVisibility(View.VISIBLE);
			holder.message_Text.setVisibility(View.GONE);
            holder.voice_tip.setVisibility(View.GONE);
            imageLoader.displayImage(list_Messages.get(index).getMessage(), holder.imageView);
			break;
		case Message.MESSAGE_TYPE_FILE:
			holder.imageView.setVisibility(View.GONE);
			holder.message_Text.setVisibility(View.GONE);
            holder.voice_tip.setVisibility(View.VISIBLE);
			break;
		}

		holder.message_time.setText(TimeUtil.getChatTime(list_Messages.get(index).getTime()));

		if(isGroup){
			holder.group_name.setVisibility(View.VISIBLE);
			// The sender name is looked up in contacts_notify by the sender code.
			holder.group_name.setText(utils.getStringValue(list_Messages.get(index).getCome()));
		}
		else{
			holder.group_name.setVisibility(View.GONE);
		}
		
		// The listener is rebound on every bind, so a click reads the message at this row's
		// current index.
		holder.voice_tip.setOnClickListener(new View.OnClickListener(){
			public void onClick(View v) {
				String url=list_Messages.get(index).getMessage();
				// The local name is the decimal hashCode of the name NetUtil derives from the URL,
				// so one URL maps to one file in Config.downloadFile. A negative hash gives a name
				// starting with a minus sign.
				String voiceName=String.valueOf(NetUtil.convertUrlToFileName(url).hashCode());
				File file = new File(Config.downloadFile+voiceName);
				File voiceFile=new File(Config.downloadFile);
				// Ensures the download directory exists before the file is checked.
				if(!voiceFile.exists()){
					voiceFile.mkdirs();
				}
				// -3 carries the full local path when the file is already on disk; -2 carries the
				// remote URL when no local copy is found.
				if(file.exists()){
					android.os.Message msg=new android.os.Message();
		 			msg.what=-3;
		 			msg.obj = Config.downloadFile+voiceName;
		 			handler.sendMessage(msg);
				}else{
					android.os.Message msg = new android.os.Message();
					msg.what = -2;
					msg.obj = url;
					handler.sendMessage(msg);
				}
			}});
		return view;
	}

	public class ViewHolder {
		private TextView group_name;
		private TextView message_time;
		private TextView message_Text;
		private ImageView icon;
		private ImageView imageView;
		private ImageView voice_tip;
	}
 
}
