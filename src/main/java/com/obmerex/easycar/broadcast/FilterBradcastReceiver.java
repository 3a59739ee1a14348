/*
 * Hands every intent it receives to the listener given at construction, and ignores the broadcast
 * when that listener is null. The actions it hears depend on the filter it is registered with.
 */
package com.obmerex.easycar.broadcast;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * 筛选广播接收器：把收到的筛选广播交给监听者
 */
public class FilterBradcastReceiver extends BroadcastReceiver {

	private FilterBradcastListener listener;

	public FilterBradcastReceiver(FilterBradcastListener listener) {
		this.listener = listener;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		if (listener != null) {
			listener.filterBradcastEvent(intent);
		}
	}

	public interface FilterBradcastListener {
		public void filterBradcastEvent(Intent intent);
	}
}
