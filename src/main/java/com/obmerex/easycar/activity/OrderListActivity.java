/*
 * Shows four order tabs, each backed by its own activity, under a title bar with a back button and
 * a filter image. onCreate reads the title from the extras, looks up the views, binds the clicks,
 * then builds the tabs. Building the tabs inflates and measures every tab label and keeps the
 * tallest in height, so the filter image can only be sized after findTabHost has run. Filter taps
 * and tab changes reach the tab activities as local broadcasts, and the tab listener recolors the
 * labels and records the selected index.
 */
package com.obmerex.easycar.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TabHost;
import android.widget.TabWidget;
import android.widget.TextView;

import com.obmerex.easycar.R;

public class OrderListActivity extends AbstractTabActivity{
	
	private ImageView backButton;//返回按钮
	private TabHost tabHost=null;
	private ImageView filterView;
	/**
	 * Stays empty when the intent carries no extras, so the title bar then shows no text.
	 */
	private String tabName ="";
	/**
	 * Index of the selected tab, written by TabListener; findTabHost selects it after adding the
	 * tabs, so the first tab is shown on creation.
	 */
	private int currTabId =0;
	
	/**
	 * Tallest measured tab label in pixels, raised by getTitleView and read by the filter sizing
	 * in onCreate and by the TabListener constructor.
	 */
	private int height = 0;
	
