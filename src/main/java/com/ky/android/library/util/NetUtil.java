/*
 * Reads the SIM operator code, the active network type and byte counters from TrafficStats.
 * initNetFlow stores this app's current send and receive totals in the default SharedPreferences,
 * under keys suffixed with the process uid. currNetFlow reads the counters the same way and
 * subtracts that stored baseline, so initNetFlow must run first for the result to be a delta. On
 * API 8 and above the counters are per uid, falling back to device totals when either is -1. Older
 * platforms sum TrafficStatsLL's mobile and Wi-Fi counters.
 */
package com.ky.android.library.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.TrafficStats;
import android.os.Build;
import android.os.Process;
import android.preference.PreferenceManager;
import android.telephony.TelephonyManager;
import android.util.Log;

/**
 * @file NetUtil.java
 * @brief 获取网络信息工具类
 */

public final class NetUtil {

	/**
	 * GetNetWorkMobile
	 * 
	 * @return 00或02为中国移动用户， 01或06为中国联通
	 */
	public static String getNetWorkMobile(Context context) {
		String providersName = "";
		TelephonyManager iPhoneManager = (TelephonyManager) context
				.getSystemService(Context.TELEPHONY_SERVICE);
		String IMSI = iPhoneManager.getSimOperator();
		Log.d("==sim===", " " + IMSI);
		if (null == IMSI || IMSI.equals("")) {
			return providersName;
		}
		try {
			// Keeps the fourth and fifth characters of the operator code, so "12345" gives "45". A
			// code shorter than five characters throws here, and the empty string is returned.
			providersName = IMSI.substring(3, 5);
		} catch (Exception e) {
			e.printStackTrace();
		}

		return providersName;
	}

	/**
	 * Bytes sent by this app's uid. TrafficStats returns -1 when per-uid stats are unsupported,
	 * which initNetFlow and currNetFlow check for.
	 */
	public static long getNetFlowUp() {
		int uid = Process.myUid();
		Log.d("===uid===", String.valueOf(uid));
		return TrafficStats.getUidTxBytes(uid);
	}

	public static long getNetFlowDown() {
		int uid = Process.myUid();
		return TrafficStats.getUidRxBytes(uid);
	}

	public static long getTotalNetFlowUp() {
		return TrafficStats.getTotalTxBytes();
	}

	public static long getTotalNetFlowDown() {
		return TrafficStats.getTotalRxBytes();
	}

	/**
	 * 当前网络是否为wifi
	 */
	public static boolean isWifi(Context context) {
		boolean result = false;
		ConnectivityManager connectivityManager = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		if (connectivityManager != null) {
			NetworkInfo netInfo = connectivityManager.getActiveNetworkInfo();
			if (netInfo != null) {
				// Compares the active network's type name case-insensitively. With no active
				// network the result stays false.
				String name = netInfo.getTypeName();
				result = "WIFI".equalsIgnoreCase(name);
			}
		}
		return result;
	}

	/**
	 * 当前网络是否为移动网络
	 */
	public static boolean isMob(Context context) {
		boolean result = false;
		ConnectivityManager connectivityManager = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		if (connectivityManager != null) {
			NetworkInfo netInfo = connectivityManager.getActiveNetworkInfo();
			if (netInfo != null) {
				String name = netInfo.getTypeName();
				result = "MOBILE".equalsIgnoreCase(name);
			}
		}
		return result;
	}

	public static void initNetFlow(Context context) {
		int uid = Process.myUid();
		long tcp_snd;
		long tcp_rcv;
		if (Build.VERSION.SDK_INT >= 8) {
			tcp_snd = getNetFlowUp();
			tcp_rcv = getNetFlowDown();
			// If either per-uid counter is -1, both switch to device-wide totals, so send and
			// receive always come from the same source.
			if (tcp_snd == -1 || tcp_rcv == -1) {
				tcp_snd = getTotalNetFlowUp();
				tcp_rcv = getTotalNetFlowDown();
			}
		} else {
			tcp_snd = TrafficStatsLL.getMobileTxBytes()
					+ TrafficStatsLL.getWifiTxBytes();
			tcp_rcv = TrafficStatsLL.getMobileRxBytes()
					+ TrafficStatsLL.getWifiRxBytes();
		}
		SharedPreferences preference = PreferenceManager
				.getDefaultSharedPreferences(context);
		preference.edit().putLong("tcp_snd_" + String.valueOf(uid), tcp_snd)
				.commit();
		preference.edit().putLong("tcp_rcv_" + String.valueOf(uid), tcp_rcv)
				.commit();
	}

	public static long[] currNetFlow(Context context) {
		long current_tcp_snd;
		long current_tcp_rcv;
		long last_tcp_snd = -1;
		long last_tcp_rcv = -1;

		int uid = Process.myUid();
		if (Build.VERSION.SDK_INT >= 8) {
			current_tcp_snd = getNetFlowUp();
			current_tcp_rcv = getNetFlowDown();
			if (current_tcp_snd == -1 || current_tcp_rcv == -1) {
				current_tcp_snd = getTotalNetFlowUp();
				current_tcp_rcv = getTotalNetFlowDown();
			}
		} else {
			current_tcp_snd = TrafficStatsLL.getMobileTxBytes()
					+ TrafficStatsLL.getWifiTxBytes();
			current_tcp_rcv = TrafficStatsLL.getMobileRxBytes()
					+ TrafficStatsLL.getWifiRxBytes();
		}

		SharedPreferences preference = PreferenceManager
				.getDefaultSharedPreferences(context);
		last_tcp_snd = preference.getLong(
				"tcp_snd_" + String.valueOf(uid), -1);
		last_tcp_rcv = preference.getLong(
				"tcp_rcv_" + String.valueOf(uid), -1);

		// The baseline is subtracted only when both stored values exist and both current counters
		// exceed them; otherwise the raw counters are returned. Example: a baseline of 1000 sent
		// and 2000 received, with current values 1500 and 2600, gives {500, 600}.
		if (last_tcp_snd != -1 && last_tcp_rcv != -1) {
			if (last_tcp_snd < current_tcp_snd && last_tcp_rcv < current_tcp_rcv) {
				current_tcp_snd = current_tcp_snd - last_tcp_snd;
				current_tcp_rcv = current_tcp_rcv - last_tcp_rcv;
			}
		}
		long[] tcp = { current_tcp_snd, current_tcp_rcv };
		return tcp;
	}
}
