/*
 * Shows one wash staff member's past evaluations as a paged list, under that member's name and a
 * five-star rating that both come from the launching intent. Each LoadData run requests one page,
 * numbered by pageNum, through evaluateDao. It adds the rows to mapList, the same list the adapter
 * draws from. Pulling down resets to page 0 and replaces the list, while loading more moves to the
 * next page until the list holds totalRow items. The evaluate button opens EvaluateActivity; once
 * it returns OK, the button is hidden and the list reloads. A hidden button is the signal to
 * return RESULT_OK when leaving.
 */
package com.obmerex.easycar.activity;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.obmerex.easycar.EpApplication;
import com.obmerex.easycar.R;
import com.obmerex.easycar.adapter.EvaluateAdapter;
import com.obmerex.easycar.dao.IEvaluateDao;
import com.obmerex.easycar.dao.impl.EvaluateDaoImpl;
import com.obmerex.easycar.mode.Evaluate;
import com.obmerex.easycar.mode.Response;
import com.obmerex.easycar.mode.SearchParam;
import com.obmerex.easycar.util.Constants;
import com.obmerex.easycar.view.ProgressDialogCustom;
import com.obmerex.easycar.view.PullDownListView;

import java.util.ArrayList;
import java.util.List;

/**
 * 历史评价
 */
public class EvaluateHisActivity extends AbstractFragmentActivity implements View.OnClickListener { 

	/**
	 * Shared with the adapter: LoadData changes it in place, then calls notifyDataSetChanged.
	 */
	private List<Evaluate> mapList = new ArrayList<Evaluate>();
	private EvaluateAdapter adapter;
	private IEvaluateDao evaluateDao = new EvaluateDaoImpl();	
	private ProgressDialogCustom myProgressDialog;
	private PullDownListView pullToRefreshListView;
	/**
	 * True means the next LoadData replaces the list and shows the progress dialog; it is reset to
	 * false after every load.
	 */
	private boolean isReload = false;
	/**
	 * Zero-based page index; the request offset is pageNum * PAGE_SIZE.
	 */
	private int pageNum = 0;
	/**
	 * The server's total row count from the last non-empty response; load-more stops once mapList
	 * holds this many.
	 */
	private int totalRow = 0;
	
	private TextView washStaffName;
	private ImageView star1;
	private ImageView star2;
	private ImageView star3;
	private ImageView star4;
	private ImageView star5;
	private String staffId = "";
	private String staffName = "";
	private String starLevel = "0";
	private String orderId = "";

