/*
 * Serializable holder for a contact or group, passed between screens as an intent extra; the chat
 * screen uses the id as a friend's account or a group's tag and treats a null name as the group
 * case.
 */
package cn.garvotec.bean;

import java.io.Serializable;

public class User implements Serializable {
	/**
	 * Fixed, so the serialized form always carries the same version id.
	 */
	private static final long serialVersionUID = 1L;
	private String name;
	private String userId;
	private String gender;
	private String img;
	private String remark;
	private String sing;
	private boolean check;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getUserId() {
		return userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public String getGender() {
		return gender;
	}

	public void setGender(String gender) {
		this.gender = gender;
	}

	public String getImg() {
		return img;
	}

	public void setImg(String img) {
		this.img = img;
	}

	public String getRemark() {
		return remark;
	}

	public void setRemark(String remark) {
		this.remark = remark;
	}

	public String getSing() {
		return sing;
	}

	public void setSing(String sing) {
		this.sing = sing;
	}

	public boolean isCheck() {
		return check;
	}

	public void setCheck(boolean check) {
		this.check = check;
	}
}
