/*
 * Shows a title, with a default when the extra is empty, and the installed versionName read from
 * the package manager.
 */
package com.obmerex.easycar.activity;

import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.ky.android.library.util.StringUtil;
import com.obmerex.easycar.R;

/**
 * 关于：应用名称与版本号
 */
public class SetupAboutActivity extends AbstractFragmentActivity implements
		View.OnClickListener {
	protected final String TAG = SetupAboutActivity.class.getSimpleName();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.setup_about);

		// getStringExtra may return null; StringUtil.isEmpty treats null as empty, so the default
		// title is used.
		String title = getIntent().getStringExtra("title");
		ImageView backView = (ImageView) findViewById(R.id.btn_back);
		backView.setOnClickListener(this);
		TextView titleView = (TextView) findViewById(R.id.title);
		titleView.setText(StringUtil.isEmpty(title) ? "关于" : title);

		TextView versionView = (TextView) findViewById(R.id.version_view);
		try {
			// This looks up the app's own package; if it is not found, the layout's text stays.
			versionView.setText("版本 "
					+ getPackageManager().getPackageInfo(getPackageName(), 0).versionName);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.btn_back) {
			finish();
		}
	}

	@Override
	public void finish() {
		super.finish();
		// Runs on every close, the back key included, to play the return animation.
		overridePendingTransition(R.anim.back_left_in, R.anim.back_right_out);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
		}
		return false;
	}

	/**
	 * There is no background work, so the progress hooks are empty.
	 */
	@Override
	public void startProgressDialog(int progressTitleId) {
	}

	@Override
	public void stopProgressDialog(int progressTitleId) {
	}
}
