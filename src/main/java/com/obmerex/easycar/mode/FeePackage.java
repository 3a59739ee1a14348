/*
 * Plain holder for one fee package: its name, description, id and two prices. Every value is kept
 * as a string, so any parsing or comparison of the prices happens in the caller.
 */
package com.obmerex.easycar.mode;

public class FeePackage {
	private String packageName;// 资费套餐名称
	private String content; // 套餐内容描述
	private String feePackageId;// 资费套餐id
	private String fackFee;// 资费原价
	/**
	 * Nothing here checks that payFee parses as a number or that it is at most fackFee; both come
	 * back exactly as they were set.
	 */
	private String payFee;// 资费优惠后价格

	public String getPayFee() {
		return payFee;
	}

	public void setPayFee(String payFee) {
		this.payFee = payFee;
	}

	public String getFackFee() {
		return fackFee;
	}

	public void setFackFee(String fackFee) {
		this.fackFee = fackFee;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getFeePackageId() {
		return feePackageId;
	}

	public void setFeePackageId(String feePackageId) {
		this.feePackageId = feePackageId;
	}

	public String getPackageName() {
		return packageName;
	}

	public void setPackageName(String packageName) {
		this.packageName = packageName;
	}

}
