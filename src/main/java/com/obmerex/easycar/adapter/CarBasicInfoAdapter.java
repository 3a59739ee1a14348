/*
 * Lists the customer's cars as one line of text each, with a checkbox whose state comes from
 * isSelected by position. Every position starts unselected, and the caller flips entries and
 * refreshes the list to change the selection.
 */
package com.obmerex.easycar.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import com.obmerex.easycar.R;
import com.obmerex.easycar.mode.Car;

import java.util.HashMap;
import java.util.List;

/**
 * 常用车辆选择列表适配器，isSelected 按位置记录选中状态
 */
public class CarBasicInfoAdapter extends BaseAdapter {

	private LayoutInflater inflater;
	private int resource;
	private List<Car> mData;
	/**
	 * Filled with false for each position in the constructor; getView reads it for every row it
	 * draws.
	 */
	public HashMap<Integer, Boolean> isSelected = new HashMap<Integer, Boolean>();

	public CarBasicInfoAdapter(Context context, int resource, List<Car> data) {
		inflater = LayoutInflater.from(context);
		this.resource = resource;
		mData = data;
		for (int i = 0; i < data.size(); i++) {
			isSelected.put(i, false);
		}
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
		// The line shows the model name, four spaces, then type, plate and colour separated by
		// full-width spaces.
		Car item = mData.get(position);
		((TextView) convertView.findViewById(R.id.item_textview)).setText(item.getModelName() + "    "
				+ item.getType() + "　" + item.getCard() + "　" + item.getColor());
		((CheckBox) convertView.findViewById(R.id.checkbox)).setChecked(isSelected.get(position));
		return convertView;
	}
}