	@Override
	protected void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);
		Intent intent = getIntent();
		Bundle b = intent.getExtras();
		if(null != b){
			tabName = b.getString("title");
		}
		setContentView(R.layout.order_list);
		initView();
		setEvents();
		findTabHost();
		// The filter image gets the tallest label's height and 38/32 of it as width; a 64 px label
		// gives 64*38/32 = 76 px wide by 64 px tall.
		FrameLayout.LayoutParams filterViewP=(FrameLayout.LayoutParams)filterView.getLayoutParams();
		filterViewP.width=height*38/32;
		filterViewP.height=height;
		filterView.setLayoutParams(filterViewP);
	}
	
	//初始化组件
	private void initView(){
		TextView topTitleView = (TextView) findViewById(R.id.title);
		topTitleView.setText(tabName);
		backButton=(ImageView) findViewById(R.id.btn_back);
		backButton.setVisibility(View.VISIBLE);
		filterView=(ImageView) findViewById(R.id.filterImg);
		tabHost = this.getTabHost();
	}
	
	//按钮事件绑定
	private void setEvents(){
		backButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				overridePendingTransition(R.anim.back_left_in, R.anim.back_right_out);
				finish();
			}
		});
		// A filter tap only sends a local broadcast with this fixed action within the app; this
		// screen does nothing else with it.
		filterView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				LocalBroadcastManager mLocalBroadcastManager = LocalBroadcastManager.getInstance(OrderListActivity.this);
				Intent i = new Intent();
				i.setAction("com.ky.yuqing.android.FILTERACTION");
				mLocalBroadcastManager.sendBroadcast(i);			
			}
		});
	}
	
	private void findTabHost() {
		Intent it_order = new Intent(this, OrderAllActivity.class);
		Intent it_order_unfinish = new Intent(this, OrderUnFinishActivity.class);
		Intent it_order_finish = new Intent(this, OrderFinishedActivity.class);
		Intent it_order_uncomment = new Intent(this, OrderUnCommentActivity.class);
		
		//tab_order_all
		TabHost.TabSpec order_all = tabHost.newTabSpec("tab_order_all");
		// Only the first tab's label is drawn as selected, matching currTabId starting at 0.
		order_all.setIndicator(getTitleView(getString(R.string.tab_order_all), Boolean.TRUE));
		order_all.setContent(it_order);
		tabHost.addTab(order_all);
		//tab_order_unfinish
		TabHost.TabSpec order_unfinish = tabHost.newTabSpec("tab_order_unfinish");
		order_unfinish.setIndicator(getTitleView(getString(R.string.tab_order_unfinish), Boolean.FALSE));
		order_unfinish.setContent(it_order_unfinish);
		tabHost.addTab(order_unfinish);
		//tab_order_finished
		TabHost.TabSpec order_finished = tabHost.newTabSpec("tab_order_finished");
		order_finished.setIndicator(getTitleView(getString(R.string.tab_order_finished), Boolean.FALSE));
		order_finished.setContent(it_order_finish);
		tabHost.addTab(order_finished);
		//tab_order_uncomment
		TabHost.TabSpec order_uncomment = tabHost.newTabSpec("tab_order_uncomment");
		order_uncomment.setIndicator(getTitleView(getString(R.string.tab_order_uncomment), Boolean.FALSE));
		order_uncomment.setContent(it_order_uncomment);
		tabHost.addTab(order_uncomment);
		// The listener is created after all four tabs are added, so its constructor reads the
		// final height.
		tabHost.setOnTabChangedListener(new TabListener(tabHost));
		tabHost.setCurrentTab(currTabId);
	}

	/**
	 * Inflates one tab label in selected or plain colors, then measures it with no constraints to
	 * learn its natural height before any layout has happened, keeping the largest height seen in
	 * the height field.
	 */
	private View getTitleView(String lab, Boolean isCurrent) {
		LayoutInflater inflate = (LayoutInflater)super.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View v = inflate.inflate(R.layout.order_tab_item, null, false);
		TextView tv = (TextView) v.findViewById(R.id.item_textview);
		tv.setText(lab);
		if (isCurrent) {
			tv.setTextColor(getResources().getColor(R.color.orange));
			v.setBackgroundResource(R.color.white);
		} else {
			tv.setTextColor(getResources().getColor(R.color.gray_deep));
			v.setBackgroundDrawable(null);
		}
		
		//获得宽高
		int w = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
		int h = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
		v.measure(w, h);
		int height =  v.getMeasuredHeight();
		// Only a taller label raises the field, so after four calls it holds the largest of the
		// four heights.
		if(this.height<height){
			this.height=height;
		}
		return v;
	}
	
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean result = false;
		// Back plays the reverse slide and closes the screen, returning false; every other key
		// goes to the default handling.
		if(keyCode==KeyEvent.KEYCODE_BACK){
			overridePendingTransition(R.anim.back_left_in, R.anim.back_right_out);
			finish();
		}else{
			result = super.onKeyDown(keyCode, event);
		}
		return result;
	}
	
	@Override
	public void finish() {
		super.finish();
		// Applying the back animation after each finish makes every closing path slide the same
		// way, including closes not started by this class.
		overridePendingTransition(R.anim.back_left_in, R.anim.back_right_out);
	}
	/**
	 * Narrows the tab strip once at creation and keeps the label colors in step with the selected
	 * tab.
	 */
	class TabListener implements TabHost.OnTabChangeListener{
		private TabHost tabHost=null;
		private TabWidget tabWidget=null;
		TabListener(TabHost th){
			tabHost = th;
			tabWidget = tabHost.getTabWidget();
			FrameLayout.LayoutParams tabWidgetP=(FrameLayout.LayoutParams)tabWidget.getLayoutParams();
			// Takes half the filter width off the strip; with screenWidth 720 and height 64,
			// 64*38/32 is 76, halved to 38, so the strip is 682 px wide. screenWidth is not
			// declared in this class.
			tabWidgetP.width=screenWidth-height*38/32/2;
			tabWidget.setLayoutParams(tabWidgetP);
		}
		@Override
		public void onTabChanged(String arg0) {
			// Each change first broadcasts a filter-exit action, then repaints every label: the
			// current one orange on white, the others deep gray with no background.
			LocalBroadcastManager mLocalBroadcastManager = LocalBroadcastManager.getInstance(OrderListActivity.this);
			Intent i = new Intent();
			i.setAction("com.ky.yuqing.android.FILTEREXIT");
			mLocalBroadcastManager.sendBroadcast(i);	
			int iTabCount = tabWidget.getChildCount();
			for (int i1 = 0; i1 < iTabCount; i1++) {
				if (i1 == tabHost.getCurrentTab()) {
					
					currTabId=i1;
					View cur_view = tabHost.getCurrentTabView();
					TextView tv = (TextView) cur_view.findViewById(R.id.item_textview);
					tv.setTextColor(getResources().getColor(R.color.orange));
					cur_view.setBackgroundResource(R.color.white);
				} else {
					View v = tabHost.getTabWidget().getChildAt(i1);
					TextView tv = (TextView) v.findViewById(R.id.item_textview);
					tv.setTextColor(getResources().getColor(R.color.gray_deep));
					v.setBackgroundDrawable(null);
				}
			}
		}
		
		
	}
}
