package com.velrotia.rhive.model;

/**
 * Row model for the forum and group lists (ForumAdapter). isForum tells a forum (true) from a group
 * (false). Every string field defaults to "".
 */
public class Forum {

	String title = "", desc = "", date = "", id = "";
	boolean isForum;

	public Forum(String title, String desc, String date, String id, boolean isForum) {
		this.title = title;
		this.desc = desc;
		this.date = date;
		this.id = id;
		this.isForum = isForum;
	}

	public String getTitle() {
		return title;
	}

	public String getDate() {
		return date;
	}

	public String getId() {
		return id;
	}

	public boolean getIsForum() {
		return isForum;
	}

}
