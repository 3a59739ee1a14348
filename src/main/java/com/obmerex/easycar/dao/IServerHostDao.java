/*
 * Declares one call that takes only the application and answers with a boolean, not a Response.
 */
package com.obmerex.easycar.dao;

import com.obmerex.easycar.EpApplication;

/**
 * 服务器地址
 */
public interface IServerHostDao {

	boolean queryHttpHostUrl(EpApplication ecf);
}
