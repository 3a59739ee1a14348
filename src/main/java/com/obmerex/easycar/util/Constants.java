/*
 * Gathers app-wide constants, such as broadcast actions, the database name and version, page size,
 * order item codes and tab keys, the HTTP encoding and the area id, alongside two static helpers.
 * deepCopy round-trips a list through Java serialization in memory. getDeviceInfo builds a JSON
 * string holding the wifi MAC and a device id chosen by fallback.
 */
package com.obmerex.easycar.util;

import android.content.Context;
import android.net.wifi.WifiManager;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.List;

import org.json.JSONObject;

public class Constants {

	/**
	 * Senders and receivers must use the same constant for a broadcast to reach its receiver.
	 */
	public static class BroadcastAction {
		/**
		 * 绑定，解绑操作
		 */
		public static final String BIND = "com.obmerex.easyCar.BIND";
		/**
		 * 完成操作
		 */
		public static final String FINISH = "com.obmerex.easyCar.FINISH";
		/**
		 * 洗车地址默认车辆改变操作
		 */
		public static final String CAR_ADDRESS = "com.obmerex.easyCar.CAR_ADDRESS";
		/**
		 * 帐号密码重新登陆操作
		 */
		public static final String ACCOUNT_CHANGE = "com.obmerex.easyCar.ACCOUNT_CHANGE";
		/**
		 * 微信支付返回
		 */
		public static final String WEIXIN_PAY_BACK = "com.obmerex.easyCar.WEIXIN_PAY_BACK";
	}
	/**
	 * MySQLiteOpenHelper opens its file by this name, so changing it opens a new, empty database.
	 */
	public static final String DB_NAME = "easycar.db";
	public static final int DB_VERSION = 3;
	public static final int PAGE_SIZE = 11;
	// 1 标准洗车 2普通洗车
	public static final String STANDARD_ORDER_ITEM = "1";
	public static final String STANDARD_ORDER_ITEM2 = "2";

	/**
	 * 订单的Tabs
	 */
	public static final String TAB_ORDER_ALL = "tab_order_all";
	public static final String TAB_ORDER_UNFINISH = "tab_order_unfinish";
	public static final String TAB_ORDER_FINISHED = "tab_order_finished";
	public static final String TAB_ORDER_UNCOMMENT = "tab_order_uncomment";

	/**
	 * http连接编码方式
	 */
	public static final String HTTP_ENCODE = "GBK";

	/**
	 * 数据传递区域id
	 */
	public static final String AREA_ID = "102409";

	/**
	 * make a deep copy by serializing and deserializing the list.
	 */
	@SuppressWarnings("unchecked")
	public static <T> List<T> deepCopy(List<T> src) throws IOException,
			ClassNotFoundException {
		// The list and each element must be Serializable, or writeObject throws
		// NotSerializableException, which is an IOException.
		ByteArrayOutputStream byteOut = new ByteArrayOutputStream();
		ObjectOutputStream out = new ObjectOutputStream(byteOut);
		out.writeObject(src);
		
		ByteArrayInputStream byteIn = new ByteArrayInputStream(
				byteOut.toByteArray());
		ObjectInputStream in = new ObjectInputStream(byteIn);
		// The cast is unchecked, but it holds because the bytes were written from src; the result
		// shares no objects with src.
		List<T> dest = (List<T>) in.readObject();
		return dest;
	}

	public static String getDeviceInfo(Context context) {
		try {
			JSONObject json = new JSONObject();
			TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
			// Any failure here or below, such as a missing permission or a null service, is caught
			// and the method returns null.
			String device_id = tm.getDeviceId();
			WifiManager wifi =(WifiManager) context.getSystemService(Context.WIFI_SERVICE);
			String mac = wifi.getConnectionInfo().getMacAddress();
			json.put("mac", mac);
			// Fallback order is the telephony device id, then the MAC, then ANDROID_ID. Each one
			// is used only when the one before it is null or empty; the fixed MAC that Android 6
			// and later report to every app counts as empty.
			if (TextUtils.isEmpty(device_id) && !"02:00:00:00:00:00".equals(mac)) {
				device_id = mac;
			}
			if (TextUtils.isEmpty(device_id)) {
				device_id = Settings.Secure.getString(
						context.getContentResolver(),
						Settings.Secure.ANDROID_ID);
			}
			json.put("device_id", device_id);
			return json.toString();
		} catch (Exception e) {
			// On failure the method returns null rather than a partly filled JSON string.
			e.printStackTrace();
		}
		return null;
	}
	
	/**
	 * 数据更新Action
	 */
	public static final String FILTERACTION_STRING= "com.ky.yuqing.android.FILTERACTION";
    /**
     * 关闭数据更新Service
     */
    public static final String FILTERLAYOUTEXIT_STRING= "com.ky.yuqing.android.FILTEREXIT";
}
