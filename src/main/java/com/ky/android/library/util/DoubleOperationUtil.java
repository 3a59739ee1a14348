/*
 * Adds and subtracts doubles through BigDecimal to avoid binary rounding noise.
 */
package com.ky.android.library.util;

import java.math.BigDecimal;

/**
 * 金额等小数的精确加减：经 BigDecimal 运算，0.1 + 0.2 得 0.3 而不是 0.30000000000000004
 */
public class DoubleOperationUtil {

	/**
	 * 加法
	 */
	public static double add(double v1, double v2) {
		// Double.toString gives the shortest decimal form, so 1.0 - 0.9 is computed on the string
		// 0.9 and returns 0.1 instead of 0.09999999999999998.
		BigDecimal b1 = new BigDecimal(Double.toString(v1));
		BigDecimal b2 = new BigDecimal(Double.toString(v2));
		return b1.add(b2).doubleValue();
	}

	/**
	 * 减法：v1 - v2
	 */
	public static double sub(double v1, double v2) {
		BigDecimal b1 = new BigDecimal(Double.toString(v1));
		BigDecimal b2 = new BigDecimal(Double.toString(v2));
		return b1.subtract(b2).doubleValue();
	}
}
