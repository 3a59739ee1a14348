/*
 * Shows a list of addresses as rows holding the park address and a delete icon. Rows are recycled
 * through a ViewHolder kept in the view's tag. A tap on the icon reports the row position to the
 * listener set through setDeleteInfoListner, and removing the entry from the list is left to that
 * listener.
 */
package com.obmerex.easycar.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.obmerex.easycar.R;
import com.obmerex.easycar.mode.Address;

import java.util.List;

/**
 * 常用地址列表适配器
 */
public class AddressCommonAdapter extends BaseAdapter {

	private LayoutInflater inflater;
	private List<Address> mData;

	// 删除消息传递出来
	private OnDeleteInfoListner onDeleteInfoListner;

	/**
	 * Keeps the caller's list itself, so changes the caller makes show up after the list is
	 * refreshed.
	 */
	public AddressCommonAdapter(Context context, List<Address> data) {
		inflater = LayoutInflater.from(context);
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
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		final ViewHolder viewHolder;
		if (convertView == null) {
			viewHolder = new ViewHolder();
			convertView = inflater.inflate(R.layout.setup_address_list_item, null, false);
			viewHolder.addressView = (TextView) convertView.findViewById(R.id.item_view);
			viewHolder.deleteView = (ImageView) convertView.findViewById(R.id.delete_view);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}

		viewHolder.addressView.setText(((Address) getItem(position)).getParkAddress());
		// A new click listener is attached on every bind, so a recycled row reports its current
		// position and not the one it was first built for.
		viewHolder.deleteView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onDeleteInfoListner.onDeleteInfo(position);
			}
		});
		return convertView;
	}

	/**
	 * 设置删除回调监听
	 */
	public void setDeleteInfoListner(OnDeleteInfoListner onDeleteInfoListner) {
		this.onDeleteInfoListner = onDeleteInfoListner;
	}

	/**
	 * A class with an empty method rather than an interface: callers override onDeleteInfo, and
	 * the base version does nothing.
	 */
	public static class OnDeleteInfoListner {
		public void onDeleteInfo(int position) {
		}
	}

	public static class ViewHolder {
		TextView addressView;
		ImageView deleteView;
	}
}
