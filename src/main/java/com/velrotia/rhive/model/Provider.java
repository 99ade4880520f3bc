package com.velrotia.rhive.model;

/**
 * Row model for the car-pool providers list: one offered ride and the employee who drives it.
 * Every string field defaults to "", so fields never set read as empty, not null.
 */
public class Provider {

	String name = "", pic = "", source = "", destination = "", start = "", designation = "",
			id = "", mobile = "";
	Boolean availability = false;

	public Provider(String name, String pic, String source, String destination, String start,
			String designation, String id, String mobile, Boolean availability) {

		this.name = name;
		this.pic = pic;
		this.source = source;
		this.destination = destination;
		this.start = start;
		this.designation = designation;
		this.id = id;
		this.mobile = mobile;
		this.availability = availability;
	}

	public String getName() {
		return name;
	}

	public String getPic() {
		return pic;
	}

	public String getSource() {
		return source;
	}

	public String getDestination() {
		return destination;
	}

	public String getstart() {
		return start;
	}

	public String getDesignation() {
		return designation;
	}

	public String getId() {
		return id;
	}

	public String getMobile() {
		return mobile;
	}

	public Boolean getAvailability() {
		return availability;
	}
}
