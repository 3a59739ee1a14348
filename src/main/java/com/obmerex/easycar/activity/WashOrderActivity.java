/*
 * Collects everything a wash order needs, shows its price and submits it. onCreate reads title,
 * isSubscribe and vipCode from the launching intent, registers a local receiver for the chosen
 * address and starts ItemTask. The car, time slot and coupons come back through onActivityResult,
 * while the address arrives by broadcast. ItemTask fills orderItem and priceStatus, and showPrice
 * recomputes the payable amount from orderItem and the coupon list whenever either changes. The
 * confirm button checks address, car, time and price in that order and only then runs SubmitTask,
 * which builds the request from the same fields and opens the order details on success.
 */
package com.obmerex.easycar.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Paint;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.obmerex.easycar.EpApplication;
import com.obmerex.easycar.R;
import com.obmerex.easycar.dao.IOrderDao;
import com.obmerex.easycar.dao.impl.OrderDaoImpl;
import com.obmerex.easycar.mode.Address;
import com.obmerex.easycar.mode.Car;
import com.obmerex.easycar.mode.Coupon;
import com.obmerex.easycar.mode.Order;
import com.obmerex.easycar.mode.OrderItem;
import com.obmerex.easycar.mode.Response;
import com.obmerex.easycar.mode.SearchParam;
import com.obmerex.easycar.mode.User;
import com.obmerex.easycar.util.Constants;
import com.obmerex.easycar.view.ProgressDialogCustom;
import com.ky.android.library.widget.MessagePrompt;

import java.util.ArrayList;

/**
 * 上门洗车下单：车辆地址（AddressHisActivity 以 CAR_ADDRESS 广播送回）、车辆（CarBasicInfoActivity）、
 * 预约时间（DateTimePickerActivity）、洗车项目价格（含首次洗车和后付费判断）、优惠券（CouponListActivity），
 * 提交后打开订单详情。
 */
public class WashOrderActivity extends AbstractFragmentActivity implements View.OnClickListener {

	/**
	 * Request codes that let onActivityResult tell the car, time and coupon pickers apart; the
	 * address picker is started without one because its result comes back by broadcast.
	 */
	private static final int REQUEST_CAR = 1;
	private static final int REQUEST_DATE = 2;
	private static final int REQUEST_COUPON = 3;

	/**
	 * Used by both ItemTask and SubmitTask from their background threads.
	 */
	private IOrderDao orderDao = new OrderDaoImpl();
	private ProgressDialogCustom myProgressDialog;
	/**
	 * Registered in onCreate and unregistered in onDestroy, so address is kept current for as long
	 * as this activity lives.
	 */
	private CarAddressReceiver receiver;

	private TextView addressView, carView, dateView, itemView, priceView, orgPriceView, priceStatusView, couponView;

	/**
	 * These defaults stay when the intent carries no extras; a non-empty vipCode overrides the
	 * price status text and is sent as DISCOUNT_NO.
	 */
	private String tabName = "";
	private boolean isSubscribe = false;
	private String vipCode = "";

