package com.velrotia.rhive.model;

/**
 * A reward badge. BadgeAssignActivity builds it from a category of the permitted badges (pic is
 * the icon's file name under /uploads/); MyBadgesActivity builds it from the badge history (pic is
 * a full URL or ""). Every string field defaults to "".
 */
public class Badge {

	String category = "", name = "", pic = "", desc = "", type = "";
	int points;

	public Badge(String category, String name, String pic, int points) {
		this.category = category;
		this.name = name;
		this.pic = pic;
		this.points = points;
	}

	public Badge(String name, int points, String pic, String desc, String type) {
		this.name = name;
		this.points = points;
		this.pic = pic;
		this.desc = desc;
		this.type = type;
	}

	public String getCategory() {
		return category;
	}

	public String getName() {
		return name;
	}

	public String getPic() {
		return pic;
	}

	public String getDesc() {
		return desc;
	}

	public String getType() {
		return type;
	}
}
