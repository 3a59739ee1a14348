/*
 * Shows map search results, each one a string map, as rows with name, address and a checkbox. A
 * row is ticked only when its "checked" value is exactly "1", so a missing or different value
 * leaves it unticked. Callers change that value in the map and refresh to move the selection.
 */
package com.obmerex.easycar.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import java.util.List;
import java.util.Map;

import com.obmerex.easycar.R;

/**
 * 地图选址列表适配器：每行一个地点（name、address），checked 为 "1" 的行为选中项
 */
public class AddressMapAdapter extends BaseAdapter {

	private LayoutInflater inflater;
	private int resource;
	private List<Map<String, String>> mData;

	/**
	 * Holds the caller's list itself rather than a copy of it.
	 */
	public AddressMapAdapter(Context context, int resource, List<Map<String, String>> data) {
		inflater = LayoutInflater.from(context);
		this.resource = resource;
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
		if (convertView == null) {
			convertView = inflater.inflate(resource, parent, false);
		}
		// Each row reads the keys name, address and checked from its map.
		Map<String, String> item = mData.get(position);
		((TextView) convertView.findViewById(R.id.name)).setText(item.get("name"));
		((TextView) convertView.findViewById(R.id.address)).setText(item.get("address"));
		((CheckBox) convertView.findViewById(R.id.checkbox)).setChecked("1".equals(item.get("checked")));
		return convertView;
	}
}
