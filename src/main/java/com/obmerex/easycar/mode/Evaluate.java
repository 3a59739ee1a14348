/*
 * Holds one customer comment on a wash staff member as plain strings with getters and setters.
 */
package com.obmerex.easycar.mode;

/**
 * A customer's comment on a wash staff member.
 */
public class Evaluate {
	private String content;// 评价内容
	private String createTime;// 评价时间
	private String phoneNbr;// 评价人手机号
	/**
	 * The star level is a string, so callers parse it before comparing it or drawing stars.
	 */
	private String starLevel;// 星级

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getCreateTime() {
		return createTime;
	}

	public void setCreateTime(String createTime) {
		this.createTime = createTime;
	}

	public String getPhoneNbr() {
		return phoneNbr;
	}

	public void setPhoneNbr(String phoneNbr) {
		this.phoneNbr = phoneNbr;
	}

	public String getStarLevel() {
		return starLevel;
	}

	public void setStarLevel(String starLevel) {
		this.starLevel = starLevel;
	}
}
