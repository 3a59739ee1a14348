package com.obmerex.easycar.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.util.Log;

import com.obmerex.easycar.activity.UpgradeActivity;

public class UpgradeService extends Service {

	private static String TAG = "UpdateService";
	private String updateUrl;

	/**
	 * Runs onStart. Should the process die before the job is done, the system starts the service
	 * again with its start intent, never with a null one.
	 */
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		super.onStartCommand(intent, flags, startId);
		return START_REDELIVER_INTENT;
	}

	@Override
	public void onStart(Intent intent, int startId) {
		super.onStart(intent, startId);
		Log.v(TAG, "updateService onStart");
		// The starting intent must carry an "updateUrl" extra; without extras, getExtras() returns
		// null.
		updateUrl = intent.getExtras().getString("updateUrl");
		new Thread() {
			@Override
			public void run() {
				Intent intent = new Intent(UpgradeService.this,
						UpgradeActivity.class);
				// A service context has no task of its own, so FLAG_ACTIVITY_NEW_TASK is required
				// to start an activity from here.
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				intent.putExtra("updateUrl", updateUrl);
				startActivity(intent);
				stopSelf();
			}
		}.start();

	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
}
