/*
 * Reports whether any network is currently connected, using the active network from
 * ConnectivityManager.
 */
package com.ky.android.library.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * 网络状态检查
 */
public class NetworkCheckUtil {

	/**
	 * 当前是否有已连接的网络（任何类型）
	 */
	public static boolean isNetworkConnected(Context context) {
		ConnectivityManager connectivityManager = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		if (connectivityManager == null)
			return false;
		// No active network gives null, and a network that is still connecting is not yet
		// isConnected; both cases answer false.
		NetworkInfo netInfo = connectivityManager.getActiveNetworkInfo();
		return netInfo != null && netInfo.isConnected();
	}
}
