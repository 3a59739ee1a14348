/*
 * Holds one red packet of the customer as plain strings with getters and setters; the amount,
 * validity flag and dates are all text.
 */
package com.obmerex.easycar.mode;

/**
 * A red packet the customer holds.
 */
public class RedPacket {
	private String id;// 红包id
	/**
	 * fee is text, so summing packets means parsing each value first.
	 */
	private String fee;// 红包金额
	/**
	 * A validity check compares this string rather than testing a boolean.
	 */
	private String valid;// 是否有效 Y/N
	private String endDate;// 到期时间
	private String createTime;// 创建时间
	private String activityName;// 活动名称

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getFee() {
		return fee;
	}

	public void setFee(String fee) {
		this.fee = fee;
	}

	public String getValid() {
		return valid;
	}

	public void setValid(String valid) {
		this.valid = valid;
	}

	public String getEndDate() {
		return endDate;
	}

	public void setEndDate(String endDate) {
		this.endDate = endDate;
	}

	public String getCreateTime() {
		return createTime;
	}

	public void setCreateTime(String createTime) {
		this.createTime = createTime;
	}

	public String getActivityName() {
		return activityName;
	}

	public void setActivityName(String activityName) {
		this.activityName = activityName;
	}
}
