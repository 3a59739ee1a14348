/*
 * Declares one call that returns a list of evaluations and one that submits an evaluation, both
 * sending a parameter object along with the application.
 */
package com.obmerex.easycar.dao;

import com.obmerex.easycar.EpApplication;
import com.obmerex.easycar.mode.Evaluate;
import com.obmerex.easycar.mode.Response;
import com.obmerex.easycar.mode.SearchParam;

import java.util.List;

/**
 * 洗车员评价
 */
public interface IEvaluateDao {

	Response<List<Evaluate>> queryEvaluateList(EpApplication app, SearchParam param);

	Response<String> evaluate(EpApplication app, SearchParam param);
}
