package com.velrotia.rhive.model;

/**
 * Row model for a news source's feed (FeedAdapter). Every field defaults to "", so fields never
 * set read as empty, not null.
 */
public class Feed {

	String title = "", desc = "", date = "", source = "";

	public Feed(String title, String desc, String date, String source) {
		this.title = title;
		this.desc = desc;
		this.date = date;
		this.source = source;
	}

	public String getTitle() {
		return title;
	}

	public String getDesc() {
		return desc;
	}

	public String getDate() {
		return date;
	}

	public String getSource() {
		return source;
	}

}
