/*
 * Serializable value object for one chat message: its type code, sender code, optional group tag,
 * timestamp, text or media content, avatar value, received flag and new flag. The three constants
 * are the type codes the push receiver switches on.
 */
package cn.garvotec.bean;

import java.io.Serializable;

/**
 * 消息javabean
 * 
 */
public class Message implements Serializable {
	/**
	 * Fixed serialization version; changing it makes instances serialized earlier fail to
	 * deserialize.
	 */
	private static final long serialVersionUID = 1L;
	public final static int MESSAGE_TYPE_TEXT = 1;
	public final static int MESSAGE_TYPE_IMG = 2;
	public final static int MESSAGE_TYPE_FILE = 3;
	private String group;
	private int msgType;
	private String come;
	private long time;
	private String message;
	private String head_ico;
	/**
	 * Defaults to true, so a message built with the no-arg constructor counts as received until
	 * set otherwise.
	 */
	private boolean is_receiver = true; 
	private int is_new;

	public Message() {
	}

	/**
	 * Leaves group null; callers that need a group tag set it afterwards with setGroup.
	 */
	public Message( int msgType, String come, long time,
			String message,String head_ico,boolean is_receiver,int is_new) {
		this.msgType = msgType;
		this.come = come;
		this.time = time;
		this.message = message;
		this.head_ico=head_ico;
		this.is_receiver=is_receiver;
		this.is_new=is_new;
	}

	public String getGroup() {
		return group;
	}

	public void setGroup(String group) {
		this.group = group;
	}

	public int getMsgType() {
		return msgType;
	}

	public void setMsgType(int msgType) {
		this.msgType = msgType;
	}

	public String getCome() {
		return come;
	}

	public void setCome(String come) {
		this.come = come;
	}

	public long getTime() {
		return time;
	}

	public void setTime(long time) {
		this.time = time;
	}

	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	public String getHead_ico() {
		return head_ico;
	}

	public void setHead_ico(String head_ico) {
		this.head_ico = head_ico;
	}

	public boolean isIs_receiver() {
		return is_receiver;
	}

	public void setIs_receiver(boolean is_receiver) {
		this.is_receiver = is_receiver;
	}

	public int getIs_new() {
		return is_new;
	}

	public void setIs_new(int is_new) {
		this.is_new = is_new;
	}

	
}
