/*
 * Feeds an OptimizeGridView with GridMenu tiles, each showing an icon, a name and an unread-count
 * badge. It also gives that view a shared placeholder, NULL_ITEM, which getView draws as a
 * transparent cell with all content invisible. Items are told apart from the placeholder by
 * identity, not by equality. setItems replaces the whole list and refreshes the grid.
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
import com.obmerex.easycar.mode.GridMenu;
import com.obmerex.easycar.view.OptimizeGridView;

import java.util.ArrayList;
import java.util.List;

public class GridMenuAdapter  extends BaseAdapter implements OptimizeGridView.OptimizeGridAdapter<GridMenu> {

	/**
	 * A single shared instance: only this exact object is treated as a placeholder, so a separate
	 * new GridMenu() with the same fields is drawn as a normal tile.
	 */
	public static GridMenu NULL_ITEM = new GridMenu();

	private Context mContext;
	private List<GridMenu> mItems = new ArrayList<GridMenu>(); // OptimizeGridView的内容项
	
	
	
	public GridMenuAdapter(Context context, List<GridMenu> list) {
		this.mItems = list;
		this.mContext = context;
	}
	
	@Override
	public int getCount() {
		return mItems.size();
	}

	@Override
	public Object getItem(int position) {
		return mItems.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			// There is no ViewHolder here, so the three child views are looked up again on every
			// bind.
			convertView = LayoutInflater.from(mContext).inflate(R.layout.menu_gridview_item, null);
		}

		ImageView image = (ImageView) convertView.findViewById(R.id.itemImg);
		TextView text = (TextView) convertView.findViewById(R.id.itemTv);
		TextView textFlg = (TextView) convertView.findViewById(R.id.item_tv_flag);
		
		GridMenu item = (GridMenu) getItem(position);

		// 如果数据项为"空内容项"
		if (isNullItem(item)) {
			// 为了把高度撑开设置空内容
			convertView.setBackgroundResource(R.drawable.transparent); // 背景透明
			// INVISIBLE rather than GONE keeps the placeholder cell's content taking up space, so
			// it keeps its height.
			image.setVisibility(View.INVISIBLE); // 隐藏图标
			text.setVisibility(View.INVISIBLE); // 隐藏文本
			textFlg.setVisibility(View.INVISIBLE); // 隐藏信息数量
		} else {
			image.setVisibility(View.VISIBLE); // 显示图片视图
			text.setVisibility(View.VISIBLE); // 显示文本视图
			
			// A count of 0 hides the badge, 1 to 99 shows the number, and 100 or more shows 99+;
			// for example, 150 shows 99+ and 42 shows 42.
			if(item.getMsgCountUnread()==0){
				textFlg.setVisibility(View.GONE);
			}else if(item.getMsgCountUnread()>= 100){
				textFlg.setVisibility(View.VISIBLE);
				textFlg.setText("99+");
			}else{
				textFlg.setVisibility(View.VISIBLE);
				textFlg.setText(String.valueOf(item.getMsgCountUnread()));
			}

			text.setText(item.getName());
			image.setImageResource(item.getIconId());
		}
		

		return convertView;
	}
	
	@Override
	public List<GridMenu> getItems() {
		return mItems;
	}

	@Override
	public void setItems(List<GridMenu> items) {
		mItems = items;

		// notifyDataSetChanged makes the grid call getCount and getView again against the new
		// list.
		notifyDataSetChanged();
	}

	@Override
	public GridMenu getNullItem() {
		return NULL_ITEM;
	}

	@Override
	public boolean isNullItem(GridMenu item) {
		return item == NULL_ITEM;
	}

}
