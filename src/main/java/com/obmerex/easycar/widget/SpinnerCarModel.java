/*
 * A Spinner filled through init with a list of car models. Its adapter shows each model's name
 * both in the closed spinner and in the drop-down. It returns the CarModel object itself as the
 * item, so the selected item is a CarModel.
 */
package com.obmerex.easycar.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Spinner;
import android.widget.TextView;

import com.obmerex.easycar.R;
import com.obmerex.easycar.mode.CarModel;

import java.util.List;

/**
 * 车型选择：列出车型名称，选中项即 CarModel（getItemAtPosition）
 */
public class SpinnerCarModel extends Spinner {

	public SpinnerCarModel(Context context) {
		super(context);
	}

	public SpinnerCarModel(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * Until this runs the spinner has no adapter. The list is kept by reference, so later changes
	 * to it show up in the adapter.
	 */
	public void init(Context context, List<CarModel> list) {
		setAdapter(new CarModelAdapter(context, list));
	}

	class CarModelAdapter extends BaseAdapter {
		private Context context;
		private List<CarModel> list;

		CarModelAdapter(Context context, List<CarModel> list) {
			this.context = context;
			this.list = list;
		}

		@Override
		public int getCount() {
			// A null list shows as an empty spinner.
			return list == null ? 0 : list.size();
		}

		@Override
		public Object getItem(int position) {
			return list.get(position);
		}

		@Override
		public long getItemId(int position) {
			// Ids are just positions, so they shift when the list changes.
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			return bind(position, convertView, parent, R.layout.simple_spinner_adapter);
		}

		@Override
		public View getDropDownView(int position, View convertView, ViewGroup parent) {
			return bind(position, convertView, parent, android.R.layout.simple_spinner_dropdown_item);
		}

		private View bind(int position, View convertView, ViewGroup parent, int layout) {
			// Reuses the recycled view when there is one, otherwise inflates the given layout.
			// Either way it is cast to TextView, so the layout's root must be a TextView.
			TextView textView = (TextView) (convertView != null ? convertView
					: LayoutInflater.from(context).inflate(layout, parent, false));
			// The name is the only text shown for a model, in both the closed spinner and the
			// drop-down.
			textView.setText(list.get(position).getName());
			return textView;
		}
	}
}
