/*
 * Declares a single account top-up call that takes the application and request parameters and
 * returns a response with a string payload.
 */
package com.obmerex.easycar.dao;

import com.obmerex.easycar.EpApplication;
import com.obmerex.easycar.mode.Response;
import com.obmerex.easycar.mode.SearchParam;

/**
 * 账户充值
 */
public interface IAccoutRechargeDao {

	Response<String> accountPay(EpApplication application, SearchParam searchParam);
}
