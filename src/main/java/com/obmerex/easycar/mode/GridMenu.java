package com.obmerex.easycar.mode;

/**
 * An entry of the main menu grid; msgCountUnread is the badge count, 0 hides it.
 */
public class GridMenu {
	private int id;// 菜单id
	private String name;// 菜单名称
	private int iconId;// 图标资源id
	private int msgCountUnread;// 未读消息数

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public int getIconId() {
		return iconId;
	}

	public void setIconId(int iconId) {
		this.iconId = iconId;
	}

	public int getMsgCountUnread() {
		return msgCountUnread;
	}
}
