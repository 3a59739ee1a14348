/*
 * Declares one call that fetches the customer's recharge records for a SearchParam, returned as a
 * list of Recharge inside a Response.
 */
package com.obmerex.easycar.dao;

import com.obmerex.easycar.EpApplication;
import com.obmerex.easycar.mode.Recharge;
import com.obmerex.easycar.mode.Response;
import com.obmerex.easycar.mode.SearchParam;

import java.util.List;

/**
 * 充值记录
 */
public interface IRechargeDao {

	Response<List<Recharge>> queryRechargeInfo(EpApplication ecf, SearchParam searchParam);
}
