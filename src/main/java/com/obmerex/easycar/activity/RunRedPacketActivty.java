/*
 * Shows one red-packet activity and lets the user try to grab it. The activity model arrives as
 * the parcelable "activity" extra. Tapping the image runs LoadData, which sends the customer and
 * activity ids to runResult in the background and, on code "0", refreshes the cached user. Code
 * "0" reveals the prize with its fee and dates and sets RESULT_OK, code "1" shows the failure
 * panel with RESULT_CANCELED, and any other code shows an error toast and leaves the image in
 * place so it can be tapped again. Both record buttons open SetupRedPacketActivity and close this
 * screen.
 */
package com.obmerex.easycar.activity;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obmerex.easycar.EpApplication;
import com.obmerex.easycar.R;
import com.obmerex.easycar.dao.IRedPacketDao;
import com.obmerex.easycar.dao.IUserDao;
import com.obmerex.easycar.dao.impl.RedPacketDaoImpl;
import com.obmerex.easycar.dao.impl.UserDaoImpl;
import com.obmerex.easycar.mode.RedPacketActivity;
import com.obmerex.easycar.mode.Response;
import com.obmerex.easycar.mode.SearchParam;
import com.obmerex.easycar.mode.User;
import com.obmerex.easycar.view.ProgressDialogCustom;
import com.ky.android.library.widget.MessagePrompt;

public class RunRedPacketActivty extends AbstractFragmentActivity implements
		View.OnClickListener {
	private ProgressDialogCustom myProgressDialog;
	private ImageView imageView;
	private FrameLayout frameLayout;
	private LinearLayout okLayout;
	private LinearLayout faildLayout;
	private IRedPacketDao dao = new RedPacketDaoImpl();
	private IUserDao userDao = new UserDaoImpl();
	/**
	 * The red-packet activity on display; it is read once in onCreate, and LoadData uses its id,
	 * fee and dates.
	 */
	private RedPacketActivity activity;
	private TextView beginTimeView;
	private TextView endTimeView;
	private TextView priceView;
	private Button recordBtn;
	private Button recordBtn2;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_fragment);
		if (getIntent() != null) {
			activity = getIntent().getParcelableExtra("activity");
			TextView title = (TextView) findViewById(R.id.title);
			// The screen title is the name of the red-packet activity.
			title.setText(activity.getName());
		}
		// This local back button is separate from the imageView field, which holds the tappable
		// packet image.
		ImageView imageView = (ImageView) findViewById(R.id.btn_back);
		imageView.setOnClickListener(this);
		this.imageView = (ImageView) findViewById(R.id.image);
		this.imageView.setOnClickListener(this);
		frameLayout = (FrameLayout) findViewById(R.id.layout);
		okLayout = (LinearLayout) findViewById(R.id.run_ok);
		faildLayout = (LinearLayout) findViewById(R.id.run_faild);

		priceView = (TextView) findViewById(R.id.price);
		beginTimeView = (TextView) findViewById(R.id.beginTime);
		endTimeView = (TextView) findViewById(R.id.endTime);
		recordBtn = (Button) findViewById(R.id.button);
		recordBtn2 = (Button) findViewById(R.id.button2);
		recordBtn.setOnClickListener(this);
		recordBtn2.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_back:
			// Leaving by back always reports RESULT_CANCELED, even if an earlier result set
			// RESULT_OK.
			setResult(RESULT_CANCELED);
			finish();
			break;
		case R.id.image:
			new LoadData().execute();
			break;
		case R.id.button:
		// Both buttons open the same setup screen with a fixed title extra, then close this one.
		case R.id.button2:
			Intent intent = new Intent(RunRedPacketActivty.this,
					SetupRedPacketActivity.class);
			intent.putExtra("title", "红包");
			startActivity(intent);
			overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
			finish();
			break;
		}
	}

	class LoadData extends AsyncTask<String, Integer, Response<String>> {

		@Override
		protected Response<String> doInBackground(String... params) {
			EpApplication application = (EpApplication) getApplication();
			// Without a cached user, empty CUS_ID and CUS_NAME values are sent.
			User user = application == null ? null : application.getmUser();
			SearchParam searchParam = new SearchParam();
			searchParam.setParam("CUS_ID", user == null ? "" : user.getId());
			searchParam
					.setParam("CUS_NAME", user == null ? "" : user.getName());
			searchParam.setParam("ACTIVITY_ID", activity.getId());
			Response<String> result = dao.runResult(application, searchParam);
			// On code "0" the profile is fetched again by customer id. If that call also returns
			// "0", the new user object keeps the old id and replaces the cached user.
			if (result.getCode().equals("0")) {
				SearchParam searchParam2 = new SearchParam();
				searchParam2.setParam("CUS_ID", user.getId());
				Response<User> userResponse = userDao.getInfo(application,
						searchParam2);
				if (userResponse.getCode().equals("0")) {
					User userNew = userResponse.getObject();
					userNew.setId(user.getId());
					application.setmUser(userNew);
				}
			}
			return result;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			startProgressDialog(0);
		}

		@Override
		protected void onPostExecute(Response<String> result) {
			super.onPostExecute(result);
			stopProgressDialog(0);
			// Each result branch hides the tap image and shows the frame; the code "1" branch also
			// swaps the frame's background to the failure picture.
			if (result.getCode().equals("0")) {
				priceView.setText(activity.getFee() + "元");
				beginTimeView.setText(activity.getBeginTime());
				endTimeView.setText(activity.getEndTime());
				imageView.setVisibility(View.GONE);
				frameLayout.setVisibility(View.VISIBLE);
				okLayout.setVisibility(View.VISIBLE);
				setResult(RESULT_OK);
			} else if (result.getCode().equals("1")) {
				imageView.setVisibility(View.GONE);
				frameLayout.setBackgroundResource(R.drawable.run_redpacket_faild);
				frameLayout.setVisibility(View.VISIBLE);
				faildLayout.setVisibility(View.VISIBLE);
				setResult(RESULT_CANCELED);
			} else {
				MessagePrompt.makeTextError(RunRedPacketActivty.this,
						"抢红包失败，请继续!", 0);
			}
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back sets RESULT_CANCELED and closes with the back animation. False is returned for
		// every key, and other keys are not passed to the superclass.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			setResult(RESULT_CANCELED);
			finish();
			overridePendingTransition(R.anim.back_left_in, R.anim.back_right_out);
		}
		return false;
	}

	@Override
	public void startProgressDialog(int pageIndex) {

		if (myProgressDialog == null) {

			myProgressDialog = new ProgressDialogCustom(this);
			myProgressDialog.setMessage("");
		}
		// The isShowing check keeps show from being called again on a dialog that is already
		// visible when the image is tapped twice.
		if (!myProgressDialog.isShowing()) {
			myProgressDialog.show();
		}
	}

	@Override
	public void stopProgressDialog(int pageIndex) {
		if (myProgressDialog != null) {
			myProgressDialog.dismiss();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

}
