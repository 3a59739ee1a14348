package com.obmerex.easycar.mode;

/**
 * A wash service item with its price; orgPice is the price before a promotion, "0" when there
 * is none.
 */
public class OrderItem {
	private String itemId;// 洗车项目id
	private String itemName;// 洗车项目名称
	private String price;// 价格
	private String orgPice;// 原价

	public String getItemId() {
		return itemId;
	}

	public void setItemId(String itemId) {
		this.itemId = itemId;
	}

	public String getItemName() {
		return itemName;
	}

	public void setItemName(String itemName) {
		this.itemName = itemName;
	}

	public String getPrice() {
		return price;
	}

	public void setPrice(String price) {
		this.price = price;
	}

	public String getOrgPice() {
		return orgPice;
	}

	public void setOrgPice(String orgPice) {
		this.orgPice = orgPice;
	}
}
