/*
 * Asks the server for the menu version matching this product and the installed app's versionName,
 * and flags an update when that differs from the caller-supplied currentVersion. The fetched
 * version is kept for getUpdateVersion, so the getter reflects the last call that found a row.
 */
package com.ky.android.library.upgrade;

import android.app.Application;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.util.Log;

import com.ky.android.library.R;
import com.ky.android.library.http.HttpParam;
import com.ky.android.library.http.HttpUtil;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 菜单升级相关
 *
 */
public class UpgradeMenu {
	
	/** 是否需要升级 */
	boolean needUpdate = false;
	
	/** 版本号 */
	String menuVersionCode;
	
	public boolean checkVersion(Application app, String system, String currentVersion) {
		needUpdate = false;
		try {
			// Looked up before the request because the installed versionName is sent as
			// main_version; a lookup failure skips the request entirely.
			PackageInfo packageInfo = app.getPackageManager().getPackageInfo(app.getPackageName(), 0);
			// 访问接口
			ArrayList<HashMap<String, String>> params = new ArrayList<HashMap<String, String>>();
			HashMap<String, String> map = new HashMap<String, String>();
			map.put("product_id", system);
			map.put("main_version", packageInfo.versionName);
			params.add(map);
			String xmlStr = HttpParam.httpPostParamsToXml(
					app.getString(R.string.get_menu_version), params);
			String rs = HttpUtil.httpGet(app, xmlStr);
			JSONObject json = new JSONObject(rs);
			// 判断升级地址
			int resultCode = json.getInt("result_code");
			if (resultCode == 0) {
				JSONArray tables = json.optJSONObject("params").optJSONArray(
						"tables");
				JSONObject table = tables.getJSONObject(0);
				JSONArray rows = table.optJSONArray("rows");
				if (rows != null && rows.length() > 0) {
					JSONObject row = rows.optJSONObject(0);
					// Stored even when no update is needed, so getUpdateVersion still returns the
					// server's menu version.
					menuVersionCode = row.getString("menu_version");
					
					// Compared with the caller's currentVersion, not with any installed value:
					// server "5" against currentVersion "4" sets the flag.
					if (menuVersionCode != null && !menuVersionCode.equals(currentVersion)) {
						needUpdate = true;
					}
				}
			}
		} catch (JSONException e) {
			Log.e("Upgrade", "调用接口失败：" + e);
			e.printStackTrace();
		} catch (PackageManager.NameNotFoundException ne) {
			Log.e("Upgrade", "取应用程序包信息失败：" + ne);
			ne.printStackTrace();
			needUpdate = false;
		}
		return this.needUpdate;
	}

	public String getUpdateVersion() {
		return menuVersionCode;
	}
	
}
