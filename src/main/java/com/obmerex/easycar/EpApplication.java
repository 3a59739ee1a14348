/*
 * Holds the logged-in User for the whole process. It lazily restores the user from JSON stored
 * under "user_info" in the default shared preferences, and it writes the user back on every set,
 * so the in-memory field and the stored copy stay in step. onCreate initializes the Baidu map SDK
 * and turns on Umeng exception catching and debug mode.
 */
package com.obmerex.easycar;

import android.app.Application;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.util.Log;

import com.baidu.mapapi.SDKInitializer;
import com.obmerex.easycar.dao.IUserDao;
import com.obmerex.easycar.dao.impl.UserDaoImpl;
import com.obmerex.easycar.mode.User;
import com.umeng.analytics.MobclickAgent;

import org.json.JSONObject;

public class EpApplication extends Application {

	/**
	 * Null means either that no user is stored or that the stored JSON has not been parsed yet.
	 */
	private User mUser;
	
	@Override
	public void onCreate() {
		// 在使用 SDK 各组间之前初始化 context 信息，传入 ApplicationContext
		super.onCreate();
		SDKInitializer.initialize(this);

        MobclickAgent.setCatchUncaughtExceptions(true);
        MobclickAgent.setDebugMode(true);
	}

	/**
	 * A null field triggers a read of "user_info" on each call. If the key is missing, empty or
	 * unparseable, the result stays null, and a parse error is only logged.
	 */
	public User getmUser() {
		if (mUser == null) {
			String json=PreferenceManager.getDefaultSharedPreferences(this.getApplicationContext()).getString("user_info", "");
			if (!TextUtils.isEmpty(json)){
				IUserDao userDao=new UserDaoImpl();
				try {
					mUser=userDao.parseJsonToObject(new JSONObject(json));
					
				} catch (Exception e) {
					Log.e("EpApplication", "解析用户信息["+json+"]失败:", e);
				}
			}
		}
		return mUser;
	}

	/**
	 * Null removes the stored key. Otherwise the user is serialized and committed synchronously.
	 * If serialization fails, the memory field is still replaced but the stored JSON keeps its old
	 * value.
	 */
	public void setmUser(User mUser) {
		this.mUser = mUser;
		SharedPreferences prefs=PreferenceManager.getDefaultSharedPreferences(this.getApplicationContext());
		if (mUser==null){
			prefs.edit().remove("user_info").commit();
		}else{
			IUserDao userDao=new UserDaoImpl();
			try {
				prefs.edit().putString("user_info", userDao.parseObjectToJson(mUser)).commit();
			} catch (Exception e) {
				Log.e("EpApplication", "缓存用户信息失败:", e);
			}
		}
	}

}
