/*
 * Plain value holder for one row of the friend list, filled through setters. The checked flag is
 * read through getchecked and written through setChecked, so code that preselects rows must use
 * those two names.
 */
package com.cynetix.vb.data;

/**
 * A friend or follower offered in the friend list. checked marks one chosen earlier.
 */
public class Friend {
	private String id;			//친구 ID (Twitter는 screen name)
	private String name;		//표시 이름
	private String pictureUrl;	//프로필 사진 URL
	private boolean checked;	//이전에 선택한 친구 여부

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getPictureUrl() {
		return pictureUrl;
	}

	public void setPictureUrl(String pictureUrl) {
		this.pictureUrl = pictureUrl;
	}

	public boolean getchecked() {
		return checked;
	}

	public void setChecked(boolean checked) {
		this.checked = checked;
	}
}
