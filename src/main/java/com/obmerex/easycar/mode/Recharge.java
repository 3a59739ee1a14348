/*
 * Holds one recharge record as plain strings with getters and setters; amounts, status and time
 * stay as text, so any arithmetic needs parsing first.
 */
package com.obmerex.easycar.mode;

/**
 * A recharge record of the customer's account.
 */
public class Recharge {
	private String payType;// 支付方式
	/**
	 * payFee and faceFee are kept apart, so the amount paid and the amount credited may differ.
	 */
	private String payFee;// 支付金额
	private String faceFee;// 到账金额
	private String sts;// 状态
	private String createTime;// 充值时间
	private String feePackageName;// 套餐名称

	public String getPayType() {
		return payType;
	}

	public void setPayType(String payType) {
		this.payType = payType;
	}

	public String getPayFee() {
		return payFee;
	}

	public void setPayFee(String payFee) {
		this.payFee = payFee;
	}

	public String getFaceFee() {
		return faceFee;
	}

	public void setFaceFee(String faceFee) {
		this.faceFee = faceFee;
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

	public void setFeePackageName(String feePackageName) {
		this.feePackageName = feePackageName;
	}
}
