/*
 * Queries a server for the product's version record and compares its main version with the
 * installed app's versionName, storing the description, version and package path in public fields.
 * checkVersion must run before the getters, which return what earlier calls stored; the text
 * fields are not cleared, so they keep older values when a later response has no rows.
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
 * 系统升级相关
 * 
 */
public class Upgrade {
	
	/** 是否需要升级 */
	public boolean needUpdate = false;
	
	/** 更新说明 */
	public String updateContent;
	
	/** 版本号 */
	public String versionCode;
	
	/** 更新包地址 */
	public String updateUrl;
	
	public boolean checkVersion(Application app, String system) {
		// Reset first so a failed or empty response reports no update rather than a result left
		// from an earlier call.
		needUpdate = false;
		try {
			// 访问接口
			ArrayList<HashMap<String, String>> params = new ArrayList<HashMap<String, String>>();
			HashMap<String, String> map = new HashMap<String, String>();
			map.put("product_id", system);
			params.add(map);
			String xmlStr = HttpParam.httpPostParamsToXml(
					app.getString(R.string.get_product_version), params);
			String rs = HttpUtil.httpGet(app, xmlStr);
			JSONObject json = new JSONObject(rs);
			// 判断升级地址
			int resultCode = json.getInt("result_code");
			if (resultCode == 0) {
				JSONArray tables = json.optJSONObject("params").optJSONArray(
						"tables");
				// An empty tables array makes getJSONObject throw JSONException, which is caught
				// below and leaves needUpdate false.
				JSONObject table = tables.getJSONObject(0);
				JSONArray rows = table.optJSONArray("rows");
				if (rows != null && rows.length() > 0) {
					JSONObject row = rows.optJSONObject(0);
					updateContent = row.getString("description");
					versionCode = row.getString("main_version");
					updateUrl = row.getString("root_path");
					
					// These fields are already set here, so a failed package lookup still leaves
					// the server values in place while needUpdate stays false.
					PackageInfo packageInfo = app.getPackageManager().getPackageInfo(app.getPackageName(), 0);
					// Plain string inequality with the installed versionName: server "2.1" against
					// installed "2.0" sets the flag, and equal strings leave it false.
					if (versionCode != null && !versionCode.equals(packageInfo.versionName)) {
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

	public String getUpdateContent() {
		return updateContent;
	}

	public String getUpdateUrl() {
		return updateUrl;
	}

	public boolean isNeedUpdate() {
		return needUpdate;
	}
	
}
