package com.velrotia.rhive.model;

/**
 * A leaderboard row: the employee's name, picture URL ("" when there is none) and rank.
 */
public class Leader {

	String name = "", pic = "", badgesAwarded = "";
	int rank;

	public Leader(String name, String pic, String badgesAwarded, int rank) {
		this.name = name;
		this.pic = pic;
		this.badgesAwarded = badgesAwarded;
		this.rank = rank;
	}

	public String getName() {
		return name;
	}

	public String getPic() {
		return pic;
	}

	public int getRank() {
		return rank;
	}
}
