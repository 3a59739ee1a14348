/*
 * Declares two server calls: one returns the customer's coupons as a list, and convertCoupons
 * returns a response carrying a string.
 */
package com.obmerex.easycar.dao;

import com.obmerex.easycar.EpApplication;
import com.obmerex.easycar.mode.Coupon;
import com.obmerex.easycar.mode.Response;
import com.obmerex.easycar.mode.SearchParam;

import java.util.List;

/**
 * 优惠券
 */
public interface ICouponDao {

	Response<List<Coupon>> querCoupons(EpApplication app, SearchParam param);

	Response<String> convertCoupons(EpApplication app, SearchParam param);
}
