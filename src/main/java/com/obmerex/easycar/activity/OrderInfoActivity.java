/*
 * Shows the details of one order. onCreate reads the ids and status from the intent, shows a
 * provisional status, then starts LoadData, which queries the order, its washer and the car photos
 * off the main thread and fills the views in onPostExecute. The status from the server replaces
 * the one from the intent and decides whether the share button shows. The evaluation screen is
 * opened with request code 100, and a successful result reruns LoadData. Back navigation goes
 * through back(), so a launch from a notice still lands on MainActivity.
 */
package com.obmerex.easycar.activity;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.obmerex.easycar.EpApplication;
import com.obmerex.easycar.R;
import com.obmerex.easycar.adapter.CarPhotoAdapter;
import com.obmerex.easycar.dao.IOrderDao;
import com.obmerex.easycar.dao.IWashStaffDao;
import com.obmerex.easycar.dao.impl.OrderDaoImpl;
import com.obmerex.easycar.dao.impl.WashStaffDaoImpl;
import com.obmerex.easycar.mode.CarPhotos;
import com.obmerex.easycar.mode.Order;
import com.obmerex.easycar.mode.Response;
import com.obmerex.easycar.mode.SearchParam;
import com.obmerex.easycar.mode.User;
import com.obmerex.easycar.mode.WashStaff;
import com.obmerex.easycar.view.ProgressDialogCustom;
import com.ky.android.library.widget.MessagePrompt;

import it.sephiroth.horizontalvariablelistview.widget.HListView;

import java.util.ArrayList;
import java.util.List;

/**
 * 订单详情：订单、洗车员及星级、洗车前后照片（点击进入图集），未洗车的订单可分享车辆地址，洗车员可查看历史评价和评价。
 * 由订单列表和推送打开（"order_id"、"wash_staff_id"、"order_sts"，推送时未打开应用则带 "notice_login"）。
 */
public class OrderInfoActivity extends AbstractFragmentActivity implements View.OnClickListener {

	/**
	 * 订单状态 0 到 6 的名称
	 */
	private static final String[] STS_NAMES = { "未受理", "未洗车", "已洗车", "已撤单", "已退款", "洗车员已接收", "未评价" };

	private IOrderDao orderDao = new OrderDaoImpl();
	private IWashStaffDao washStaffDao = new WashStaffDaoImpl();
	private ProgressDialogCustom myProgressDialog;

	/**
	 * getStringExtra returns null for a missing extra, so these fields can become null after
	 * onCreate; the comparisons below put the constant first so that null is tolerated.
	 */
	private String orderId = "";
	/**
	 * Starts as the intent value and is overwritten by the order's processing staff id once
	 * LoadData finds one.
	 */
	private String washStaffId = "";
	private String orderSts = "";
	private boolean noticeLogin = false;

	/**
	 * Both stay null until a load succeeds.
	 */
	private Order order;
	private WashStaff washStaff;
	/**
	 * Both lists are handed to the adapters in onCreate and later refilled in place, so the
	 * adapters see new photos after notifyDataSetChanged.
	 */
	private List<String> bfPhotos = new ArrayList<String>();
	private List<String> afPhotos = new ArrayList<String>();
	private CarPhotoAdapter bfAdapter, afAdapter;

