package com.obmerex.easycar.mode;

/**
 * The result of a server call as the daos hand it back: code "0" is success, other codes and the
 * message tell what went wrong, object carries the payload and totalRow the count of a paged list.
 */
public class Response<T> {
	private String code;// 结果编码
	private String message;// 结果描述
	private T object;// 返回对象
	private int totalRow;// 总记录数

	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.code = code;
	}

	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	public T getObject() {
		return object;
	}

	public void setObject(T object) {
		this.object = object;
	}

	public int getTotalRow() {
		return totalRow;
	}

	public void setTotalRow(int totalRow) {
		this.totalRow = totalRow;
	}
}
