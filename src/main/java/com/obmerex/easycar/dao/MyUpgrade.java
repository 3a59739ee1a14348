package com.obmerex.easycar.dao;

import android.app.Application;
import android.content.pm.PackageManager;
import android.util.Log;

import com.ky.android.library.R;
import com.ky.android.library.http.HttpParam;
import com.ky.android.library.http.HttpUtil;
import com.ky.android.library.upgrade.Upgrade;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The app's version check. Beside what Upgrade reads from the product version row (description,
 * main_version, root_path), it keeps is_upgrade ("Y" when the server forces the upgrade),
 * min_version (the lowest version still allowed) and the installed versionName, so the launcher
 * can tell a forced upgrade from an optional one.
 */
public class MyUpgrade extends Upgrade {

	/** 是否强制升级 Y/N */
	public String isUpgrade;

	/** 最低可用版本 */
	public String minVersion;

	/** 当前安装的版本 */
	public String currVersion;

	/**
	 * Same request and answer as Upgrade.checkVersion; true only when the server's main_version
	 * differs from the installed versionName.
	 */
	@Override
	public boolean checkVersion(Application app, String system) {
		needUpdate = false;
		try {
			ArrayList<HashMap<String, String>> params = new ArrayList<HashMap<String, String>>();
			HashMap<String, String> map = new HashMap<String, String>();
			map.put("product_id", system);
			params.add(map);
			String xmlStr = HttpParam.httpPostParamsToXml(
					app.getString(R.string.get_product_version), params);
			JSONObject json = new JSONObject(HttpUtil.httpGet(app, xmlStr));
			if (json.getInt("result_code") == 0) {
				JSONArray rows = json.optJSONObject("params").optJSONArray("tables")
						.getJSONObject(0).optJSONArray("rows");
				if (rows != null && rows.length() > 0) {
					JSONObject row = rows.optJSONObject(0);
					updateContent = row.getString("description");
					versionCode = row.getString("main_version");
					updateUrl = row.getString("root_path");
					isUpgrade = row.optString("is_upgrade", "N");
					minVersion = row.optString("min_version", "");
					currVersion = app.getPackageManager().getPackageInfo(app.getPackageName(), 0).versionName;
					if (versionCode != null && !versionCode.equals(currVersion)) {
						needUpdate = true;
					}
				}
			}
		} catch (JSONException e) {
			Log.e("MyUpgrade", "调用接口失败：" + e);
		} catch (PackageManager.NameNotFoundException ne) {
			Log.e("MyUpgrade", "取应用程序包信息失败：" + ne);
			needUpdate = false;
		}
		return needUpdate;
	}
}
