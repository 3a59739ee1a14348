/*
 * Declares the customer calls. Server requests take the application and a SearchParam and return a
 * Response, except updateInfo, which returns a boolean. Two methods convert a User to and from
 * JSON, and three read, insert or delete the stored user in a SQLiteDatabase the caller passes in.
 */
package com.obmerex.easycar.dao;

import android.database.sqlite.SQLiteDatabase;

import com.obmerex.easycar.EpApplication;
import com.obmerex.easycar.mode.Response;
import com.obmerex.easycar.mode.SearchParam;
import com.obmerex.easycar.mode.User;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 客户：注册、登录、动态密码、客户信息，以及本地数据库中保存的登录用户
 */
public interface IUserDao {

	Response<User> register(EpApplication app, SearchParam sp);

	Response<User> login(EpApplication app, SearchParam sp);

	Response<String> upadtePhone(EpApplication app, SearchParam sp);

	Response<String> authCode(EpApplication app, SearchParam sp);

	Response<User> getInfo(EpApplication app, SearchParam sp);

	/**
	 * Both JSON converters throw JSONException, so callers must handle it.
	 */
	User parseJsonToObject(JSONObject jsonObject) throws JSONException;

	String parseObjectToJson(User user) throws JSONException;

	boolean updateInfo(EpApplication app, SearchParam sp);

	Response<String> bindCard(EpApplication app, SearchParam sp);

	User existsUser(SQLiteDatabase db);

	boolean insertUser(SQLiteDatabase db, User user);

	boolean deleteUser(SQLiteDatabase db);
}
