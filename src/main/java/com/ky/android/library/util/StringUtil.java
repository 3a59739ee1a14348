/*
 * Blank and digit-only checks for strings.
 */
package com.ky.android.library.util;

/**
 * 字符串工具类
 */
public class StringUtil {

	/**
	 * 字符串是否为空：null、空串或只有空白字符都算空
	 */
	public static boolean isEmpty(String str) {
		return str == null || str.trim().length() == 0;
	}

	/**
	 * 字符串是否全部由数字组成（不含符号和小数点），可直接交给 Integer.parseInt
	 */
	public static boolean isNumeric(String str) {
		if (str == null || str.length() == 0)
			return false;
		for (int i = 0; i < str.length(); i++) {
			// Character.isDigit also accepts digits from other scripts, such as full-width ones; a
			// sign, a space or a decimal point fails the check.
			if (!Character.isDigit(str.charAt(i)))
				return false;
		}
		return true;
	}
}
