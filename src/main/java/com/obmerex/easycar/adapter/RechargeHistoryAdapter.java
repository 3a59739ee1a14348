/*
 * Shows recharge records as rows. Each row has one HTML-styled line with the payment channel, the
 * amount paid and a colored status, plus the creation time and the credited face value with a plus
 * sign. Rows are recycled through a ViewHolder kept in the view's tag.
 */
package com.obmerex.easycar.adapter;

import android.content.Context;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.obmerex.easycar.R;
import com.obmerex.easycar.mode.Recharge;

import java.util.ArrayList;
import java.util.List;

public class RechargeHistoryAdapter extends BaseAdapter {
	private LayoutInflater inflater;
	private Context mContext;
	/**
	 * The initial empty list is replaced by the constructor argument, which is stored as given.
	 */
	private List<Recharge> mData = new ArrayList<Recharge>();

	public RechargeHistoryAdapter(Context context, List<Recharge> data) {
		inflater = LayoutInflater.from(context);
		this.mContext = context;
		this.mData = data;
	}

	@Override
	public int getCount() {
		return mData.size();
	}

	@Override
	public Object getItem(int position) {
		return mData.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		final Recharge item = (Recharge) getItem(position);
		ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			// Inflated with no parent, so the layout's root layout parameters are not applied.
			convertView = inflater.inflate(
					R.layout.setup_recharge_history_list_item, null, false);
			holder.titleView = (TextView) convertView
					.findViewById(R.id.title_view);
			holder.timeView = (TextView) convertView
					.findViewById(R.id.time_view);
			holder.feeView = (TextView) convertView.findViewById(R.id.fee_view);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		String payType = "";
		// Pay types 0 and 3 both count as online recharge, 1 is a recharge card and 2 a member
		// card; any other type leaves the channel text empty.
		if (item.getPayType().equals("0") || item.getPayType().equals("3")) {
			payType = "在线充值";
		} else if (item.getPayType().equals("1")) {
			payType = "充值卡充值";
		} else if (item.getPayType().equals("2")) {
			payType = "会员卡充值";
		}

		String status = "";
		// The status text carries font tags: red for pending or failed, green for success.
		if (item.getSts().equals("0")) {
			status = "<font color=\"red\">待支付</font>";
		} else if (item.getSts().equals("1")) {
			status = "<font color=\"#41C869\">支付成功</font>";
		} else if (item.getSts().equals("2")) {
			status = "<font color=\"red\">支付失败</font>";
		}
		// For example, type "1", fee 50 and status "1" render as the card label, "￥50", a
		// full-width space, then a green success label.
		holder.titleView.setText(Html.fromHtml(payType + "￥" + item.getPayFee()
				+ "　" + status, null, null));
		holder.timeView.setText(item.getCreateTime());
		holder.feeView.setText("+" + item.getFaceFee());
		return convertView;
	}

	public static class ViewHolder {
		TextView titleView;
		TextView timeView;
		TextView feeView;
	}

}
