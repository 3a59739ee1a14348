/*
 * Declares a single call that returns the fee packages matching the given parameters, wrapped in a
 * response.
 */
package com.obmerex.easycar.dao;

import com.obmerex.easycar.EpApplication;
import com.obmerex.easycar.mode.FeePackage;
import com.obmerex.easycar.mode.Response;
import com.obmerex.easycar.mode.SearchParam;

import java.util.List;

/**
 * 资费套餐
 */
public interface IFeePackageDao {

	Response<List<FeePackage>> queryFeePackageList(EpApplication app, SearchParam param);
}
