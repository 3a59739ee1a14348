/*
 * Base screen that shows a start/end date pair in a date-range spinner and lets subclasses reload
 * their data through LoadDataTask when the user confirms a new range. A local FILTERACTION
 * broadcast toggles the spinner and FILTEREXIT hides it, but only while the activity is resumed.
 * Showing slides the spinner in and stretches the filter layout to screen height. Hiding slides it
 * out and restores the layout, and if a range was picked while it was open, it runs LoadDataTask
 * after the animation ends.
 */
package com.obmerex.easycar.activity;

import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.LinearLayout;
import android.widget.SimpleAdapter;

import com.obmerex.easycar.R;
import com.obmerex.easycar.broadcast.FilterBradcastReceiver;
import com.ky.android.library.util.DateUtil;
import com.ky.android.library.widget.DateRangePickerDialog;
import com.ky.android.library.widget.HDateRangeSpinner;

import it.sephiroth.horizontalvariablelistview.widget.AdapterView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public abstract  class AbstractTimeRangeActivity extends AbstractFragmentActivity implements  View.OnClickListener {
	/**
	 * These are empty until the picker confirms a range; the initial dates set in initView are not
	 * copied here.
	 */
	public  String mStartDate = "";
	public  String mEndDate = "";

	
	private LinearLayout filterLayout;
	private HDateRangeSpinner timeSpinner;
	
	private Animation timeSpinner_anim_in;
	private Animation timeSpinner_anim_out;
	
	private FilterBradcastReceiver receiver;
	/**
	 * Set true in onPause and false in onResume; while it is true, filter broadcasts are ignored.
	 */
	private boolean isHidden;
	/**
	 * Set when a range is confirmed while the spinner is open, so the reload waits for the hide
	 * animation; it is cleared after that reload.
	 */
	private boolean canTask = false;
	/**
	 * Bound to the thread that constructs the activity, and used to delay spinner animations by
	 * 200 ms.
	 */
	private Handler mHandler = new Handler();


	public AbstractTimeRangeActivity() {
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		//注冊廣播接收器
		LocalBroadcastManager broadcastManager = LocalBroadcastManager.getInstance(this);
		// These are local broadcasts only, and the receiver is unregistered in onDestroy.
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("com.ky.yuqing.android.FILTERACTION");
		intentFilter.addAction("com.ky.yuqing.android.FILTEREXIT");
        
        receiver = new FilterBradcastReceiver(new FilterBradcastListenerImpl());
		broadcastManager.registerReceiver(receiver, intentFilter);

		// The layout must provide queryFilterLayout and time_spinner for initView. initAnim uses
		// the spinner's animations, so it runs after initView.
		setContentView(R.layout.order_finished);
		
		initView();
		initAnim();
	}
	
	//筛选廣播的監聽者
	class FilterBradcastListenerImpl implements FilterBradcastReceiver.FilterBradcastListener {

		@Override
		public void filterBradcastEvent(Intent intent) {
			String action = intent.getAction();
			
			if(isHidden){
				//不相應廣播事件
			}
			else{
				if(action.equals("com.ky.yuqing.android.FILTERACTION")){
					Log.i("", ">>>>>>>111111>>>>>>");
					// When the spinner is gone, it is first widened to screenWidth and then slid
					// in; otherwise the same action hides it.
					if(timeSpinner.getVisibility() == View.GONE){
						ViewGroup.LayoutParams lp = timeSpinner.getLayoutParams();
						lp.width = screenWidth;
						timeSpinner.setLayoutParams(lp);
						filterAnim(false);
					}
					else{
						filterAnim(true);
					}
				}
				else if(action.equals("com.ky.yuqing.android.FILTEREXIT")){
					if(timeSpinner.getVisibility() == View.VISIBLE){
						filterAnim(true);
					}
				}
			}
		}
	}
	
	
	private void initView(){
		filterLayout = (LinearLayout) findViewById(R.id.queryFilterLayout);
		filterLayout.setOnClickListener(this);
		
		timeSpinner = (HDateRangeSpinner) findViewById(R.id.time_spinner);
		timeSpinner.getTitleView().setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimensionPixelSize(R.dimen.hspinner_textSize));
		// Any item click opens the range picker, seeded with the dates at list positions 0 and 1,
		// which initView and the picker callback fill as start and end.
		timeSpinner.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				
				String startDate = (String) ((Map) timeSpinner.getList().get(0)).get("date");
				String endDate = (String) ((Map) timeSpinner.getList().get(1)).get("date");
				new DateRangePickerDialog(AbstractTimeRangeActivity.this, new DateRangePickerClick()).showPicker(startDate, endDate);
			}
		});
		
		// The initial range runs from DateUtil.getWeekMonthDate() to today. Each entry is a map
		// with a single "date" key, which the adapter binds to R.id.txt.
		String beginDate = DateUtil.getWeekMonthDate();
		String endDate = DateUtil.getNowDate();
		
		List<Map<String, String>> listItem = new ArrayList<Map<String, String>>();
		Map<String, String> map = new HashMap<String, String>();
		map.put("date", beginDate);
		listItem.add(map);
		
		map = new HashMap<String, String>();
		map.put("date", endDate);
		listItem.add(map);
		
		SimpleAdapter listItemAdapter = new SimpleAdapter(this,
				listItem, 
				R.layout.hspinner_item,
				new String[]{"date"},
				new int[]{R.id.txt} 
		);			
		
		timeSpinner.setAdapter(listItemAdapter, listItem);
	}
    
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// Tapping the filter area hides the spinner when it is open and does nothing when it is
		// gone.
		case R.id.queryFilterLayout:
			if(timeSpinner.getVisibility() == View.VISIBLE){
				//隐藏
				filterAnim(true);
			}
			break;
			
		default:
			break;
		}
	}
	
	private void initAnim(){
		timeSpinner_anim_in = AnimationUtils.loadAnimation(this, R.anim.filterin_anim); 
		timeSpinner_anim_out = AnimationUtils.loadAnimation(this, R.anim.filterout_anim);
		Animation.AnimationListener animlistener = new Animation.AnimationListener() {
			
			@Override
			public void onAnimationStart(Animation animation) {
				// At the start of either animation, the spinner is laid out from x=0 with its top
				// and size kept, so both slides start from the left edge.
				int y = timeSpinner.getTop();
				int width = timeSpinner.getWidth();
				int height = timeSpinner.getHeight();
				
				timeSpinner.layout(0, y, 0+width, y+height);
			}
			
			@Override
			public void onAnimationRepeat(Animation animation) {
			}
			
			@Override
			public void onAnimationEnd(Animation animation) {
				//由不显示到显示后移动
				if(animation.equals(timeSpinner_anim_in)){
					int l = timeSpinner.getLeft();
					int t = timeSpinner.getTop();
					int w = timeSpinner.getWidth();
					int h = timeSpinner.getHeight();
					timeSpinner.clearAnimation();
					timeSpinner.layout(l, t, l+w, t+h);

					//筛选区域全屏显示
					ViewGroup.LayoutParams lp = filterLayout.getLayoutParams();
					lp.height = screenHeight;
					filterLayout.setLayoutParams(lp);
				}
				//由显示到不显示后移动
				else if(animation.equals(timeSpinner_anim_out)){
					int w = timeSpinner.getWidth();
					int h = timeSpinner.getHeight();
					int l = timeSpinner.getLeft() + screenWidth;
					int t = timeSpinner.getTop();
					
					timeSpinner.clearAnimation();
					timeSpinner.layout(l, t, l+w, t+h);

					timeSpinner.setVisibility(View.GONE);
					
					//恢复搜索区域
					ViewGroup.LayoutParams lp = filterLayout.getLayoutParams();
					
					lp.height = ViewGroup.LayoutParams.WRAP_CONTENT;
					filterLayout.setLayoutParams(lp);
					
					// Cleared right after the call, so each confirmed range triggers one deferred
					// reload.
					if(canTask){
						LoadDataTask();
						canTask = false;
					}
				}
			}
		};
		timeSpinner_anim_in.setAnimationListener(animlistener);
		timeSpinner_anim_out.setAnimationListener(animlistener);
	}
	
	/**
	 * true posts a 200 ms delayed slide-out if the spinner is visible, and otherwise a delayed
	 * slide-in without changing visibility. false makes the spinner visible and slides it in at
	 * once.
	 */
	private void filterAnim(boolean isVisible){
		if(isVisible){
			//隐藏
			if(timeSpinner.getVisibility() == View.VISIBLE){
				mHandler.postDelayed(new Runnable() {
					
					@Override
					public void run() {
						timeSpinner.startAnimation(timeSpinner_anim_out);
					}
				}, 200);
			}//显示
			else{
				mHandler.postDelayed(new Runnable() {
					
					@Override
					public void run() {
						timeSpinner.startAnimation(timeSpinner_anim_in);
					}
				}, 200);
			}
		}else {
			timeSpinner.setVisibility(View.VISIBLE);
			timeSpinner.startAnimation(timeSpinner_anim_in);
		}
	}
	
	/**
	 * Refills the spinner's own list in place and notifies its adapter, so the shown dates change
	 * without building a new adapter.
	 */
	class DateRangePickerClick implements DateRangePickerDialog.DateRangePickerConfirmClick{

		@Override
		public void onClick(String startDate, String enddate) {
			List<Map<String, String>> listItem = new ArrayList<Map<String, String>>();
			Map<String, String> map = new HashMap<String, String>();
			map.put("date", startDate);
			listItem.add(map);
			
			map = new HashMap<String, String>();
			map.put("date", enddate);
			listItem.add(map);

			timeSpinner.getList().clear();
			timeSpinner.getList().addAll(listItem);
			timeSpinner.getAdapter().notifyDataSetChanged();

			mStartDate = startDate;
			mEndDate = enddate;
			
			// With the spinner open, the reload is deferred to the end of the hide animation
			// through canTask; with it closed, LoadDataTask runs immediately.
			if(timeSpinner.getVisibility() == View.VISIBLE){
				canTask = true;
				//隐藏
				filterAnim(true);
			}
			else{
				LoadDataTask();
			}
			
		}
		
	}
	
	/**
	 * Implementations can read mStartDate and mEndDate for the range the user confirmed.
	 */
	public abstract void LoadDataTask();
	
    @Override
    public void onResume() {
        super.onResume();
        
        isHidden = false;
    }
    @Override
    public void onPause() {
        super.onPause();
        
        isHidden = true;
    }
    
    @Override
    public void onDestroy() {
        super.onDestroy();
        
        // Removes the local receiver so a destroyed instance no longer reacts to filter
        // broadcasts.
        if(receiver != null){
            LocalBroadcastManager broadcastManager = LocalBroadcastManager.getInstance(this);
            broadcastManager.unregisterReceiver(receiver);
        }
    }
}
