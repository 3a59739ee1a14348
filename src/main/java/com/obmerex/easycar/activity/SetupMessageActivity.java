/*
 * Shows the current user's messages in a pull-down list, paged and filtered by a date range.
 * onCreate fills searchParam with the user id, today as both start and end date, the page size and
 * offset 0. LoadData then runs the query on a background thread and clears or appends to listData,
 * which MessageListAdapter displays. Refresh resets the offset to 0, load-more moves it forward by
 * one page, and confirming a date range rewrites the dates and the offset. The query then runs at
 * once, or when the filter's hide animation ends if the filter is open (canTask). Tapping an
 * unread message starts updateMessageRead, and a message whose URL contains "http" opens in a
 * viewer.
 */
package com.obmerex.easycar.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.obmerex.easycar.EpApplication;
import com.obmerex.easycar.R;
import com.obmerex.easycar.adapter.MessageListAdapter;
import com.obmerex.easycar.dao.IMessageDao;
import com.obmerex.easycar.dao.impl.MessageDaoImpl;
import com.obmerex.easycar.mode.Message;
import com.obmerex.easycar.mode.Response;
import com.obmerex.easycar.mode.SearchParam;
import com.obmerex.easycar.util.Constants;
import com.obmerex.easycar.view.ProgressDialogCustom;
import com.obmerex.easycar.view.PullDownListView;
import com.ky.android.library.util.DateUtil;
import com.ky.android.library.widget.DateRangePickerDialog;
import com.ky.android.library.widget.HDateRangeSpinner;
import com.ky.android.library.widget.MessagePrompt;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 消息页面
 *
 */
public class SetupMessageActivity extends AbstractFragmentActivity implements View.OnClickListener{
	/**
	 * anim_in plays when the date-range spinner is shown and anim_out when it is hidden; one
	 * shared listener tells them apart in onAnimationEnd.
	 */
	private Animation anim_in,anim_out;
	private ImageView backView;
	private TextView titleView;
	private PullDownListView listView;
	private BaseAdapter adapter;
	private IMessageDao dao = new MessageDaoImpl();
	/**
	 * Owned by this activity and handed to MessageListAdapter; LoadData changes it in place and
	 * then notifies the adapter, so it is never replaced.
	 */
	private List<Message> listData = new ArrayList<Message>();
	
	/**
	 * Query state kept across pages: BEGIN_INDEX is the offset of the page being requested, and
	 * the date keys hold the chosen range.
	 */
	private SearchParam searchParam = new SearchParam();
	private String title = "";
	/**
	 * totalNum is the total row count from the last successful non-empty query; currPosition is
	 * the listData index of the last tapped message.
	 */
	private int totalNum=0,currPosition=0;
	private ProgressDialogCustom myProgressDialog;
	private HDateRangeSpinner timeRangeHSpinner;
	
	private LinearLayout filterLayout;
	private ImageView filterView;
	
