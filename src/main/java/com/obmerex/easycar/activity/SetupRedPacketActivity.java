/*
 * Shows the logged-in user's remaining red-packet balance and a list of their red packets.
 * onCreate takes the screen title from the intent and calls initView, which binds
 * FeeRedPacketAdapter to the listData list and writes the balance. It then starts LoadData, which
 * queries the DAO by the user's id off the main thread and shows the progress dialog while the
 * query runs. The adapter and the task share the same list object, so results are copied into it
 * in place and the adapter is then notified.
 */
package com.obmerex.easycar.activity;

import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Html;
import android.view.KeyEvent;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.obmerex.easycar.EpApplication;
import com.obmerex.easycar.R;
import com.obmerex.easycar.adapter.FeeRedPacketAdapter;
import com.obmerex.easycar.dao.IRedPacketDao;
import com.obmerex.easycar.dao.impl.RedPacketDaoImpl;
import com.obmerex.easycar.mode.RedPacket;
import com.obmerex.easycar.mode.Response;
import com.obmerex.easycar.mode.SearchParam;
import com.obmerex.easycar.mode.User;
import com.obmerex.easycar.view.ProgressDialogCustom;

import java.util.ArrayList;
import java.util.List;

public class SetupRedPacketActivity extends AbstractFragmentActivity implements View.OnClickListener {
	
	private IRedPacketDao dao = new RedPacketDaoImpl(); 
	
	private ListView listView;
	/**
	 * The adapter keeps this exact instance, so the list is cleared and refilled but never
	 * reassigned; a new list would leave the adapter showing old rows.
	 */
	private List<RedPacket> listData = new ArrayList<RedPacket>();
	private BaseAdapter adapter;
	
	
	private ImageView backView;
	private TextView cardView;
	private TextView titleView;
	private ProgressDialogCustom myProgressDialog;

	/**
	 * getStringExtra returns null when the intent has no "title" extra, so this can become null.
	 */
	private String title = "";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.setup_redpacket);
		if(getIntent() != null){
			title = getIntent().getStringExtra("title");
		}
		// initView must run before LoadData starts, because onPostExecute calls
		// notifyDataSetChanged on the adapter that initView creates.
		initView();
		new LoadData().execute();   //加载红包列表
	}
	
	private void initView(){
		backView = (ImageView) findViewById(R.id.btn_back);
		backView.setOnClickListener(this);
		titleView = (TextView) findViewById(R.id.title);
		cardView = (TextView) findViewById(R.id.card_view);
		
		listView = (ListView) findViewById(R.id.listview);
		adapter = new FeeRedPacketAdapter(this, listData);
		listView.setAdapter(adapter);
		
		titleView.setText(title);
		
		EpApplication app = (EpApplication) getApplication();
		// The balance is written only when a user is present; otherwise the card view keeps its
		// layout text.
		User user = app == null ? null : app.getmUser();			//获取当前用户信息
		if(user != null){
			// Html.fromHtml renders the currency sign and the amount in red after the label.
			cardView.setText(Html.fromHtml("红包：<font color=\"red\">￥"+user.getLeftReadPacketFee()+"</font>", null, null));
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_back:
			finish();
			break;
		}
	}

	@Override
	public void startProgressDialog(int pageIndex) {
		// The dialog is created once and reused, and the isShowing check stops a second show when
		// loads overlap.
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
	
	@Override
	public void finish() {
		super.finish();
		overridePendingTransition(R.anim.back_left_in, R.anim.back_right_out); //设置finish动画
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The back key goes through finish() so the exit animation plays; false is returned for
		// every key.
		if ((keyCode == KeyEvent.KEYCODE_BACK)) {
			this.finish();
		}
		return false;
	}
	
	/**
	 * 异步查询红包列表
	 *
	 */
	class LoadData extends AsyncTask<String, Integer, Response<List<RedPacket>>> {

		@Override
		protected Response<List<RedPacket>> doInBackground(String... params) {
			EpApplication app = (EpApplication) getApplication();
			SearchParam param = new SearchParam();
			// The query is filtered by the current user's id under the key CUS_ID.
			param.setParam("CUS_ID", app.getmUser().getId());
			Response<List<RedPacket>> response = dao.queryRedPackets(app,param);
			return response;
		}
		
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			startProgressDialog(0);
		}

		@Override
		protected void onPostExecute(Response<List<RedPacket>> result) {
			super.onPostExecute(result);
			stopProgressDialog(0);
			// The list is cleared before the result code is checked, so a code other than "0" or
			// an empty result leaves an empty list rather than stale rows.
			listData.clear();
			if("0".equals(result.getCode())){
				 if(result.getObject() != null && result.getObject().size()>0){
					 listData.addAll(result.getObject());
				 }
			}
			adapter.notifyDataSetChanged();
		}
	}
}
