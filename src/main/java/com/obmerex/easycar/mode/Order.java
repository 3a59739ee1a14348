/*
 * Carries one car-wash order: its ids, phone and plate, the wished service window, the wash
 * address, the assigned staff, the fees and the status. Every field is a String with a plain
 * getter and setter, so nothing is parsed, checked or defaulted here, and an unset field reads as
 * null. Status, comment flag and fees keep whatever text they were given, so callers must compare
 * them as strings.
 */
package com.obmerex.easycar.mode;

public class Order {
	/**
	 * 订单id
	 */
	private String id;
	/**
	 * Kept apart from connNbr; both are plain strings stored as given.
	 */
	private String linkNbr;
	private String connNbr;// 电话
	private String carNumber;// 车牌
	/**
	 * Held as text; the comment marks "1" as the commented value, so checks must compare strings
	 * rather than numbers.
	 */
	private String isComment;// 是否已评论 :1

	/**
	 * Begin and end are separate strings with no check that begin comes first; hopeTimeDesc is not
	 * derived from them here.
	 */
	private String hopeBeginTime;// 希望服务时间开始
	private String hopeEndTime;// 希望服务结束时间
	private String hopeTimeDesc;// 希望服务时间描述

	/**
	 * 服务人员头像地址
	 */
	private String staffImgUrl;
	/**
	 * 洗车类型
	 */
	private String itemName;

	/**
	 * 洗车地址
	 */
	private String parkAddress;

	/**
	 * 订单创建时间
	 */
	private String createTime;

	/**
	 * 订单编号
	 */
	private String orderNo;
	/**
	 * 处理洗车员工id
	 */
	private String processStaffId;
	/**
	 * 处理洗车员工名字
	 */
	private String processStaffName;
	/**
	 * Stored apart from totalFee; nothing here sums or links the two, so each is whatever was set.
	 */
	private String offlineFee;
	/**
	 * 洗车总价
	 */
	private String totalFee;

	/**
	 * 订单状态
	 */
	private String sts;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getOrderNo() {
		return orderNo;
	}

	public void setOrderNo(String orderNo) {
		this.orderNo = orderNo;
	}

	public String getTotalFee() {
		return totalFee;
	}

	public void setTotalFee(String totalFee) {
		this.totalFee = totalFee;
	}

	public String getOfflineFee() {
		return offlineFee;
	}

	public void setOfflineFee(String offlineFee) {
		this.offlineFee = offlineFee;
	}

	public String getItemName() {
		return itemName;
	}

	public void setItemName(String itemName) {
		this.itemName = itemName;
	}

	public String getProcessStaffId() {
		return processStaffId;
	}

	public void setProcessStaffId(String processStaffId) {
		this.processStaffId = processStaffId;
	}

	public String getProcessStaffName() {
		return processStaffName;
	}

	public void setProcessStaffName(String processStaffName) {
		this.processStaffName = processStaffName;
	}

	public String getParkAddress() {
		return parkAddress;
	}

	public void setParkAddress(String parkAddress) {
		this.parkAddress = parkAddress;
	}

	public String getSts() {
		return sts;
	}

	public void setSts(String sts) {
		this.sts = sts;
	}

	public String getCreateTime() {
		return createTime;
	}

	public void setCreateTime(String createTime) {
		this.createTime = createTime;
	}

	public String getLinkNbr() {
		return linkNbr;
	}

	public void setLinkNbr(String linkNbr) {
		this.linkNbr = linkNbr;
	}

	public String getCarNumber() {
		return carNumber;
	}

	public void setCarNumber(String carNumber) {
		this.carNumber = carNumber;
	}

	public String getHopeBeginTime() {
		return hopeBeginTime;
	}

	public void setHopeBeginTime(String hopeBeginTime) {
		this.hopeBeginTime = hopeBeginTime;
	}

	public String getHopeEndTime() {
		return hopeEndTime;
	}

	public void setHopeEndTime(String hopeEndTime) {
		this.hopeEndTime = hopeEndTime;
	}

	public String getHopeTimeDesc() {
		return hopeTimeDesc;
	}

	public void setHopeTimeDesc(String hopeTimeDesc) {
		this.hopeTimeDesc = hopeTimeDesc;
	}

	public String getIsComment() {
		return isComment;
	}

	public void setIsComment(String isComment) {
		this.isComment = isComment;
	}

	public String getConnNbr() {
		return connNbr;
	}

	public void setConnNbr(String connNbr) {
		this.connNbr = connNbr;
	}

	public String getStaffImgUrl() {
		return staffImgUrl;
	}

	public void setStaffImgUrl(String staffImgUrl) {
		this.staffImgUrl = staffImgUrl;
	}

}