	//判断是否可以进行查询
	private boolean canTask = false;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.setup_message);
		if(getIntent() != null){
			title = getIntent().getStringExtra("title");
		}
		initSearch();
		initView();
		setEvents();
		initAnim();
		// The first load runs with offset 0, so it shows the progress dialog and fills an empty
		// list.
		new LoadData().execute();
	}

	/**
	 * 初始化参数
	 */
	private void initSearch(){
		EpApplication mApp = (EpApplication)getApplication();
		searchParam.setParam("CUS_ID", mApp.getmUser().getId());
		searchParam.setParam("BEGIN_DATE", DateUtil.getNowDate());
		searchParam.setParam("END_DATE", DateUtil.getNowDate());
		// ROW_NUM is the page size; BEGIN_INDEX 0 requests the first page.
		searchParam.setParam("ROW_NUM", String.valueOf(Constants.PAGE_SIZE));
		searchParam.setParam("BEGIN_INDEX", "0");
	}
	
	
	/**
	 * 初始化View
	 */
	private void initView(){
		backView = (ImageView)findViewById(R.id.btn_back);
		backView.setOnClickListener(this);
		
		titleView = (TextView)findViewById(R.id.title);
		listView = (PullDownListView)findViewById(R.id.listview);
		
		adapter = new MessageListAdapter(this, listData);
		listView.setAdapter(adapter);
		
		titleView.setText(title);
		
		filterLayout = (LinearLayout)findViewById(R.id.queryFilterLayout);
		filterLayout.setOnClickListener(this);
		filterView = (ImageView)findViewById(R.id.filterImg);
		filterView.setOnClickListener(this);
		timeRangeHSpinner = (HDateRangeSpinner)findViewById(R.id.time_spinner);
		timeRangeHSpinner.getTitleView().setTextSize(
				TypedValue.COMPLEX_UNIT_PX, getResources().getDimensionPixelSize(R.dimen.hspinner_textSize));
		// The spinner holds two entries, start date at index 0 and end date at index 1, both today
		// at first. The date listener and DateRangePickerClick read and rewrite these positions.
		List<Map<String, String>> listItem = new ArrayList<Map<String, String>>();
		Map<String, String> map = new HashMap<String, String>(); 
		map.put("date", DateUtil.getNowDate()); 
		listItem.add(map);
		map = new HashMap<String, String>(); 
		map.put("date", DateUtil.getNowDate()); 
		listItem.add(map);
		SimpleAdapter listItemAdapter = new SimpleAdapter(this, listItem,
				R.layout.hspinner_item,
				new String[] { "date" },
				new int[] { R.id.txt });
		timeRangeHSpinner.setAdapter(listItemAdapter, listItem);
	}
	
	
	/**
	 * 设置事件
	 */
	private void setEvents(){
		listView.setonRefreshListener(new PullDownListView.OnRefreshListener() {
			@Override
			public void onRefresh() {
				// Offset 0 makes LoadData clear listData before adding, so a refresh replaces the
				// list instead of appending to it.
				searchParam.setParam("BEGIN_INDEX", "0");
				new LoadData().execute();
			}
		});
		
		listView.setonLoadMoreListener(new PullDownListView.OnLoadMoreListener() {
			@Override
			public void onLoadMore() {
				// With a page size of 10, totalNum 25 and offset 10: 25 > 20, so the offset
				// becomes 20. At offset 20, 25 > 30 fails, so the list only stops loading.
				int iCurr = Integer.valueOf(searchParam.getParam("BEGIN_INDEX", "0"));
				if(totalNum > listData.size() && totalNum>(iCurr+Constants.PAGE_SIZE)){
					searchParam.setParam("BEGIN_INDEX", String.valueOf(iCurr+Constants.PAGE_SIZE));
					new LoadData().execute();
				}else{
					listView.onLoadMoreComplete();
				}
			}
		});
		
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> adapter, View view,
					int position, long id) {
				// The list position runs one ahead of listData, so position 1 is the first
				// message. updateMessageRead takes that message when it starts, to mark it as read.
				currPosition = position-1;
				Message message = listData.get(currPosition);
				if (message != null) {
					//改变消息已读状态
					if(message.getIsRead().equals("N")){
						new updateMessageRead().execute(message.getMessageId());
					}
					//转到特定网页
					if (message.getUrl().contains("http")) {
						Intent intent = new Intent();
						intent.setAction("android.intent.action.VIEW");
						Uri content_url = Uri.parse(message.getUrl());
						intent.setData(content_url);
						startActivity(intent);
					}
				}
				
			}
			
		});
		
		
		timeRangeHSpinner.setOnItemClickListener(new it.sephiroth.horizontalvariablelistview.widget.AdapterView.OnItemClickListener() {
			@SuppressWarnings("rawtypes")
			@Override
			public void onItemClick(
					it.sephiroth.horizontalvariablelistview.widget.AdapterView<?> parent,
					View view, int position, long id) {
				// The picker opens pre-set to the range the spinner currently shows.
				String begin_date = (String) ((Map) timeRangeHSpinner.getList().get(0)).get("date");
				String end_date = (String) ((Map) timeRangeHSpinner.getList().get(1)).get("date");
				new DateRangePickerDialog(SetupMessageActivity.this, new DateRangePickerClick())
				.showPicker(begin_date, end_date);
			}
		});
	}

	/**
	 * Runs when a range is confirmed: it rewrites the spinner entries and the query dates and
	 * restarts at offset 0. If the filter is open, it sets canTask and hides the filter, and
	 * anim_out's end handler then runs the query once. If the filter is closed, it loads at once.
	 */
	class DateRangePickerClick implements DateRangePickerDialog.DateRangePickerConfirmClick{
		@Override
		public void onClick(String startDate, String endDate) {
			List<Map<String, String>> listItem = new ArrayList<Map<String, String>>();
			Map<String, String> map = new HashMap<String, String>(); 
			map.put("date", startDate); 
			listItem.add(map);
			map = new HashMap<String, String>(); 
			map.put("date", endDate); 
			listItem.add(map);
			// Clearing and refilling keeps the same list object that getList returns, which the
			// listener above reads by index.
			timeRangeHSpinner.getList().clear();
			timeRangeHSpinner.getList().addAll(listItem);
			timeRangeHSpinner.getAdapter().notifyDataSetChanged();
			searchParam.setParam("BEGIN_DATE", startDate);
			searchParam.setParam("END_DATE", endDate);
			searchParam.setParam("BEGIN_INDEX", "0");
			if(timeRangeHSpinner.getVisibility() == View.VISIBLE){
				canTask = true;
				filterAnim(true);
			}else{
				new LoadData().execute();
			}
		}
	}
	
	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.btn_back:
			finish();
			break;
			
		// A tap on the filter area only closes an open spinner; when the spinner is hidden it does
		// nothing.
		case R.id.queryFilterLayout:
			if(timeRangeHSpinner.getVisibility() == View.VISIBLE){
				filterAnim(true);
			}
			break;
		case R.id.filterImg:
			if(timeRangeHSpinner.getVisibility() == View.GONE){
				// Before it is shown, the spinner is widened to screenWidth, which is inherited
				// from the base activity.
				ViewGroup.LayoutParams param = timeRangeHSpinner.getLayoutParams();
				param.width = screenWidth;
				timeRangeHSpinner.setLayoutParams(param);
				filterAnim(false);
			}else{
				filterAnim(true);
			}
			break;
		}
	}

	@Override
	public void startProgressDialog(int pageIndex) {
		// The dialog is created once and reused; show is skipped while it is already visible, so
		// loads that overlap do not open it twice.
		if (myProgressDialog == null) {
			myProgressDialog = new ProgressDialogCustom(this);
			myProgressDialog.setMessage("数据加载中...");
		}
		if (!myProgressDialog.isShowing()) {
			myProgressDialog.show();
		}		
	}

	@Override
	public void stopProgressDialog(int pageIndex) {
		 if (myProgressDialog != null) {
			 myProgressDialog.dismiss();
		 }
	}
	
	/**
	 * 动画初始化
	 */
	private void initAnim(){
		anim_in = AnimationUtils.loadAnimation(this, R.anim.filterin_anim);
		anim_out = AnimationUtils.loadAnimation(this, R.anim.filterout_anim);
		Animation.AnimationListener animlistener = new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {
				// When either animation starts, the spinner is laid out at left 0, keeping its
				// current top and size.
				int left = 0;
				int top = timeRangeHSpinner.getTop();
				int right = left+timeRangeHSpinner.getWidth();
				int bottom = top + timeRangeHSpinner.getHeight();
				timeRangeHSpinner.layout(left, top, right, bottom);
			}
			
			@Override
			public void onAnimationRepeat(Animation animation) {

			}
			
			@Override
			public void onAnimationEnd(Animation animation) {
				// After showing, the spinner is fixed in place and filterLayout grows to
				// MATCH_PARENT, so its click area, which closes the filter, fills the parent.
				if(animation.equals(anim_in)){
					int left = timeRangeHSpinner.getLeft();
		    		int top = timeRangeHSpinner.getTop();
		    		int right = timeRangeHSpinner.getWidth()+left;
		    		int bottom = timeRangeHSpinner.getHeight()+top;
		    		timeRangeHSpinner.clearAnimation();
		   			timeRangeHSpinner.layout(left, top , right, bottom);
		   			ViewGroup.LayoutParams param = filterLayout.getLayoutParams();
		    		param.height = ViewGroup.LayoutParams.MATCH_PARENT;
		    		filterLayout.setLayoutParams(param);
				}else if(animation.equals(anim_out)){
					// After hiding, the spinner is moved one screen width to the right and set
					// GONE, and filterLayout shrinks back. A query left pending by a date choice
					// runs here, and canTask is reset first so it runs only once.
					int width = timeRangeHSpinner.getWidth();
					int height = timeRangeHSpinner.getHeight();
					int left = timeRangeHSpinner.getLeft()+screenWidth;
		    		int top = timeRangeHSpinner.getTop();
		    		timeRangeHSpinner.clearAnimation();
		    		timeRangeHSpinner.layout(left, top, left+width, top+height);
		    		timeRangeHSpinner.setVisibility(View.GONE);
		    		ViewGroup.LayoutParams param = filterLayout.getLayoutParams();
			    	param.height = ViewGroup.LayoutParams.WRAP_CONTENT;
			    	filterLayout.setLayoutParams(param);
			    	if(canTask){
			    		canTask = false;
			    		new LoadData().execute();
			    	}
				}
	    		
			}
		};
		anim_in.setAnimationListener(animlistener);
		anim_out.setAnimationListener(animlistener);
	}
	
	/**
	 * show=true toggles: a visible spinner plays anim_out, and otherwise anim_in plays without
	 * changing visibility. show=false makes the spinner visible first and then plays anim_in.
	 */
	private void filterAnim(boolean show){
		if(show){
			if(timeRangeHSpinner.getVisibility() == View.VISIBLE){
				timeRangeHSpinner.startAnimation(anim_out);
			}else{
				timeRangeHSpinner.startAnimation(anim_in);
			}	
		}else{
			timeRangeHSpinner.setVisibility(View.VISIBLE);
			timeRangeHSpinner.startAnimation(anim_in);
		}
	}
	
	class updateMessageRead extends AsyncTask<String, Integer, Response<String>>{
		/**
		 * Taken when the task object is created, so a later tap that changes currPosition does not
		 * change which message this task marks.
		 */
		private final Message message = listData.get(currPosition);
		@Override
		protected Response<String> doInBackground(String... params) {
			EpApplication mApp = (EpApplication)getApplication();
			SearchParam param = new SearchParam();
			// Only the message id is sent; the user is not part of this request.
			param.setParam("MESSAGE_ID", params[0]);
			return dao.updateMessageRead(mApp, param);
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}
		
		@Override
		protected void onPostExecute(Response<String> result) {
			super.onPostExecute(result);
			// Code "0" means success. Only then is the message tapped for this task marked "Y"
			// locally and the list redrawn.
			if("0".equals(result.getCode())){
				message.setIsRead("Y");
				adapter.notifyDataSetChanged();
			}else{
				MessagePrompt.makeTextError(SetupMessageActivity.this, "消息已读标志失败", 0);
			}
		}
	
	}
	
	class LoadData extends AsyncTask<String, Integer, Response<List<Message>>>{
		@Override
		protected Response<List<Message>> doInBackground(String... params) {
			EpApplication mApp = (EpApplication)getApplication();
			// Reads the shared searchParam when the task runs, so any offset or dates set before
			// execute are used.
			return dao.queryMessageInfo(mApp, searchParam);
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// Only first-page loads (offset 0) show the dialog; load-more pages run without it.
			int iCurr = Integer.valueOf(searchParam.getParam("BEGIN_INDEX", "0"));
			if(iCurr == 0){
				startProgressDialog(0);
			}
		}
		
		@Override
		protected void onPostExecute(Response<List<Message>> result) {
			super.onPostExecute(result);
			stopProgressDialog(0);
			
			// Offset 0 means the result replaces the list; any other offset appends. On an error
			// or an empty page, totalNum and the old rows stay as they are, except that a refresh
			// leaves the list empty.
			int iCurr = Integer.valueOf(searchParam.getParam("BEGIN_INDEX", "0"));
			if(iCurr == 0){
				listData.clear();
			}
			if("0".equals(result.getCode()) && result.getObject()!=null && result.getObject().size()>0){
				totalNum = result.getTotalRow();
				listData.addAll(result.getObject());
			}
			
			adapter.notifyDataSetChanged();
			// Both completion calls are made, so whichever gesture started this load is ended.
			listView.onRefreshComplete();
			listView.onLoadMoreComplete();
		}
	}
	
	@Override
	public void finish() {
		super.finish();
		overridePendingTransition(R.anim.back_left_in, R.anim.back_right_out);
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back closes the activity with its exit animation; false is returned for every key, so
		// the event is not reported as handled.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
		}
		return false;
	}
	
}
