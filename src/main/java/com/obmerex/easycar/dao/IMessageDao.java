/*
 * Declares one call that lists customer messages and one that updates a message's read state, both
 * driven by the parameter object.
 */
package com.obmerex.easycar.dao;

import com.obmerex.easycar.EpApplication;
import com.obmerex.easycar.mode.Message;
import com.obmerex.easycar.mode.Response;
import com.obmerex.easycar.mode.SearchParam;

import java.util.List;

/**
 * 客户消息
 */
public interface IMessageDao {

	Response<List<Message>> queryMessageInfo(EpApplication app, SearchParam searchParam);

	Response<String> updateMessageRead(EpApplication app, SearchParam searchParam);
}
