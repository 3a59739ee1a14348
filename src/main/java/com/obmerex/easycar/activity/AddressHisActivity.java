/*
 * Lets the user pick the car's parking address from three sources: a paged list of saved
 * addresses, the device's current position, or a map search. onCreate starts a Baidu location
 * client, loads the service-range polygons from the local database, and starts the first LoadData
 * page. MyLocationListenner fills the current-address text from the first fix, or falls back to a
 * reverse geocode that completes in onGetReverseGeoCodeResult. A confirmed saved address is
 * range-checked and sent back as a local CAR_ADDRESS broadcast. A FINISH broadcast from elsewhere
 * closes this screen.
 */
package com.obmerex.easycar.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.MyLocationConfiguration;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.SearchResult;
import com.baidu.mapapi.search.geocode.GeoCodeResult;
import com.baidu.mapapi.search.geocode.GeoCoder;
import com.baidu.mapapi.search.geocode.OnGetGeoCoderResultListener;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeOption;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeResult;
import com.obmerex.easycar.EpApplication;
import com.obmerex.easycar.R;
import com.obmerex.easycar.adapter.AddressHisAdapter;
import com.obmerex.easycar.dao.IAddressDao;
import com.obmerex.easycar.dao.ServiceRangeDao;
import com.obmerex.easycar.dao.impl.AddressDaoImpl;
import com.obmerex.easycar.dao.impl.ServiceRangeDaoImpl;
import com.obmerex.easycar.mode.Address;
import com.obmerex.easycar.mode.Response;
import com.obmerex.easycar.mode.SearchParam;
import com.obmerex.easycar.mode.ServiceRange;
import com.obmerex.easycar.mode.User;
import com.obmerex.easycar.sqlite.DataBaseManager;
import com.obmerex.easycar.sqlite.MySQLiteOpenHelper;
import com.obmerex.easycar.util.Constants;
import com.obmerex.easycar.view.ProgressDialogCustom;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.ky.android.library.widget.MessagePrompt;

import java.util.ArrayList;
import java.util.List;

public class AddressHisActivity extends AbstractFragmentActivity implements View.OnClickListener,AdapterView.OnItemClickListener, OnGetGeoCoderResultListener{       
	protected final String TAG = AddressHisActivity.class.getSimpleName();
	private AddressHisAdapter adapter;
	private Button btn;
	private PullToRefreshListView listView;
	/**
	 * Rows from every loaded page accumulate here, and list index i matches adapter.isSelected key
	 * i.
	 */
	private List<Address> hisAddressList = new ArrayList<Address>();
	/**
	 * Service-area polygons read once in onCreate; every in-range check tests a point against this
	 * list.
	 */
	private List<ServiceRange> rangeList = new ArrayList<ServiceRange>();
	/**
	 * Zero-based page index; a page starts at row pageNum × PAGE_SIZE.
	 */
	private int pageNum = 0;
	/**
	 * Total row count from the last response that reported a positive total; pull-to-load stays on
	 * while more rows than this list holds remain.
	 */
	private int totalRow = 0;
	/**
	 * True only for the first load, which shows the blocking progress dialog; pull-up loads set it
	 * false.
	 */
	private boolean isReload = true;
	private IAddressDao addressDao = new AddressDaoImpl();
	private ProgressDialogCustom myProgressDialog;
	private TextView textView;
	private ProgressBar progressBar;
	private LinearLayout locationLy;
	private LinearLayout searchLy;
	private LinearLayout hisLy;
	private FinshBroadcast receiver;
	
