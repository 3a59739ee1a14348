/*
 * Binds a list of Car records to rows of setup_car_list_item. Each row shows model name, type,
 * card and color on one line, with a delete icon. The list given to the constructor is held by
 * reference, so the owner must call notifyDataSetChanged after changing it. A tap on a row's
 * delete icon passes that row's position to the OnDeleteInfoListner set through
 * setDeleteInfoListner, and removing the car is left to that listener.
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
import com.obmerex.easycar.mode.Car;

import java.util.ArrayList;
import java.util.List;

/**
 * 绑定车辆列表适配器
 */
public class CarCommonAdapter extends BaseAdapter {

	private LayoutInflater inflater;
	private Context mContext;
	private List<Car> mData = new ArrayList<Car>();
	
	// 删除消息传递出来
	private OnDeleteInfoListner onDeleteInfoListner;

	
	public CarCommonAdapter(Context context, List<Car> data) {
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
		// The id is the position itself, so an id no longer matches the same car after an insert
		// or removal above it.
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		final Car item = (Car) getItem(position);

		final ViewHolder viewHolder;
		if (convertView == null) {
			// 创建一个ViewHolder
			viewHolder = new ViewHolder();

			// With a null parent, the layout_width and layout_height of the item root are not
			// turned into LayoutParams; the ListView supplies its own when it adds the row.
			convertView = inflater.inflate(R.layout.setup_car_list_item,
					null, false);

			// 得到各个控件的对象
			viewHolder.carView = (TextView) convertView
					.findViewById(R.id.item_view);
			viewHolder.deleteView = (ImageView) convertView
					.findViewById(R.id.delete_view);
			
		
			convertView.setTag(viewHolder); // 绑定ViewHolder对象
		} else {
			viewHolder = (ViewHolder) convertView.getTag(); // 取出ViewHolder对象
		}

		// 设置TextView显示的内容，即我们存放在动态数组中的数据
		viewHolder.carView.setText(item.getModelName() + "    " + item.getType() + "　" + item.getCard() + "　"
				+ item.getColor());

		// A new listener is set on every bind, so a recycled row reports its current position
		// rather than the position it was first inflated for. The listener is called directly, so
		// setDeleteInfoListner has to be called before the list can be tapped.
		viewHolder.deleteView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// 在该listview的item中button点击事件回调接口，传递position参数。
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
	 * A class, not an interface, with an empty default method; callers subclass it and override
	 * onDeleteInfo, which receives the adapter position rather than the Car.
	 */
	public static class OnDeleteInfoListner {
		public void onDeleteInfo(int position) {

		}

	}

	public static class ViewHolder {
		TextView carView;
		ImageView deleteView;
	}

}
