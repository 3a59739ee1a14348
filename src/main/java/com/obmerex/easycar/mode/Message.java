/*
 * Holds one message to the customer, with its id, title, body, creation time, read flag and link,
 * all plain strings with getters and setters and no logic of its own.
 */
package com.obmerex.easycar.mode;

/**
 * A message to the customer. isRead is "Y" or "N".
 */
public class Message {
	private String messageId;// 消息id
	private String messageTitle;// 消息标题
	private String messageContent;// 消息内容
	private String createTime;// 创建时间
	/**
	 * Kept as a string flag, so a check must compare text rather than test a boolean.
	 */
	private String isRead;// 是否已读 Y/N
	private String url;// 消息链接

	public String getMessageId() {
		return messageId;
	}

	public void setMessageId(String messageId) {
		this.messageId = messageId;
	}

	public String getMessageTitle() {
		return messageTitle;
	}

	public void setMessageTitle(String messageTitle) {
		this.messageTitle = messageTitle;
	}

	public String getMessageContent() {
		return messageContent;
	}

	public void setMessageContent(String messageContent) {
		this.messageContent = messageContent;
	}

	public String getCreateTime() {
		return createTime;
	}

	public void setCreateTime(String createTime) {
		this.createTime = createTime;
	}

	public String getIsRead() {
		return isRead;
	}

	public void setIsRead(String isRead) {
		this.isRead = isRead;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}
}
