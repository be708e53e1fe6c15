/*
 * Holder for one recent-chat entry: the chat id and name, the last message text, its time in
 * milliseconds, the own account id (my) and an icon string; the chat screen's send fills all but
 * the icon.
 */
package cn.garvotec.bean;

public class ZJBean {
	private String userId;
	private String name;
	private String msg;
	private long time;
	private String my;
	private String icon;

	public String getUserId() {
		return userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getMsg() {
		return msg;
	}

	public void setMsg(String msg) {
		this.msg = msg;
	}

	public long getTime() {
		return time;
	}

	public void setTime(long time) {
		this.time = time;
	}

	public String getMy() {
		return my;
	}

	public void setMy(String my) {
		this.my = my;
	}

	public String getIcon() {
		return icon;
	}

	public void setIcon(String icon) {
		this.icon = icon;
	}
}