	private Button btn;
	/**
	 * "Y" hides the evaluate button from the start, so leaving reports RESULT_OK.
	 */
	private String isComment = "";
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);		
		setContentView(R.layout.evaluate_his);
		if (getIntent() != null) {
			staffId = getIntent().getStringExtra("wash_staff_id");
			staffName = getIntent().getStringExtra("wash_staff_name");
			starLevel = getIntent().getStringExtra("wash_star_level");
			orderId = getIntent().getStringExtra("order_id");
			isComment = getIntent().getStringExtra("is_comment");// Y已填报,N未填报
		}
		ImageView backView = (ImageView) findViewById(R.id.btn_back);
		backView.setOnClickListener(this);		
		TextView title = (TextView) findViewById(R.id.title);
		title.setText("历史评价");	
		btn = (Button) findViewById(R.id.evaluate);
		if (isComment.equals("Y")) {
			btn.setVisibility(View.GONE);
		}
		btn.setOnClickListener(this);
		
		washStaffName = (TextView) findViewById(R.id.name);
		star1 = (ImageView) findViewById(R.id.star1);
		star2 = (ImageView) findViewById(R.id.star2);
		star3 = (ImageView) findViewById(R.id.star3);
		star4 = (ImageView) findViewById(R.id.star4);
		star5 = (ImageView) findViewById(R.id.star5);
		washStaffName.setText(staffName);
		try {
			// Example: a level of 3 lights stars 1 to 3 with star_b and leaves 4 and 5 as star_a.
			// Text that is not a number throws, and the catch leaves every star as the layout set
			// it.
			int level = Integer.parseInt(starLevel);
			for (int i = 1; i <= 5; i++) {
				int img = R.drawable.star_a;
				if (i <= level) {
					img = R.drawable.star_b;
				}
				switch (i) {
				case 1:
					star1.setImageResource(img);
					break;
				case 2:
					star2.setImageResource(img);
					break;
				case 3:
					star3.setImageResource(img);
					break;
				case 4:
					star4.setImageResource(img);
					break;
				case 5:
					star5.setImageResource(img);
					break;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		pullToRefreshListView = (PullDownListView) findViewById(R.id.listView);		
		pullToRefreshListView.setonRefreshListener(new PullDownListView.OnRefreshListener() {   
			public void onRefresh() {   
				// Resetting the paging state makes this load start at offset 0 and replace the
				// list instead of appending.
				isReload = true;
				pageNum = 0;
				totalRow = 0;
				new LoadData().execute();
           }   
		});   
		pullToRefreshListView.setonLoadMoreListener(new PullDownListView.OnLoadMoreListener() {   
			public void onLoadMore() {
				isReload = false;
				// With totalRow still 0 or already reached, no request is made and only the footer
				// is closed.
				if (totalRow <= mapList.size()) {
					pullToRefreshListView.onLoadMoreComplete();
				} else {
					// The increment runs before execute, so doInBackground reads the new page; an
					// empty result undoes it in onPostExecute.
					pageNum++;
					new LoadData().execute();
				}
			}   
		});	
		adapter = new EvaluateAdapter(this, R.layout.evaluate_item, mapList);
		pullToRefreshListView.setAdapter(adapter);
		// First load: isReload is false, so no dialog is shown and rows are appended to the empty
		// list.
		new LoadData().execute();
		
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_back:
			if (btn.getVisibility() == View.GONE) {
				setResult(RESULT_OK);
			}
			finish();
			break;
		case R.id.evaluate:
			Intent intent = new Intent(EvaluateHisActivity.this, EvaluateActivity.class);
			intent.putExtra("wash_staff_id", staffId);
			intent.putExtra("wash_staff_name", staffName);
			intent.putExtra("order_id", orderId);
			// Request code 100 is the one onActivityResult checks for.
			startActivityForResult(intent, 100);
			overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A new evaluation was saved: the button is hidden so leaving returns RESULT_OK, and page
		// 0 is reloaded.
		if (resultCode == RESULT_OK  && requestCode == 100) {
			isReload = true;
			pageNum = 0;			
			btn.setVisibility(View.GONE);
			new LoadData().execute();
			
		}
	}
	@Override
	public void finish() {
		// setResult must come before super.finish for the result to reach the caller; both the
		// back button and the back key end here.
		if (btn.getVisibility() == View.GONE) {
			setResult(RESULT_OK);
		}
		super.finish();
		overridePendingTransition(R.anim.back_left_in, R.anim.back_right_out);
	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (btn.getVisibility() == View.GONE) {
				setResult(RESULT_OK);
			}
			finish();
		}
		return false;
	}	
	class LoadData extends AsyncTask<String,Integer,Response<List<Evaluate>>>{	
		@Override
		protected Response<List<Evaluate>> doInBackground(String... params) {
			EpApplication application = (EpApplication)getApplication();
			SearchParam searchParam = new SearchParam();
			searchParam.setParam("WASH_STAFF_ID", staffId);
			searchParam.setParam("ROW_NUM", String.valueOf(Constants.PAGE_SIZE));
			// Example: if PAGE_SIZE were 10, page 2 would ask for 10 rows starting at index 20.
			searchParam.setParam("BEGIN_INDEX", "" + pageNum * Constants.PAGE_SIZE);
			return evaluateDao.queryEvaluateList(application, searchParam);
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			if (isReload) {
				startProgressDialog(0);
			}
		}
		
		@Override
		protected void onPostExecute(Response<List<Evaluate>> response) {
			super.onPostExecute(response);
			if (isReload) {
				mapList.clear();
			}
			// With a total of 0, neither totalRow nor the list is updated; on a reload the list
			// has already been cleared.
			if (response.getTotalRow() == 0) {
				// empty page: step back to the previous page
				pageNum = pageNum > 0 ? pageNum - 1 : pageNum;
			} else {
				totalRow = response.getTotalRow();
				mapList.addAll(response.getObject());
			}
			if (isReload) {
				stopProgressDialog(0);
			}
			// Reset so that a later load-more appends instead of clearing.
			isReload = false;
			adapter.notifyDataSetChanged(); 
			// Both completions are signalled because either gesture may have started this load.
			pullToRefreshListView.onRefreshComplete(); 
			pullToRefreshListView.onLoadMoreComplete();
		}
	}

	@Override
	public void startProgressDialog(int titleId) {
		// The dialog is built once and reused; titleId is not used.
		if (myProgressDialog == null){
			myProgressDialog = new ProgressDialogCustom(this);
			myProgressDialog.setMessage("");
		}		
		if (!myProgressDialog.isShowing()){
			myProgressDialog.show();
		}		
	}

	@Override
	public void stopProgressDialog(int titleId) {
		if (myProgressDialog != null){
			myProgressDialog.dismiss();
		}
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
}
