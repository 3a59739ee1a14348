// Stand-in for Umeng analytics' MobclickAgent: calls are accepted and kept in memory; nothing leaves the machine.
package com.umeng.analytics;

import android.content.Context;

public class MobclickAgent {

	static boolean sCatchUncaughtExceptions;
	static boolean sDebugMode;
	/** The page (activity class) last resumed and not yet paused, or null. */
	static String sResumedPage;

	public static void setCatchUncaughtExceptions(boolean enable) {
		sCatchUncaughtExceptions = enable;
	}

	public static void setDebugMode(boolean debug) {
		sDebugMode = debug;
	}

	public static void onResume(Context context) {
		sResumedPage = context.getClass().getName();
	}

	public static void onPause(Context context) {
		sResumedPage = null;
	}
}
