/*
 * Declares one call that fetches a wash staff member's details for a SearchParam, wrapped in a
 * Response.
 */
package com.obmerex.easycar.dao;

import com.obmerex.easycar.EpApplication;
import com.obmerex.easycar.mode.Response;
import com.obmerex.easycar.mode.SearchParam;
import com.obmerex.easycar.mode.WashStaff;

/**
 * 洗车员信息
 */
public interface IWashStaffDao {

	Response<WashStaff> queryWashStaffInfo(EpApplication app, SearchParam sp);
}
