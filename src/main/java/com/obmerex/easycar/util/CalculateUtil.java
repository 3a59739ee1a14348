/*
 * Sizes a GridView so all its rows show without scrolling, using the first item's measured height
 * for every row.
 */
package com.obmerex.easycar.util;

import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ListAdapter;

public class CalculateUtil {
	public static int setGridViewHeight(GridView gridView,int columnNum,int spancing){
		int totalHeight = 0 ; 
		ListAdapter listAdapter = gridView.getAdapter(); 
		if (listAdapter != null&&listAdapter.getCount()>0) { 
			View listItem = listAdapter.getView(0, null, gridView); 
			if(listItem != null){
				listItem.measure(0,0); // 计算子项View 的宽高 
				totalHeight+=listItem.getMeasuredHeight(); // 第一个子项的高度
			}
			// Rounds up: 7 items in 3 columns give 2 rows plus 1 left, so 3 rows; with a 100 px
			// item and spacing 10 that is (100+10)*3 = 330. columnNum of 0 throws.
			int rowNum = listAdapter.getCount()/columnNum;
			int sheng = listAdapter.getCount()%columnNum;
			if(sheng!=0){
				rowNum++;
			}
			totalHeight = (totalHeight+spancing)*rowNum;
		} 
		// With no adapter or no items the height is set to 0.
		ViewGroup.LayoutParams listParams = gridView.getLayoutParams(); 
		listParams.height = totalHeight ;
		gridView.setLayoutParams(listParams);
		return totalHeight;
	}
}
