/*
 * Binds Order objects to list rows: the staff photo, price, item name, staff name with address,
 * date, a status label and a payment memo. Rows are inflated once and reused through a ViewHolder,
 * so every field and listener is set again on each bind. A call button shows only when the order
 * has a contact number. Tapping a row opens the order details, and a long press on a cancellable
 * order opens a cancel dialog. Both need an Activity context, because they cast the context to
 * Activity.
 */
package com.obmerex.easycar.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.obmerex.easycar.R;
import com.obmerex.easycar.activity.CancelOrderDialogActivity;
import com.obmerex.easycar.activity.OrderInfoActivity;
import com.obmerex.easycar.mode.Order;
import com.obmerex.easycar.util.UniversalimageloaderOptions;
import com.ky.android.library.util.StringUtil;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.util.List;

/**
 * @类名：OrderListAdapter
 * @描述：订单列表适配器
 */
public class OrderListAdapter extends BaseAdapter {

	/**
	 * Layout resource inflated for each new row; it must contain all the view ids read below.
	 */
	public int resource;
	public List<Order> data = null;
	/**
	 * Used for colors, for starting calls and, cast to Activity, for navigation.
	 */
	private Context context;
	private ImageLoader imageLoader;

	private LayoutInflater mInflater;

	public OrderListAdapter(Context context, int resource, List<Order> data) {
		this.context = context;
		this.mInflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.data = data;
		this.resource = resource;
		// Image loader singleton shared across the app; it is initialised with defaults only if
		// nothing did so earlier.
		this.imageLoader = ImageLoader.getInstance();
		if (!this.imageLoader.isInited()) {
			this.imageLoader.init(ImageLoaderConfiguration
					.createDefault(this.context.getApplicationContext()));
		}
	}

	@Override
	public int getCount() {
		// data must be non-null; it is not copied, so changes to the caller's list show after
		// notifyDataSetChanged.
		return data.size();
	}

	@Override
	public Object getItem(int arg0) {
		// Returns null and id 0 for every row, so callers can't look up orders through these
		// methods.
		return null;
	}

	@Override
	public long getItemId(int arg0) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final ViewHolder holder;

