// Stand-in for JPush's JPushInterface: calls are accepted and kept in memory; nothing leaves the machine.
package cn.jpush.android.api;

import java.util.LinkedHashSet;
import java.util.Set;

import android.content.Context;

public class JPushInterface {

	static String sAlias;
	static Set<String> sTags = new LinkedHashSet<String>();
	/** The activity last resumed and not yet paused, or null. */
	static String sResumedPage;

	public static void setAliasAndTags(Context context, String alias, Set<String> tags,
			TagAliasCallback callback) {
		sAlias = alias;
		sTags = tags == null ? new LinkedHashSet<String>() : new LinkedHashSet<String>(tags);
		if (callback != null) {
			callback.gotResult(0, alias, tags);
		}
	}

	public static void onResume(Context context) {
		sResumedPage = context.getClass().getName();
	}

	public static void onPause(Context context) {
		sResumedPage = null;
	}
}