	private Button shareBtn;
	private TextView statusView, itemView, priceView, addressView, carNumView, hopeDateView, createTimeView, nameView;
	/**
	 * Five star images, filled from left to right according to the staff member's star level.
	 */
	private ImageView[] stars = new ImageView[5];

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (getIntent() != null) {
			orderId = getIntent().getStringExtra("order_id");
			washStaffId = getIntent().getStringExtra("wash_staff_id");
			orderSts = getIntent().getStringExtra("order_sts");
			noticeLogin = getIntent().getBooleanExtra("notice_login", false);
		}
		setContentView(R.layout.order_info);
		ImageView backView = (ImageView) findViewById(R.id.btn_back);
		backView.setOnClickListener(this);
		TextView title = (TextView) findViewById(R.id.title);
		title.setText("订单详情");
		shareBtn = (Button) findViewById(R.id.btn_right);
		shareBtn.setBackgroundResource(R.drawable.transparent);
		shareBtn.setText(getResources().getString(R.string.orders_share_addr));
		shareBtn.setOnClickListener(this);
		findViewById(R.id.evaluate).setOnClickListener(this);
		statusView = (TextView) findViewById(R.id.order_status);
		itemView = (TextView) findViewById(R.id.order_item);
		priceView = (TextView) findViewById(R.id.order_price);
		addressView = (TextView) findViewById(R.id.address);
		carNumView = (TextView) findViewById(R.id.carNum_view);
		hopeDateView = (TextView) findViewById(R.id.order_hope_date);
		createTimeView = (TextView) findViewById(R.id.createTime_view);
		nameView = (TextView) findViewById(R.id.name);
		stars[0] = (ImageView) findViewById(R.id.star1);
		stars[1] = (ImageView) findViewById(R.id.star2);
		stars[2] = (ImageView) findViewById(R.id.star3);
		stars[3] = (ImageView) findViewById(R.id.star4);
		stars[4] = (ImageView) findViewById(R.id.star5);
		bfAdapter = new CarPhotoAdapter(this, R.layout.card_photo, bfPhotos);
		((HListView) findViewById(R.id.bfListView)).setAdapter(bfAdapter);
		afAdapter = new CarPhotoAdapter(this, R.layout.card_photo, afPhotos);
		((HListView) findViewById(R.id.afListView)).setAdapter(afAdapter);
		// The status from the intent is shown right away; LoadData redoes this later with the
		// server value.
		showStatus();
		new LoadData().execute();
	}

	/**
	 * 未洗车（0、1、5）的订单才能分享车辆地址
	 */
	private void showStatus() {
		// Statuses 0, 1 and 5 are the unwashed ones; any other value, including null, hides the
		// button.
		boolean unwashed = "0".equals(orderSts) || "1".equals(orderSts) || "5".equals(orderSts);
		shareBtn.setVisibility(unwashed ? View.VISIBLE : View.GONE);
		try {
			// A status that is not numeric or is out of range, such as 7, falls into the catch and
			// leaves the label blank.
			statusView.setText(STS_NAMES[Integer.parseInt(orderSts)]);
		} catch (Exception e) {
			statusView.setText("");
		}
	}

	@Override
	public void onClick(View v) {
		Intent intent;
		switch (v.getId()) {
		case R.id.btn_back:
			back();
			break;
		case R.id.btn_right:
			intent = new Intent(this, ShareAddrMapActivity.class);
			intent.putExtra("order_id", orderId);
			startActivity(intent);
			overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
			break;
		case R.id.evaluate:
			intent = new Intent(this, EvaluateHisActivity.class);
			intent.putExtra("wash_staff_id", washStaffId);
			intent.putExtra("wash_staff_name", washStaff.getName());
			intent.putExtra("wash_star_level", washStaff.getStarLevel());
			intent.putExtra("order_id", orderId);
			// 只有已洗车未评价（6）的订单可以评价
			intent.putExtra("is_comment", "6".equals(order.getSts()) ? order.getIsComment() : "Y");
			// Request code 100 is the one onActivityResult matches in order to reload.
			startActivityForResult(intent, 100);
			overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// 评价后重新查询订单状态和洗车员星级
		if (resultCode == RESULT_OK && requestCode == 100) {
			// A fresh task is needed because an AsyncTask instance can run only once.
			new LoadData().execute();
		}
	}

	/**
	 * 从推送打开（应用未打开）时返回主界面
	 */
	private void back() {
		if (noticeLogin) {
			// MainActivity is started before finish so that the main screen takes this screen's
			// place instead of the app closing.
			startActivity(new Intent(this, MainActivity.class));
		}
		finish();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			back();
		}
		return false;
	}

	@Override
	public void finish() {
		super.finish();
		// Every finish, including the one in back(), plays the leftward exit animation.
		overridePendingTransition(R.anim.back_left_in, R.anim.back_right_out);
	}

	@Override
	public void startProgressDialog(int taskCode) {
		// One dialog is created lazily and reused; taskCode is ignored, and dismissing keeps the
		// instance for the next load.
		if (myProgressDialog == null) {
			myProgressDialog = new ProgressDialogCustom(this);
			myProgressDialog.setMessage("");
		}
		if (!myProgressDialog.isShowing()) {
			myProgressDialog.show();
		}
	}

	@Override
	public void stopProgressDialog(int taskCode) {
		if (myProgressDialog != null) {
			myProgressDialog.dismiss();
		}
	}

	/**
	 * 查询订单，再查询其洗车员和车辆照片
	 */
	class LoadData extends AsyncTask<String, Integer, Response<Order>> {
		/**
		 * These are filled in doInBackground and read in onPostExecute, and AsyncTask makes those
		 * writes visible to the UI thread. staffResponse stays null when no staff id is known.
		 */
		private Response<WashStaff> staffResponse;
		private Response<CarPhotos> photoResponse;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			startProgressDialog(0);
		}

		@Override
		protected Response<Order> doInBackground(String... params) {
			EpApplication app = (EpApplication) getApplication();
			// Without an application object or a logged-in user, the order is queried with an
			// empty CUS_ID.
			User user = app == null ? null : app.getmUser();
			SearchParam searchParam = new SearchParam();
			searchParam.setParam("ORDER_ID", orderId);
			searchParam.setParam("CUS_ID", user == null ? "" : user.getId());
			Response<Order> response = orderDao.queryOrderInfo(app, searchParam);
			// The processing staff named in the order takes priority; if the query fails or names
			// nobody, the id from the intent is kept.
			if ("0".equals(response.getCode()) && !TextUtils.isEmpty(response.getObject().getProcessStaffId())) {
				washStaffId = response.getObject().getProcessStaffId();
			}
			// The staff lookup is skipped entirely when neither source gives an id.
			if (!TextUtils.isEmpty(washStaffId)) {
				searchParam = new SearchParam();
				searchParam.setParam("WASH_STAFF_ID", washStaffId);
				staffResponse = washStaffDao.queryWashStaffInfo(app, searchParam);
			}
			// Photos are queried whatever the order result was.
			searchParam = new SearchParam();
			searchParam.setParam("ORDER_ID", orderId);
			photoResponse = orderDao.queryCarPhotos(app, searchParam);
			return response;
		}

		@Override
		protected void onPostExecute(Response<Order> response) {
			super.onPostExecute(response);
			stopProgressDialog(0);
			// On failure only the error is shown; the views, the lists and order stay as they
			// were.
			if (!"0".equals(response.getCode())) {
				MessagePrompt.makeTextError(OrderInfoActivity.this, response.getMessage(), 0);
				return;
			}
			order = response.getObject();
			// The server status replaces the intent status before showStatus runs again.
			orderSts = order.getSts();
			showStatus();
			itemView.setText(order.getItemName());
			// For example, a total of 30 with an offline fee of 10 shows 30元 plus a note to pay
			// 10元 in cash; an offline fee of exactly "0" marks the order as paid in full.
			priceView.setText(order.getTotalFee() + "元" + ("0".equals(order.getOfflineFee()) ? "（已付清）"
					: "（需现金支付" + order.getOfflineFee() + "元）"));
			addressView.setText(order.getParkAddress());
			carNumView.setText(order.getCarNumber());
			hopeDateView.setText(order.getHopeTimeDesc());
			createTimeView.setText(order.getCreateTime());
			if (staffResponse != null && "0".equals(staffResponse.getCode())) {
				washStaff = staffResponse.getObject();
				findViewById(R.id.staffLy).setVisibility(View.VISIBLE);
				nameView.setText(washStaff.getName());
				try {
					// A level of 3 sets stars 0 to 2 to star_b and leaves 3 and 4 as star_a; a
					// level that is not numeric leaves the stars unchanged.
					int level = Integer.parseInt(washStaff.getStarLevel());
					for (int i = 0; i < stars.length; i++) {
						stars[i].setImageResource(i < level ? R.drawable.star_b : R.drawable.star_a);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			// The lists are replaced only when the photo query succeeds, and each section is
			// hidden while its list is empty.
			if ("0".equals(photoResponse.getCode())) {
				bfPhotos.clear();
				bfPhotos.addAll(photoResponse.getObject().getBfPhotos());
				afPhotos.clear();
				afPhotos.addAll(photoResponse.getObject().getAfPhotos());
			}
			findViewById(R.id.photoForBf).setVisibility(bfPhotos.size() > 0 ? View.VISIBLE : View.GONE);
			findViewById(R.id.photoForAf).setVisibility(afPhotos.size() > 0 ? View.VISIBLE : View.GONE);
			bfAdapter.notifyDataSetChanged();
			afAdapter.notifyDataSetChanged();
		}
	}
}
