/*
 * Shows one red-packet activity as a sized image with its name, and decides what a tap on the
 * image opens. The host passes the activity, the target size and a position as arguments, which
 * are read in onActivityCreated. The status field caches the server's answer to whether the
 * logged-in user already took part. StatusTask fills it in the background once the view is ready,
 * a local account-change broadcast resets it to "-1", and CheckAndOpenTask queries again on a tap
 * while it is still unknown. A tap with no user goes to login instead.
 */
package com.obmerex.easycar.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.obmerex.easycar.EpApplication;
import com.obmerex.easycar.R;
import com.obmerex.easycar.activity.AbstractFragmentActivity;
import com.obmerex.easycar.activity.LoginActivity;
import com.obmerex.easycar.activity.RunRedPacketActivty;
import com.obmerex.easycar.dao.IRedPacketDao;
import com.obmerex.easycar.dao.impl.RedPacketDaoImpl;
import com.obmerex.easycar.mode.RedPacketActivity;
import com.obmerex.easycar.mode.Response;
import com.obmerex.easycar.mode.SearchParam;
import com.obmerex.easycar.mode.User;
import com.ky.android.library.widget.MessagePrompt;
import com.nostra13.universalimageloader.core.assist.ImageSize;

public class RedPacketActivityFragment extends BaseFragment implements
		View.OnClickListener {
	/**
	 * Parcelable model read from the "activity" argument. showImgage and both tasks use it without
	 * a null check, so that argument must be supplied.
	 */
	private RedPacketActivity activity;
	/**
	 * Index from the arguments, passed unchanged to the host's startProgressDialog and
	 * stopProgressDialog.
	 */
	private int position;
	private ImageView imageView;
	private TextView textView;
	private View rootView;
	private int width;
	private int height;
	private String KEY_CONTENT = "RedPacketActivityFragment:imgUrl";
	private String status = "-1"; // 1已经参与了，-1需要查询
	private AccountBroadcast receiver;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		LocalBroadcastManager manager = LocalBroadcastManager
				.getInstance(getActivity());
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("com.obmerex.easyCar.ACCOUNT_CHANGE");
		receiver = new AccountBroadcast();
		// Registered in onCreate and unregistered in onDestroy, so the receiver lives as long as
		// the fragment, not its view.
		manager.registerReceiver(receiver, intentFilter);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		// The inflated view is kept across onCreateView calls. If it is still attached to an old
		// parent, it is detached first, because a view can have only one parent.
		if (rootView == null) {
			rootView = inflater.inflate(R.layout.activity_image_fragment, null);
		}
		ViewGroup p = (ViewGroup) rootView.getParent();
		if (p != null) {
			p.removeView(rootView);
		}
		return rootView;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		Bundle args = getArguments();
		if (args != null) {
			activity = args.getParcelable("activity");
			width = args.getInt("width");
			height = args.getInt("height");
			position = args.getInt("position");
		}
		// Must come after the arguments are read, since it sizes the image from width and height
		// and shows the activity's name.
		showImgage();
		EpApplication app = ((EpApplication) getActivity().getApplication());
		User user = app.getmUser();
		// The status is fetched ahead of time only when a user is logged in and the status is
		// still unknown. A later onActivityCreated on the same instance, with a known status,
		// skips the query.
		if (user!=null && status.equals("-1")) {
			new StatusTask().execute();
		}
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	private void showImgage() {
		imageView = (ImageView) rootView.findViewById(R.id.image);
		imageView.setOnClickListener(this);
		textView = (TextView) rootView.findViewById(R.id.text);
		textView.setText(activity.getName());
		// ImageSize here only carries the width and height, so the height used equals the height
		// argument. Setting the max and min sizes to the same values pins the ImageView to exactly
		// width by height.
		ImageSize targetSize = new ImageSize(width, height);
		ViewGroup.LayoutParams lp = imageView.getLayoutParams();
		lp.width = width;
		lp.height = targetSize.getHeight();

		imageView.setLayoutParams(lp);
		imageView.setMaxWidth(width);
		imageView.setMaxHeight(targetSize.getHeight());

		imageView.setMinimumWidth(width);
		imageView.setMinimumHeight(targetSize.getHeight());
	}

	@Override
	public void onClick(View v) {
		EpApplication app = (EpApplication) getActivity().getApplication();
		User user = app.getmUser();
		if (user==null) {
			Intent intent = new Intent(getActivity(), LoginActivity.class);
			getActivity().startActivity(intent);
			getActivity().overridePendingTransition(R.anim.in_from_right,
					R.anim.out_to_left);
		} else {
			// Branches on the cached status. "1" shows the notice without a network call, and "-1"
			// queries first. Any other value, such as a different server code stored by
			// StatusTask, opens the red-packet screen at once.
			if (status.equals("1")) {
				MessagePrompt.makeTextNotice(getActivity(), "您已经抢过红包了！",
						Toast.LENGTH_SHORT);
			} else if (status.equals("-1")) {
				// Status is unknown, so query first and let CheckAndOpenTask decide what to open.
				new CheckAndOpenTask().execute();
			} else {
				Intent intent = new Intent(getActivity(),
						RunRedPacketActivty.class);
				intent.putExtra("activity", activity);
				getActivity().startActivity(intent);
				getActivity().overridePendingTransition(R.anim.in_from_right,
						R.anim.out_to_left);
			}

		}

	}

	@Override
	public void onDestroy() {
		KEY_CONTENT = null;
		rootView = null;
		if (receiver != null) {
			LocalBroadcastManager manager = LocalBroadcastManager
					.getInstance(getActivity());
			manager.unregisterReceiver(receiver);
		}
		super.onDestroy();
	}

	class AccountBroadcast extends BroadcastReceiver {

		@Override
		public void onReceive(Context arg0, Intent arg1) {
			status = "-1"; // 账号变化，需重新查询
		}

	}

	/**
	 * Background check that only stores the server code into status: it shows no progress and
	 * opens nothing. Its result lets a later tap skip CheckAndOpenTask.
	 */
	class StatusTask extends AsyncTask<Void, Void, Response<String>> {

		@Override
		protected Response<String> doInBackground(Void... params) {
			EpApplication app = (EpApplication) getActivity().getApplication();
			User user = app.getmUser();
			SearchParam param = new SearchParam();
			// With no logged-in user, an empty CUST_ID is sent rather than failing here.
			param.setParam("CUST_ID", user == null ? "" : user.getId());
			param.setParam("ACTIVITY_ID", activity.getId());
			IRedPacketDao dao = new RedPacketDaoImpl();
			Response<String> result = dao.hasRuned(app, param);
			return result;
		}

		@Override
		protected void onPostExecute(Response<String> result) {
			super.onPostExecute(result);

			status = result.getCode();

		}

	}

	class CheckAndOpenTask extends AsyncTask<Void, Void, Response<String>> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// The progress dialog is shown only while the fragment is attached. The host activity
			// must be an AbstractFragmentActivity, or the cast fails.
			if (getActivity() != null) {
				((AbstractFragmentActivity) getActivity())
						.startProgressDialog(position);

			}
		}

		@Override
		protected Response<String> doInBackground(Void... params) {
			EpApplication app = (EpApplication) getActivity().getApplication();
			User user = app.getmUser();
			SearchParam param = new SearchParam();
			param.setParam("CUST_ID", user == null ? "" : user.getId());
			param.setParam("ACTIVITY_ID", activity.getId());
			IRedPacketDao dao = new RedPacketDaoImpl();
			Response<String> result = dao.hasRuned(app, param);
			return result;
		}

		@Override
		protected void onPostExecute(Response<String> result) {
			super.onPostExecute(result);
			if (getActivity() != null) {
				((AbstractFragmentActivity) getActivity())
						.stopProgressDialog(position);
			}
			// The server code replaces the local status. Any code other than "1", including "-1",
			// opens the red-packet screen, unless the fragment has left its screen meanwhile.
			status = result.getCode();
			if (getActivity() == null) {
				return;
			}
			if (status.equals("1")) {
				MessagePrompt.makeTextNotice(getActivity(), "您已经抢过红包了！",
						Toast.LENGTH_SHORT);
			} else {
				Intent intent = new Intent(getActivity(),
						RunRedPacketActivty.class);
				intent.putExtra("activity", activity);
				getActivity().startActivity(intent);
				getActivity().overridePendingTransition(R.anim.in_from_right,
						R.anim.out_to_left);

			}
		}

	}

}