	/**
	 * Order inputs: submit is blocked until address, car and time are set and orderItem has been
	 * loaded.
	 */
	private Address address;
	private Car car;
	/**
	 * date and time go to the server, while dateTxt and timeTxt are the display forms shown in
	 * dateView and sent as HOPE_TIME_DESC.
	 */
	private String date, time, dateTxt, timeTxt;
	private OrderItem orderItem;
	private String priceStatus = "";
	/**
	 * Set by ItemTask when the customer's washes are billed to a company; otherwise it stays empty
	 * and is sent as an empty COMPANY_ID.
	 */
	private String companyId = "";
	/**
	 * Replaced wholesale by the list CouponListActivity returns; entries whose isUsed() is 1 count
	 * toward the discount and are sent as CARD_NO.
	 */
	private ArrayList<Coupon> coupons = new ArrayList<Coupon>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Bundle bundle = getIntent().getExtras();
		if (bundle != null) {
			tabName = bundle.getString("title");
			isSubscribe = bundle.getBoolean("isSubscribe", false);
			vipCode = bundle.getString("vipCode", "");
		}
		// The extras must be read first because findViews puts tabName into the title.
		setContentView(R.layout.car_wash_order);
		findViews();
		// 选择的车辆地址由 AddressHisActivity、AddressMemoActivity 等以本地广播送回
		receiver = new CarAddressReceiver();
		LocalBroadcastManager.getInstance(this).registerReceiver(receiver,
				new IntentFilter(Constants.BroadcastAction.CAR_ADDRESS));
		// The price lookup starts at once so that orderItem is usually ready before the user taps
		// confirm.
		new ItemTask().execute();
	}

	private void findViews() {
		TextView topTitleView = (TextView) findViewById(R.id.title);
		topTitleView.setText(tabName);
		ImageView backView = (ImageView) findViewById(R.id.btn_back);
		backView.setOnClickListener(this);
		findViewById(R.id.addressLy).setOnClickListener(this);
		findViewById(R.id.carLy).setOnClickListener(this);
		findViewById(R.id.hopeDateLy).setOnClickListener(this);
		findViewById(R.id.couponLy).setOnClickListener(this);
		findViewById(R.id.ok).setOnClickListener(this);
		addressView = (TextView) findViewById(R.id.edit_address);
		carView = (TextView) findViewById(R.id.edit_card);
		dateView = (TextView) findViewById(R.id.edit_date);
		itemView = (TextView) findViewById(R.id.order_item);
		priceView = (TextView) findViewById(R.id.order_price);
		orgPriceView = (TextView) findViewById(R.id.org_price);
		// Adds strike-through so the original price reads as crossed out next to the discounted
		// one.
		orgPriceView.setPaintFlags(orgPriceView.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
		priceStatusView = (TextView) findViewById(R.id.order_price_status);
		couponView = (TextView) findViewById(R.id.coupon);
	}

	@Override
	public void onClick(View v) {
		Intent intent;
		switch (v.getId()) {
		case R.id.btn_back:
			finish();
			break;
		case R.id.addressLy:
			// Not started for a result, because the chosen address comes back through
			// CarAddressReceiver.
			startActivity(new Intent(this, AddressHisActivity.class));
			overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
			break;
		case R.id.carLy:
			startActivityForResult(new Intent(this, CarBasicInfoActivity.class), REQUEST_CAR);
			overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
			break;
		case R.id.hopeDateLy:
			intent = new Intent(this, DateTimePickerActivity.class);
			intent.putExtra("isSubscribe", isSubscribe);
			startActivityForResult(intent, REQUEST_DATE);
			break;
		case R.id.couponLy:
			intent = new Intent(this, CouponListActivity.class);
			// Sends the current list with its isUsed flags to the coupon picker.
			intent.putParcelableArrayListExtra("coupon", coupons);
			startActivityForResult(intent, REQUEST_COUPON);
			overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
			break;
		case R.id.ok:
			// The checks run in order and stop at the first missing field, so each tap shows only
			// one prompt.
			if (address == null) {
				MessagePrompt.makeTextNotice(this, "请选择车辆地址", 0);
			} else if (car == null) {
				MessagePrompt.makeTextNotice(this, "请选择车辆信息", 0);
			} else if (TextUtils.isEmpty(time)) {
				MessagePrompt.makeTextNotice(this, "请选择预约时间", 0);
			} else if (orderItem == null) {
				// 价格未取到时重新查询，不提交
				new ItemTask().execute();
			} else {
				new SubmitTask().execute();
			}
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A cancelled picker or an empty result leaves the previous choice untouched.
		if (resultCode != RESULT_OK || data == null) {
			return;
		}
		switch (requestCode) {
		case REQUEST_CAR:
			car = data.getParcelableExtra("car_info");
			// Joins plate, type and colour with spaces, skipping a null type or colour; trim drops
			// the trailing spaces, so a car with neither shows just its plate.
			carView.setText((car.getCard() + " " + (car.getType() == null ? "" : car.getType()) + " "
					+ (car.getColor() == null ? "" : car.getColor())).trim());
			break;
		case REQUEST_DATE:
			date = data.getStringExtra("date");
			time = data.getStringExtra("time");
			dateTxt = data.getStringExtra("date_txt");
			timeTxt = data.getStringExtra("time_txt");
			dateView.setText(dateTxt + " " + timeTxt);
			break;
		case REQUEST_COUPON:
			// The new selection changes the discount, so the price is recomputed straight away.
			coupons = data.getParcelableArrayListExtra("coupon");
			showPrice();
			break;
		}
	}

	/**
	 * 应付 = 价格 - 选中优惠券面值（不小于0），如 20 元用 5 元券显示 15元；有原价时划线显示原价
	 */
	private void showPrice() {
		// There is nothing to price until ItemTask has loaded the item; ItemTask calls showPrice
		// itself when it finishes.
		if (orderItem == null) {
			return;
		}
		// Sums the face values of every coupon marked used.
		double cardFee = 0;
		for (int i = 0; i < coupons.size(); i++) {
			if (coupons.get(i).isUsed() == 1) {
				cardFee += Double.parseDouble(coupons.get(i).getFee());
			}
		}
		itemView.setText(orderItem.getItemName());
		// The payable amount is clamped at zero, so a price of 10 with a 15 coupon shows 0元 rather
		// than a negative amount.
		priceView.setText(money(Math.max(0, Double.parseDouble(orderItem.getPrice()) - cardFee)) + "元");
		// An original price of "0" means there is no original price to show.
		if ("0".equals(orderItem.getOrgPice())) {
			orgPriceView.setVisibility(View.GONE);
		} else {
			orgPriceView.setVisibility(View.VISIBLE);
			orgPriceView.setText(orderItem.getOrgPice() + "元");
		}
		// Shows the discount as a negative amount, for example -5元, and blanks the field when no
		// coupon is selected.
		couponView.setText(cardFee > 0 ? "-" + money(cardFee) + "元" : "");
		priceStatusView.setText(priceStatus);
	}

	/**
	 * Drops the decimal part only for whole amounts: 15.0 shows as 15, while 14.5 stays 14.5.
	 */
	private String money(double fee) {
		return fee % 1 == 0 ? String.valueOf((long) fee) : String.valueOf(fee);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back goes through finish so the exit animation plays; the method returns false for every
		// key, back included.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
		}
		return false;
	}

	@Override
	public void finish() {
		super.finish();
		// Every close, including back and the close after a successful submit, uses this exit
		// animation.
		overridePendingTransition(R.anim.back_left_in, R.anim.back_right_out);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		LocalBroadcastManager.getInstance(this).unregisterReceiver(receiver);
	}

	@Override
	public void startProgressDialog(int taskCode) {
		// Created on first use and then reused; taskCode is ignored, so both tasks share one
		// dialog.
		if (myProgressDialog == null) {
			myProgressDialog = new ProgressDialogCustom(this);
			myProgressDialog.setMessage("");
		}
		// Stops the same dialog from being shown twice when a task starts while it is already
		// visible.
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
	 * Takes the address picked in the address screens; an intent without the extra sets address to
	 * null, so confirm will ask for an address again.
	 */
	class CarAddressReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			address = intent.getParcelableExtra("address");
			if (address != null) {
				addressView.setText(address.getParkAddress());
			}
		}
	}

	/**
	 * 查询标准洗车价格，再判断是否首次洗车（按首次洗车价格）和是否后付费用户
	 */
	class ItemTask extends AsyncTask<String, Integer, Response<OrderItem>> {
		/**
		 * Results of the two extra lookups are kept here for onPostExecute, because doInBackground
		 * can return only the item response.
		 */
		private Response<OrderItem> firstWash;
		private Response<String> companyWash;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			startProgressDialog(0);
		}

		@Override
		protected Response<OrderItem> doInBackground(String... params) {
			EpApplication app = (EpApplication) getApplication();
			// With no logged-in user, CUS_ID is sent as an empty string.
			User user = app == null ? null : app.getmUser();
			SearchParam searchParam = new SearchParam();
			searchParam.setParam("ITEM_ID", Constants.STANDARD_ORDER_ITEM);
			searchParam.setParam("CUS_ID", user == null ? "" : user.getId());
			Response<OrderItem> response = orderDao.queryOrderItem(app, searchParam);
			// A fresh parameter object holding only CUS_ID is shared by both follow-up lookups.
			searchParam = new SearchParam();
			searchParam.setParam("CUS_ID", user == null ? "" : user.getId());
			firstWash = orderDao.isFirstWashOrder(app, searchParam);
			companyWash = orderDao.isCompanyWashOrder(app, searchParam);
			return response;
		}

		@Override
		protected void onPostExecute(Response<OrderItem> response) {
			super.onPostExecute(response);
			stopProgressDialog(0);
			// Code "0" marks success; on any other code orderItem stays as it was, and if it is
			// still null, tapping confirm runs this task again.
			if (!"0".equals(response.getCode())) {
				MessagePrompt.makeTextError(WashOrderActivity.this, response.getMessage(), 0);
				return;
			}
			orderItem = response.getObject();
			// The server message becomes the status only when the item carries an original price.
			priceStatus = "0".equals(orderItem.getOrgPice()) ? "" : response.getMessage();
			// These rules apply in order and each one overrides the status set before it: first
			// wash, then company billing, then VIP code. For example, a first-time customer with a
			// VIP code sees the VIP text but still pays the first-wash price.
			if ("0".equals(firstWash.getCode())) {
				// 首次洗车按首次价格，原价为项目价格
				orderItem.setOrgPice(orderItem.getPrice());
				orderItem.setPrice(firstWash.getObject().getPrice());
				if (!TextUtils.isEmpty(firstWash.getObject().getItemName())) {
					orderItem.setItemName(firstWash.getObject().getItemName());
				}
				priceStatus = "首次洗车优惠";
			}
			if ("0".equals(companyWash.getCode())) {
				// Only the company id is stored, for SubmitTask; the price shown is not changed
				// here.
				companyId = companyWash.getObject();
				priceStatus = companyWash.getMessage() + "，洗车费用由公司结算";
			}
			if (!TextUtils.isEmpty(vipCode)) {
				priceStatus = "VIP合作码：" + vipCode;
			}
			showPrice();
		}
	}

	/**
	 * 提交订单，成功后打开订单详情
	 */
	class SubmitTask extends AsyncTask<String, Integer, Response<Order>> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			startProgressDialog(0);
		}

		@Override
		protected Response<Order> doInBackground(String... params) {
			EpApplication app = (EpApplication) getApplication();
			User user = app == null ? null : app.getmUser();
			// 选中的优惠券单号以 ";" 连接，如 "12;15"
			StringBuffer cards = new StringBuffer();
			for (int i = 0; i < coupons.size(); i++) {
				if (coupons.get(i).isUsed() == 1) {
					cards.append(cards.length() == 0 ? "" : ";").append(coupons.get(i).getId());
				}
			}
			// time 形如 "14:00-15:00"
			String[] times = time.split("-");
			SearchParam searchParam = new SearchParam();
			searchParam.setParam("CUS_ID", user == null ? "" : user.getId());
			searchParam.setParam("ITEM_ID", orderItem.getItemId());
			searchParam.setParam("LINK_NBR", user == null ? "" : user.getPhoneNbr());
			searchParam.setParam("CAR_NUMBER", car.getCard());
			searchParam.setParam("PARK_ADDRESS", address.getParkAddress());
			searchParam.setParam("PARK_ADDRESS_LATITUDE", address.getParkAddressLatitude());
			searchParam.setParam("PARK_ADDRESS_LONGITUDE", address.getParkAddressLongitude());
			// Each end of the slot becomes a full timestamp on the chosen date: with 14:00-15:00
			// the order begins at 14:00:00 and ends at 15:00:00.
			searchParam.setParam("HOPE_BEGIN_TIME", date + " " + times[0] + ":00");
			searchParam.setParam("HOPE_END_TIME", date + " " + times[1] + ":00");
			searchParam.setParam("HOPE_TIME_DESC", dateTxt + " " + timeTxt);
			// Sent as an empty string when no coupon is chosen.
			searchParam.setParam("CARD_NO", cards.toString());
			searchParam.setParam("DISCOUNT_NO", vipCode);
			searchParam.setParam("COMPANY_ID", companyId);
			return orderDao.handlerOrder(app, searchParam);
		}

		@Override
		protected void onPostExecute(Response<Order> response) {
			super.onPostExecute(response);
			stopProgressDialog(0);
			// On success, opens the details of the new order with status "0" and closes this
			// screen, so back does not return to the filled form.
			if ("0".equals(response.getCode())) {
				MessagePrompt.makeTextRight(WashOrderActivity.this, "下单成功，订单号：" + response.getObject().getOrderNo(), 0);
				Intent intent = new Intent(WashOrderActivity.this, OrderInfoActivity.class);
				intent.putExtra("order_id", response.getObject().getId());
				intent.putExtra("order_sts", "0");
				startActivity(intent);
				overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
				finish();
			} else {
				MessagePrompt.makeTextError(WashOrderActivity.this, response.getMessage(), 0);
			}
		}
	}
}
