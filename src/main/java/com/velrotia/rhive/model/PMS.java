/*
 * Holds one performance item as plain strings, namely title, target, floor, ceiling, the two
 * ratings, the two texts and heading, plus a header flag, with a getter and setter for each. Every
 * string starts as "" and isHeader starts as false. The one-argument constructor therefore yields
 * an item with only a title set, while the full constructor stores whatever it is given, nulls
 * included.
 */
package com.velrotia.rhive.model;

public class PMS {

	String title = "", target = "", floor = "", ceiling = "", superRating = "",
			userRating = "", superText = "", userText = "", heading = "";
	/**
	 * The flag is kept as a boxed Boolean and getIsHeader() returns it as is. A caller that
	 * compares it with == false unboxes it, so a null set here throws NullPointerException there.
	 */
	Boolean isHeader = false;

	public PMS(String title, String target, String floor, String ceiling,
			String superRating, String userRating, String superText,
			String userText, Boolean isHeader, String heading) {

		this.title = title;
		this.target = target;
		this.floor = floor;
		this.ceiling = ceiling;
		this.superRating = superRating;
		this.userRating = userRating;
		this.superText = superText;
		this.userText = userText;
		this.isHeader = isHeader;
		this.heading = heading;

	}

	public PMS(String title) {
		this.title = title;
	}

	
	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getTarget() {
		return target;
	}

	public void setTarget(String target) {
		this.target = target;
	}

	public String getFloor() {
		return floor;
	}

	public void setFloor(String floor) {
		this.floor = floor;
	}

	public String getCeiling() {
		return ceiling;
	}

	public void setCeiling(String ceiling) {
		this.ceiling = ceiling;
	}

	public String getSuperRating() {
		return superRating;
	}

	public void setSuperRating(String superRating) {
		this.superRating = superRating;
	}

	public String getUserRating() {
		return userRating;
	}

	public void setUserRating(String userRating) {
		this.userRating = userRating;
	}

	public String getSuperText() {
		return superText;
	}

	public void setSuperText(String superText) {
		this.superText = superText;
	}

	public String getUserText() {
		return userText;
	}

	public void setUserText(String userText) {
		this.userText = userText;
	}

	public String getHeading() {
		return heading;
	}

	public void setHeading(String heading) {
		this.heading = heading;
	}

	public Boolean getIsHeader() {
		return this.isHeader;
	}

	public void setIsHeader(Boolean isHeader) {
		this.isHeader = isHeader;
	}

}
