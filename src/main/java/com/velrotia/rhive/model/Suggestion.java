package com.velrotia.rhive.model;

/**
 * An employee offered by the name search: name, picture path (under baseURL), designation,
 * department and employee id. Every field defaults to "".
 */
public class Suggestion {

	String name = "", pic = "", designation = "", department = "", id = "";

	public Suggestion(String name, String pic, String designation, String department, String id) {
		this.name = name;
		this.pic = pic;
		this.designation = designation;
		this.department = department;
		this.id = id;
	}

	public Suggestion(String name, String pic, String designation) {
		this.name = name;
		this.pic = pic;
		this.designation = designation;
	}

	public String getName() {
		return name;
	}

	public String getPic() {
		return pic;
	}

	public String getDesignation() {
		return designation;
	}

	public String getDepartment() {
		return department;
	}

	public String getId() {
		return id;
	}
}
