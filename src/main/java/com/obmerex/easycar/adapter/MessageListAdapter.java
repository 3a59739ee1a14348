/*
 * Shows customer messages with title, content and creation time, and a marker on unread ones. Row
 * views are recycled through a ViewHolder kept in the view's tag, and every field is set again on
 * each bind.
 */
package com.obmerex.easycar.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.obmerex.easycar.R;
import com.obmerex.easycar.mode.Message;

import java.util.ArrayList;
import java.util.List;

/**
 * 消息列表适配器
 */
public class MessageListAdapter extends BaseAdapter {

	private LayoutInflater inflater;
	/**
	 * The starting empty list is replaced by the constructor's argument.
	 */
	private List<Message> mData = new ArrayList<Message>();

	public MessageListAdapter(Context context, List<Message> data) {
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
	public View getView(int position, View convertView, ViewGroup parent) {
		Message item = (Message) getItem(position);
		ViewHolder viewHolder;
		if (convertView == null) {
			viewHolder = new ViewHolder();
			// Inflated with a null parent, so the root layout parameters of the row layout are not
			// applied.
			convertView = inflater.inflate(R.layout.setup_message_list_item, null, false);
			viewHolder.titleView = (TextView) convertView.findViewById(R.id.itemTitle_view);
			// Kept as a plain View because only its visibility is ever changed.
			viewHolder.sigeView = convertView.findViewById(R.id.sige_view);
			viewHolder.contentView = (TextView) convertView.findViewById(R.id.itemContent_view);
			viewHolder.timeView = (TextView) convertView.findViewById(R.id.time_view);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}

		// Every field is set on each bind so that recycled rows never show stale text; only an
		// isRead value of exactly "N" counts as unread.
		viewHolder.titleView.setText(item.getMessageTitle());
		viewHolder.contentView.setText(item.getMessageContent());
		viewHolder.timeView.setText(item.getCreateTime());
		// 未读消息显示标记
		viewHolder.sigeView.setVisibility("N".equals(item.getIsRead()) ? View.VISIBLE : View.GONE);
		return convertView;
	}

	public static class ViewHolder {
		TextView titleView;
		View sigeView;
		TextView contentView;
		TextView timeView;
	}

}
