package com.velrotia.rhive.model;

/**
 * Row model for the ride-request dialogs: who the lift is with, when, its status ("" for a rider
 * this user took) and the route. Every field defaults to "", so fields never set read as empty,
 * not null.
 */
public class PoolRequests {

	String provider = "", time = "", status = "", from = "", to = "";

	public PoolRequests(String provider, String time, String status, String from, String to) {

		this.provider = provider;
		this.time = time;
		this.status = status;
		this.from = from;
		this.to = to;
	}

	public String getProvider() {
		return provider;
	}

	public String getTime() {
		return time;
	}

	public String getStatus() {
		return status;
	}

	public String getFrom() {
		return from;
	}

	public String getTo() {
		return to;
	}
}
