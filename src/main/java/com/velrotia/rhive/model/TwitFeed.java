package com.velrotia.rhive.model;

/**
 * Row model for a tweet of the Twitter timeline (TwitAdapter): its text and its author's name and
 * handle. Every field defaults to "".
 */
public class TwitFeed {

	String text = "", username = "", screenname = "";

	public TwitFeed(String text, String username, String screenname) {
		this.text = text;
		this.username = username;
		this.screenname = screenname;
	}

	public String getText() {
		return text;
	}

	public String getUsername() {
		return username;
	}

	public String getScreenname() {
		return screenname;
	}

}
