/*
 * Declares the red packet calls: two fetch lists, of RedPacket and of RedPacketActivity, and two
 * return a String answer. Each takes the application and a SearchParam and wraps its result in a
 * Response.
 */
package com.obmerex.easycar.dao;

import com.obmerex.easycar.EpApplication;
import com.obmerex.easycar.mode.RedPacket;
import com.obmerex.easycar.mode.RedPacketActivity;
import com.obmerex.easycar.mode.Response;
import com.obmerex.easycar.mode.SearchParam;

import java.util.List;

/**
 * 红包及红包活动
 */
public interface IRedPacketDao {

	Response<List<RedPacket>> queryRedPackets(EpApplication ecf, SearchParam searchParam);

	Response<List<RedPacketActivity>> queryActivity(EpApplication ecf, SearchParam searchParam);

	Response<String> hasRuned(EpApplication ecf, SearchParam searchParam);

	Response<String> runResult(EpApplication ecf, SearchParam searchParam);
}
