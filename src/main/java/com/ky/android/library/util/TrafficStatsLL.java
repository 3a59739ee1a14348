/*
 * Sums kernel byte counters for a family of interfaces. It lists the network directory, matches
 * interface names by prefix and reads each counter file as a long.
 */
package com.ky.android.library.util;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;

/**
 * 流量统计（底层方式）：系统 TrafficStats 不可用时，直接读取 /sys/class/net/网卡/statistics
 * 下的计数。移动网卡名以 rmnet、ppp、ccmni、pdp 开头，wifi 网卡名以 wlan、eth 开头。
 * 读不到的网卡计 0，所以没有对应网卡时结果为 0。
 */
public class TrafficStatsLL {

	private static final String NET_DIR = "/sys/class/net";
	private static final String[] MOBILE_IFACES = { "rmnet", "ppp", "ccmni", "pdp" };
	private static final String[] WIFI_IFACES = { "wlan", "eth" };

	public static long getMobileTxBytes() {
		return sumBytes(MOBILE_IFACES, "tx_bytes");
	}

	public static long getMobileRxBytes() {
		return sumBytes(MOBILE_IFACES, "rx_bytes");
	}

	public static long getWifiTxBytes() {
		return sumBytes(WIFI_IFACES, "tx_bytes");
	}

	public static long getWifiRxBytes() {
		return sumBytes(WIFI_IFACES, "rx_bytes");
	}

	/**
	 * 名字以 prefixes 之一开头的网卡的计数之和
	 */
	private static long sumBytes(String[] prefixes, String counter) {
		long total = 0;
		// list returns null when the directory is missing or unreadable, which gives 0.
		String[] ifaces = new File(NET_DIR).list();
		if (ifaces == null)
			return total;
		for (String iface : ifaces) {
			for (String prefix : prefixes) {
				if (iface.startsWith(prefix)) {
					total += readLong(new File(NET_DIR + "/" + iface + "/statistics/" + counter));
					// Stopping at the first matching prefix means each interface is added at most
					// once.
					break;
				}
			}
		}
		return total;
	}

	private static long readLong(File file) {
		BufferedReader reader = null;
		try {
			reader = new BufferedReader(new FileReader(file));
			// An empty file makes readLine return null, and text that is not a number fails
			// parseLong; both fall into the catch and count as 0.
			return Long.parseLong(reader.readLine().trim());
		} catch (Exception e) {
			return 0;
		} finally {
			try {
				if (reader != null)
					reader.close();
			} catch (Exception e) {
			}
		}
	}
}
