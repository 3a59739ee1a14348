package com.obmerex.easycar.mode;

/**
 * A wash staff member as the order detail shows him.
 */
public class WashStaff {
	private String name;// 洗车员名字
	private String starLevel;// 星级

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getStarLevel() {
		return starLevel;
	}

	public void setStarLevel(String starLevel) {
		this.starLevel = starLevel;
	}
}
