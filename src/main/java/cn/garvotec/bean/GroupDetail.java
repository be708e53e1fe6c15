/*
 * Plain holder for a group's code, name, tag name and URL; the tag name can only be written, with
 * no getter.
 */
package cn.garvotec.bean;

public class GroupDetail {
	private String code;
	private String name;
	private String tagName;
	private String url;

	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.code = code;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setTagName(String tagName) {
		this.tagName = tagName;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}
}