		// A new row is inflated only when the list has no recycled view to offer; otherwise the
		// holder stored in its tag is reused.
		if (convertView == null) {
			holder = new ViewHolder();

			convertView = mInflater.inflate(resource, parent, false);
			holder.imageView = (ImageView) convertView.findViewById(R.id.image);
			holder.priceView = (TextView) convertView.findViewById(R.id.price);
			holder.titleView = (TextView) convertView.findViewById(R.id.title);
			holder.addressView = (TextView) convertView
					.findViewById(R.id.remain);
			holder.statusView = (TextView) convertView
					.findViewById(R.id.status);
			holder.dateView = (TextView) convertView.findViewById(R.id.date);
			holder.memoView = (TextView) convertView.findViewById(R.id.memo);
			holder.callButton = (Button) convertView
					.findViewById(R.id.call_btn);

			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		final Order order = data.get(position);
		String staffImgUrl = order.getStaffImgUrl();
		// Rows with no staff image URL skip the image load and show the default staff image.
		if (!StringUtil.isEmpty(staffImgUrl)) {
			imageLoader.displayImage(staffImgUrl, holder.imageView,
					UniversalimageloaderOptions.getOptions(),
					new ImageLoadingListener() {

						@Override
						public void onLoadingStarted(String arg0, View arg1) {
						}

						@Override
						public void onLoadingFailed(String arg0, View arg1,
								FailReason arg2) {
							switch (arg2.getType()) {
							default:
								Log.e("ServiceSPAdapter", "加载失败!");
							}
						}

						@Override
						public void onLoadingComplete(String arg0, View arg1,
								Bitmap arg2) {
							Log.d("ServiceSPAdapter", "complete");
						}

						@Override
						public void onLoadingCancelled(String arg0, View arg1) {
						}
					});
		} else {
			// A recycled row may still have a load running for the previous order's photo;
			// cancelling it stops that photo from replacing the default image.
			imageLoader.cancelDisplayTask(holder.imageView);
			holder.imageView.setImageResource(R.drawable.orders_staff);
		}
		holder.priceView.setText(order.getTotalFee() + "元");
		holder.titleView.setText(order.getItemName());
		// The staff name and four spaces come before the address only when a name exists; with no
		// name the row shows just the address.
		holder.addressView.setText((TextUtils.isEmpty(order
				.getProcessStaffName()) ? "" : order.getProcessStaffName()
				+ "    ")
				+ order.getParkAddress());
		holder.dateView.setText(order.getCreateTime());
		String status = order.getSts();
		// An offline fee of exactly "0" gives the paid-in-full memo; any other value, for example
		// "15", gives a cash-due memo containing 15.
		String memo = "0".equals(order.getOfflineFee()) ? "已付清"
				: "需现金支付" + order.getOfflineFee() + "元";
		// The memo is red when cash is due and green when fully paid.
		int color = context.getResources().getColor(R.color.red);
		if (memo.equals("已付清")) {
			color = context.getResources().getColor(R.color.green);
		}
		// Codes 0 and 1 show a red status with the memo; 2, 3 and 4 show green with the memo
		// cleared; 5 and 6 show green with the memo. Any other code changes neither view.
		if ("0".equals(status)) {
			holder.statusView.setText("未受理");
			holder.memoView.setText(memo);
			holder.statusView.setTextColor(context.getResources().getColor(
					R.color.red));
			holder.memoView.setTextColor(color);
		} else if ("1".equals(status)) {
			holder.statusView.setText("未洗车");
			holder.memoView.setText(memo);
			holder.statusView.setTextColor(context.getResources().getColor(
					R.color.red));
			holder.memoView.setTextColor(color);
		} else if ("2".equals(status)) {
			holder.statusView.setText("已洗车");
			holder.memoView.setText("");
			holder.statusView.setTextColor(context.getResources().getColor(
					R.color.green));
		} else if ("3".equals(status)) {
			holder.statusView.setText("已撤单");
			holder.statusView.setTextColor(context.getResources().getColor(
					R.color.green));
			holder.memoView.setText("");
		} else if ("4".equals(status)) {
			holder.statusView.setText("已退款");
			holder.statusView.setTextColor(context.getResources().getColor(
					R.color.green));
			holder.memoView.setText("");
		} else if ("5".equals(status)) {
			holder.statusView.setText("洗车员已接收");
			holder.statusView.setTextColor(context.getResources().getColor(
					R.color.green));
			holder.memoView.setText(memo);
			holder.memoView.setTextColor(color);
		} else if ("6".equals(status)) {
			holder.statusView.setText("未评价");
			holder.statusView.setTextColor(context.getResources().getColor(
					R.color.green));
			holder.memoView.setText(memo);
			holder.memoView.setTextColor(color);
		}

		final String connNbr = order.getConnNbr();
		// The button is hidden when there is no number, so a recycled row does not keep the
		// previous order's button.
		if (!StringUtil.isEmpty(connNbr)) {
			holder.callButton.setVisibility(View.VISIBLE);
			holder.callButton.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// ACTION_CALL dials at once and needs the CALL_PHONE permission.
					Intent intent = new Intent(Intent.ACTION_CALL,
							Uri.parse("tel:" + connNbr));
					// NEW_TASK lets the call start even if the context is not an Activity.
					intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					context.startActivity(intent);
				}
			});
		} else {
			holder.callButton.setVisibility(View.GONE);
		}

		// Sends the order id, staff id and status to the detail screen, then plays a
		// slide-in-from-right transition.
		convertView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				if (order != null) {
					Intent intent = new Intent(context,
							OrderInfoActivity.class);
					intent.putExtra("order_id", order.getId());
					intent.putExtra("wash_staff_id",
							order.getProcessStaffId());
					intent.putExtra("order_sts", order.getSts());
					((Activity) context).startActivity(intent);
					((Activity) context).overridePendingTransition(
							R.anim.in_from_right, R.anim.out_to_left);
				}
			}
		});
		convertView.setOnLongClickListener(new View.OnLongClickListener() {

			@Override
			public boolean onLongClick(View arg0) {
				if (order != null) {
					// Only orders that are not yet washed can be cancelled
					String status = order.getSts();
					// Codes 0, 1 and 5 are the states the code lets the user cancel.
					if ("0".equals(status) || "1".equals(status)
							|| "5".equals(status)) {
						// The result comes back to the hosting Activity's onActivityResult with
						// request code 100.
						Intent intent = new Intent(context,
								CancelOrderDialogActivity.class);
						intent.putExtra("order_id", order.getId());
						((Activity) context).startActivityForResult(intent,
								100);
					}
				}
				// Returning true consumes the long press, so the row's click listener does not
				// also fire.
				return true;
			}
		});

		return convertView;
	}

	/**
	 * Caches one row's views so findViewById runs only when the row is first inflated.
	 */
	class ViewHolder {
		private TextView titleView;
		private TextView addressView;
		private TextView memoView;
		private Button callButton;
		private TextView statusView;
		private TextView dateView;
		private TextView priceView;
		private ImageView imageView;
	}
}
