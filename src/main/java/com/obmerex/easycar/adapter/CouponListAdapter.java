/*
 * Shows the coupons offered for an order: activity name, expiry, face value and a round tick that
 * is on when isUsed() returns 1. Rows reuse a ViewHolder stored in the view's tag. data is public,
 * so the caller can change entries in place and refresh to update the ticks.
 */
package com.obmerex.easycar.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.obmerex.easycar.R;
import com.obmerex.easycar.mode.Coupon;

import java.util.List;

/**
 * 下单选择优惠券列表适配器，选中的优惠券（used 为 1）打勾
 */
public class CouponListAdapter extends BaseAdapter {

	/**
	 * Public and held by reference, so whatever the caller changes in it is read again on the next
	 * getView.
	 */
	public List<Coupon> data = null;
	public int resource;// 布局文件
	private LayoutInflater mInflater;

	public CouponListAdapter(Context context, int resource, List<Coupon> data) {
		this.mInflater = LayoutInflater.from(context);
		this.data = data;
		this.resource = resource;
	}

	@Override
	public int getCount() {
		return data.size();
	}

	@Override
	public Object getItem(int position) {
		return data.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = mInflater.inflate(resource, parent, false);
			holder.titleView = (TextView) convertView.findViewById(R.id.title_view);
			holder.endTimeView = (TextView) convertView.findViewById(R.id.endTime_view);
			holder.feeView = (TextView) convertView.findViewById(R.id.fee_view);
			holder.imageView = (ImageView) convertView.findViewById(R.id.imageView);
			convertView.setTag(holder);// 存入ViewHolder
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		Coupon coupon = data.get(position);
		holder.titleView.setText(coupon.getActivityName());
		// A null or empty end date means the coupon has no expiry and is shown as valid long term.
		if (TextUtils.isEmpty(coupon.getEndDate())) {
			holder.endTimeView.setText("长期有效");
		} else {
			holder.endTimeView.setText("有效期至" + coupon.getEndDate());
		}
		// The fee is shown as its raw string with the yuan unit added.
		holder.feeView.setText(coupon.getFee() + "元");
		// The tick is set on every bind, so a recycled row never keeps the state of the row it
		// showed before.
		holder.imageView.setBackgroundResource(coupon.isUsed() == 1 ? R.drawable.circle_checkbox_on
				: R.drawable.circle_checkbox_off);
		return convertView;
	}

	class ViewHolder {
		private TextView titleView;
		private TextView endTimeView;
		private TextView feeView;
		private ImageView imageView;
	}
}
