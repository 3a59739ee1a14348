/*
 * Holds the logged-in customer's profile, balances, car and codes as plain strings with getters
 * and setters. IUserDao converts it to and from JSON and saves it in, or loads it from, a local
 * database.
 */
package com.obmerex.easycar.mode;

/**
 * The logged-in customer. Balances are kept as strings, as the server sends them.
 */
public class User {
	private String id;// 客户id
	private String name;// 客户名称
	/**
	 * sex is free text; no set of values is enforced here.
	 */
	private String sex;// 性别
	private String phoneNbr;// 手机号
	private String cardNo;// 绑定卡号
	/**
	 * The balances here are strings, so adding them or comparing them with an order price means
	 * parsing them first.
	 */
	private String leftFee;// 账户余额
	private String leftReadPacketFee;// 红包余额
	private String leftCardFee;// 优惠券金额
	/**
	 * The coupon count is also a string, not an int.
	 */
	private String leftCardNum;// 优惠券张数
	/**
	 * Holds a single plate, type and color, separate from the Car class, which also carries a
	 * model id and name.
	 */
	private String carNumber;// 车牌
	private String carType;// 车型
	private String carColor;// 车辆颜色
	/**
	 * birthday is kept as text, with no date parsing here.
	 */
	private String birthday;// 生日
	private String unionId;// 联合id
	private String qCode;// 二维码

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getSex() {
		return sex;
	}

	public void setSex(String sex) {
		this.sex = sex;
	}

	public String getPhoneNbr() {
		return phoneNbr;
	}

	public void setPhoneNbr(String phoneNbr) {
		this.phoneNbr = phoneNbr;
	}

	public String getCardNo() {
		return cardNo;
	}

	public void setCardNo(String cardNo) {
		this.cardNo = cardNo;
	}

	public String getLeftFee() {
		return leftFee;
	}

	public void setLeftFee(String leftFee) {
		this.leftFee = leftFee;
	}

	public String getLeftReadPacketFee() {
		return leftReadPacketFee;
	}

	public void setLeftReadPacketFee(String leftReadPacketFee) {
		this.leftReadPacketFee = leftReadPacketFee;
	}

	public String getLeftCardFee() {
		return leftCardFee;
	}

	public void setLeftCardFee(String leftCardFee) {
		this.leftCardFee = leftCardFee;
	}

	public String getLeftCardNum() {
		return leftCardNum;
	}

	public void setLeftCardNum(String leftCardNum) {
		this.leftCardNum = leftCardNum;
	}

	public String getCarNumber() {
		return carNumber;
	}

	public void setCarNumber(String carNumber) {
		this.carNumber = carNumber;
	}

	public String getCarType() {
		return carType;
	}

	public void setCarType(String carType) {
		this.carType = carType;
	}

	public String getCarColor() {
		return carColor;
	}

	public void setCarColor(String carColor) {
		this.carColor = carColor;
	}

	public String getBirthday() {
		return birthday;
	}

	public void setBirthday(String birthday) {
		this.birthday = birthday;
	}

	public String getUnionId() {
		return unionId;
	}

	public void setUnionId(String unionId) {
		this.unionId = unionId;
	}

	public String getqCode() {
		return qCode;
	}

	public void setqCode(String qCode) {
		this.qCode = qCode;
	}
}