	//-----location
	private MyLocationConfiguration.LocationMode mCurrentMode;
	BitmapDescriptor mCurrentMarker;
	LocationClient mLocClient;
	public MyLocationListenner myListener = new MyLocationListenner();
	GeoCoder mSearch = null; 
	/**
	 * Only the first usable callback is used, since the client keeps reporting every 1000 ms.
	 */
	boolean isFirstLoc = true;
	/**
	 * Both stay empty strings until a fix or a reverse geocode fills them.
	 */
	String latitude = "";
	String longitude = "";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.address_his);
		
		ImageView backView = (ImageView) findViewById(R.id.btn_back);
		backView.setOnClickListener(this);
		TextView titile = (TextView) findViewById(R.id.title);
		titile.setText(getResources().getString(R.string.car_address));
		
		Button right_btn = (Button) findViewById(R.id.btn_right);
		right_btn.setVisibility(View.VISIBLE);
		right_btn.setBackgroundResource(R.drawable.transparent);
		right_btn.setText("手动输入");
		right_btn.setOnClickListener(this);
		
		listView = (PullToRefreshListView) findViewById(R.id.listView);
		listView.setOnItemClickListener(this);
		listView.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
		// A pull at the list end asks for the next page and appends it; onPostExecute takes the
		// page back if nothing came.
		listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {

			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {
				isReload = false;
				pageNum ++;
				new LoadData().execute();
			}
		});
		
		btn = (Button) findViewById(R.id.ok);
		btn.setOnClickListener(this);
		
		textView = (TextView) findViewById(R.id.text);
		progressBar = (ProgressBar)findViewById(R.id.progressBar);
		
		locationLy = (LinearLayout) findViewById(R.id.locationly);
		locationLy.setOnClickListener(this);
		searchLy = (LinearLayout) findViewById(R.id.searcly);
		searchLy.setOnClickListener(this);
		hisLy = (LinearLayout) findViewById(R.id.hisly);
		
		mCurrentMode = MyLocationConfiguration.LocationMode.NORMAL;
		mLocClient = new LocationClient(getApplicationContext());
		mLocClient.registerLocationListener(myListener); // 注册监听函数
	
		LocationClientOption option = new LocationClientOption();
		option.setOpenGps(true); // 打开gps
		option.setCoorType("bd09ll"); // 设置坐标类型
		option.setScanSpan(1000);
		option.setAddrType("all");// 返回的定位结果包含地址信息
		option.setIsNeedAddress(true);
		option.setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy);// 设置定位模式
		//逆地理编码
		mSearch = GeoCoder.newInstance();
		mSearch.setOnGetGeoCodeResultListener(this);
		mLocClient.setLocOption(option);
		mLocClient.start();
		LocalBroadcastManager mLocalBroadcastManager =  LocalBroadcastManager.getInstance(this);
		IntentFilter mFilter = new IntentFilter();
		mFilter.addAction("com.obmerex.easyCar.FINISH");
		receiver = new FinshBroadcast();
		// The FINISH action is the one AddressManualActivity.SaveTask broadcasts after a save.
		mLocalBroadcastManager.registerReceiver(receiver, mFilter);
		
		ServiceRangeDao serviceRangeDao = new ServiceRangeDaoImpl();
		MySQLiteOpenHelper helper = MySQLiteOpenHelper.getInstance(this,Constants.DB_VERSION);
		DataBaseManager dm = DataBaseManager.getInstance(helper);
		// Read synchronously on the main thread, so the polygons are in place before any click
		// handler tests a point against them.
		SQLiteDatabase db = dm.openDatabase();
		rangeList = serviceRangeDao.queryRangeFromDB(db);
		dm.closeDatabase();
		
		
		new LoadData().execute();
	}

	//获取地址
	@Override
	public void onGetGeoCodeResult(GeoCodeResult geoCodeResult) {
		
	}

	@Override
	public void onGetReverseGeoCodeResult(ReverseGeoCodeResult result) {
		progressBar.setVisibility(View.GONE);
		Log.d("======", "geo");
		if (result == null|| result.error != SearchResult.ERRORNO.NO_ERROR) {
			Log.e(TAG, "抱歉，未能找到当前位置");
			textView.setText(getResources().getString(R.string.location_fail));
			return;
		}
		
		if(TextUtils.isEmpty(result.getAddress())){
			textView.setText(getResources().getString(R.string.location_fail));
		}else{
			textView.setText(result.getAddress());
		}

		latitude = String.valueOf(result.getLocation().latitude);
		longitude = String.valueOf(result.getLocation().longitude);
	}
	
	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.btn_back:
			finish();
			overridePendingTransition(R.anim.back_left_in, R.anim.back_right_out);
			break;
		case R.id.btn_right:
			Intent intent1 = new Intent(this, AddressManualActivity.class);
			startActivity(intent1);
			overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
			break;
		case R.id.ok:
			Address address = null;
			// Takes the first index whose selection flag is true; onItemClick keeps at most one
			// flag set.
			for (int i = 0; i < adapter.isSelected.size(); i++) {
				if (adapter.isSelected.get(i)) {
					address = hisAddressList.get(i);
					break;
				}
			}
			if (address == null) {
				MessagePrompt.makeTextNotice(AddressHisActivity.this, "请选择一个常用地址", 0);
				break;
			}
			try{
		    	 // Saved addresses without both coordinates skip the range check and are sent as
		    	 // they are.
		    	 if(!TextUtils.isEmpty(address.getParkAddressLatitude())&&!TextUtils.isEmpty(address.getParkAddressLongitude())){
		    		ServiceRangeDao serviceRangeDao = new ServiceRangeDaoImpl();
		    		LatLng ll = new LatLng(Double.parseDouble(address.getParkAddressLatitude()), 
		    												Double.parseDouble(address.getParkAddressLongitude()));
					boolean flag = serviceRangeDao.isPolygonContainsPoint(rangeList, ll);
					if(!flag){
						MessagePrompt.makeTextNotice(AddressHisActivity.this, "您选择的位置暂时不能服务，敬请期待", 0);
						break;
					}
		    	 }
		     }catch(Exception e){
		    	 e.printStackTrace();
		     }
			LocalBroadcastManager mLocalBroadcastManager =  LocalBroadcastManager.getInstance(AddressHisActivity.this);
			Intent intent = new Intent();
			intent.setAction("com.obmerex.easyCar.CAR_ADDRESS");
			intent.putExtra("address", address);
			// Whatever screen registered for CAR_ADDRESS receives the chosen Address in the
			// "address" extra.
			mLocalBroadcastManager.sendBroadcast(intent);
			AddressHisActivity.this.finish();
			overridePendingTransition(R.anim.back_left_in, R.anim.back_right_out);
			break;
		case R.id.locationly:
			//我的位置
			if(!getResources().getString(R.string.location_fail).equals(textView.getText().toString())){
				
				try{
			    	 ServiceRangeDao serviceRangeDao = new ServiceRangeDaoImpl();
			    	 LatLng ll = new LatLng(Double.parseDouble(latitude), 
			    							 Double.parseDouble(longitude));
					 boolean flag = serviceRangeDao.isPolygonContainsPoint(rangeList, ll);
					 if(!flag){
						 MessagePrompt.makeTextNotice(AddressHisActivity.this, "您选择的位置暂时不能服务，敬请期待", 0);
						 break;
					 }
			     }catch(Exception e){
			    	 e.printStackTrace();
			     }
				 
				// An in-range current position goes on to AddressMemoActivity as a new Address
				// carrying the shown text and coordinates.
				Intent intent3 = new Intent(AddressHisActivity.this,AddressMemoActivity.class);
				Address add = new Address();
				add.setParkAddress(textView.getText().toString());
				add.setParkAddressLatitude(latitude);
				add.setParkAddressLongitude(longitude);
				intent3.putExtra("address", add);
				startActivity(intent3);
				overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
			}
			break;
		case R.id.searcly:
			//地图定位
			Intent intent2 = new Intent(AddressHisActivity.this,AddressMapActivity.class);
			startActivity(intent2);
			overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
			break;
		}
	}

	
	@Override
	public void onItemClick(AdapterView<?> listView, View view, int position,
			long id) {
		for (int i = 0; i < adapter.isSelected.size(); i++) {
			if (position - 1 == i) {
				if (adapter.isSelected.get(i)) {
					adapter.isSelected.put(i, false);
				} else {
					adapter.isSelected.put(i, true);
				}
			} else {
				adapter.isSelected.put(i, false);
			}
		}

		adapter.notifyDataSetChanged();

	}

	@Override
	public void startProgressDialog(int i) {
		if (myProgressDialog == null) {
			myProgressDialog = new ProgressDialogCustom(this);
			myProgressDialog.setMessage("");
		}
		if (myProgressDialog != null && !myProgressDialog.isShowing())
			myProgressDialog.show();
	}

	@Override
	public void stopProgressDialog(int i) {
		if (myProgressDialog != null)
			myProgressDialog.dismiss();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
			overridePendingTransition(R.anim.back_left_in, R.anim.back_right_out);
			// The back key finishes with the same exit animation as the back button.
			return false;
		} else
			return super.onKeyDown(keyCode, event);
	}

	class FinshBroadcast extends BroadcastReceiver{
		@Override
		public void onReceive(Context context, Intent intent) {
			AddressHisActivity.this.finish();
		}
	}
	
	class LoadData extends AsyncTask<String, Integer, Response<List<Address>>> {
		@Override
		protected Response<List<Address>> doInBackground(String... params) {
			EpApplication application = (EpApplication) getApplication();
			User u = null;
			if (null != application) {
				u = application.getmUser();
			}
			String custId = "";
			if (u != null) {
				custId = u.getId();
			}
			SearchParam searchParam = new SearchParam();
			searchParam.setParam("CUS_ID", custId);
			searchParam.setParam("ROW_NUM", String.valueOf(Constants.PAGE_SIZE));
			searchParam.setParam("BEGIN_INDEX", String.valueOf(pageNum * Constants.PAGE_SIZE));
			return addressDao.queryAddressInfo(application, searchParam);
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			if (isReload)
				startProgressDialog(0);
		}

		@Override
		protected void onPostExecute(Response<List<Address>> result) {
			super.onPostExecute(result);

			if (isReload)
				stopProgressDialog(0);

			// Runs on every load so the pull-to-refresh spinner stops even when no rows came.
			listView.onRefreshComplete();
			// Rows are only appended when the response reports a positive total. Otherwise the
			// last known totalRow is kept, and a paging load takes back its page for the next pull.
			if (result.getTotalRow() > 0) {
				totalRow = result.getTotalRow();
				hisAddressList.addAll(result.getObject());
			} else if (!isReload) {
				pageNum--;
			}

			//是否显示常用地址
			if(hisAddressList.size() == 0){
				hisLy.setVisibility(View.GONE);
			}else{
				hisLy.setVisibility(View.VISIBLE);
			}
			// For example, totalRow 25 with 20 rows loaded keeps pull-up on; at 25 rows it is
			// disabled.
			if (totalRow <= hisAddressList.size()) {
				listView.setMode(PullToRefreshBase.Mode.DISABLED);
			} else {
				listView.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
			}

			// A fresh adapter over the same accumulated list is set after each load, and the click
			// handlers read its isSelected.
			adapter = new AddressHisAdapter(AddressHisActivity.this,
					R.layout.car_basic_info_item, hisAddressList);
			listView.setAdapter(adapter);

		}
	}
	
	@Override
	protected void onDestroy() {
		//退出时销毁定位
		mLocClient.stop();
		mSearch.destroy();
		if (receiver != null) {
			LocalBroadcastManager mLocalBroadcastManager =  LocalBroadcastManager.getInstance(this);
			mLocalBroadcastManager.unregisterReceiver(receiver);
		}
		super.onDestroy();
	}
	
	
	//定位
	public class MyLocationListenner implements BDLocationListener {
		@Override
		public void onReceiveLocation(BDLocation location) {
			if(location==null){
				textView.setText(getResources().getString(R.string.location_fail));
				return;
			}
			if (isFirstLoc) {
				if(!TextUtils.isEmpty(location.getAddrStr())){
					progressBar.setVisibility(View.GONE);
					textView.setText(location.getAddrStr());
					latitude = String.valueOf(location.getLatitude());
					longitude = String.valueOf(location.getLongitude());
				}else{
					LatLng ll = new LatLng(location.getLatitude(),location.getLongitude());
					mSearch.reverseGeoCode(new ReverseGeoCodeOption().location(ll));
				}
				isFirstLoc = false;
			}
		}

		public void onReceivePoi(BDLocation poiLocation) {

		}

	}
}
