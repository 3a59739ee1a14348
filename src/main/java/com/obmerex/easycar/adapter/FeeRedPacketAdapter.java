/*
 * Binds red-packet records to rows of setup_redpacket_list_item. The display rules match the
 * coupon list, except there is no use-state image. Each row shows the activity name, an expiry
 * line, the creation time, and a whole-number amount. The amount is green when valid, and grey
 * with an expired suffix otherwise. Rows are recycled through ViewHolder, and the list is held by
 * reference.
 */
package com.obmerex.easycar.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.obmerex.easycar.R;
import com.obmerex.easycar.mode.RedPacket;
import com.ky.android.library.util.StringUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 红包列表适配器
 */
public class FeeRedPacketAdapter extends BaseAdapter {

	private LayoutInflater inflater;
	private Context mContext;
	private List<RedPacket> mData = new ArrayList<RedPacket>();

	public FeeRedPacketAdapter(Context context, List<RedPacket> data) {
		inflater = LayoutInflater.from(context);
		mContext = context;
		mData = data;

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
		// The id is the position itself, so it does not follow a record that moves in the list.
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		final RedPacket item = (RedPacket) getItem(position);

		final ViewHolder viewHolder;
		if (convertView == null) {
			// 创建一个ViewHolder
			viewHolder = new ViewHolder();

			convertView = inflater.inflate(R.layout.setup_redpacket_list_item,
					null, false);

			// 得到各个控件的对象
			viewHolder.titleView = (TextView) convertView
					.findViewById(R.id.title_view);
			viewHolder.endTimeView = (TextView) convertView
					.findViewById(R.id.endTime_view);
			viewHolder.createTimeView = (TextView) convertView
					.findViewById(R.id.createTime_view);
			viewHolder.feeView = (TextView) convertView
					.findViewById(R.id.fee_view);

			convertView.setTag(viewHolder); // 绑定ViewHolder对象
		} else {
			viewHolder = (ViewHolder) convertView.getTag(); // 取出ViewHolder对象
		}

		// 设置TextView显示的内容，即我们存放在动态数组中的数据
		viewHolder.titleView.setText(item.getActivityName());

		// An empty or null end date means long-term validity; any other value is shown after the
		// valid-until label exactly as received.
		if (TextUtils.isEmpty(item.getEndDate())) {
			viewHolder.endTimeView.setText("长期有效");
		} else {
			viewHolder.endTimeView.setText("有效期至" + item.getEndDate());
		}
		viewHolder.createTimeView.setText(item.getCreateTime());

		String fee = null;
		// The amount is truncated at the first dot, so "8.50" becomes 8 and a value with no dot is
		// shown whole. getFee has to return a non-null string.
		if (item.getFee().contains(".")) {
			fee = item.getFee().substring(0, item.getFee().indexOf("."));
		} else {
			fee = item.getFee();
		}

		// Only exactly Y is treated as valid. The text colour is set in both branches because a
		// recycled row keeps its previous colour.
		if (!StringUtil.isEmpty(item.getValid())
				&& item.getValid().equals("Y")) {
			viewHolder.feeView.setTextColor(mContext.getResources().getColor(
					R.color.green));
			viewHolder.feeView.setText("+" + fee + "元");
		} else {
			viewHolder.feeView.setTextColor(mContext.getResources().getColor(
					R.color.gray));
			viewHolder.feeView.setText("+" + fee + "元 已过期");
		}

		return convertView;
	}

	public static class ViewHolder {
		TextView titleView;
		TextView endTimeView;

		TextView feeView;
		TextView createTimeView;

	}

}
