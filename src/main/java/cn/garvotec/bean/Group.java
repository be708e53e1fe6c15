/*
 * Plain holder for a group's id, name and tag; the id can be set but has no getter.
 */
package cn.garvotec.bean;

public class Group {
	private String id;
	private String name;
	private String tag;

	public void setId(String id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getTag() {
		return tag;
	}

	public void setTag(String tag) {
		this.tag = tag;
	}
}
