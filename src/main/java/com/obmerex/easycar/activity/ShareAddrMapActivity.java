/*
 * Lets the user pick where a car is parked on a Baidu map and, if the point lies inside one of the
 * service areas loaded from the local database, passes it with the order id to
 * ShareAddrMemoActivity. Location fixes, map drags, search picks and geocode replies all run
 * through the same steps: move the center marker, reverse-geocode the point, and rebuild addList,
 * whose checked row is what the confirm button sends. Each pick runs the point-in-area check
 * against rangeList again and shows statusLab when the point is outside. A search panel swaps
 * places with the map panel, and city must be known before a keyword search is sent. A local
 * broadcast closes the screen.
 */
package com.obmerex.easycar.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.CircleOptions;
import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.MyLocationConfiguration;
import com.baidu.mapapi.map.MyLocationData;
import com.baidu.mapapi.map.Overlay;
import com.baidu.mapapi.map.OverlayOptions;
import com.baidu.mapapi.map.PolygonOptions;
import com.baidu.mapapi.map.Stroke;
import com.baidu.mapapi.map.UiSettings;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.CityInfo;
import com.baidu.mapapi.search.core.PoiInfo;
import com.baidu.mapapi.search.core.SearchResult;
import com.baidu.mapapi.search.geocode.GeoCodeResult;
import com.baidu.mapapi.search.geocode.GeoCoder;
import com.baidu.mapapi.search.geocode.OnGetGeoCoderResultListener;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeOption;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeResult;
import com.baidu.mapapi.search.poi.OnGetPoiSearchResultListener;
import com.baidu.mapapi.search.poi.PoiCitySearchOption;
import com.baidu.mapapi.search.poi.PoiDetailResult;
import com.baidu.mapapi.search.poi.PoiResult;
import com.baidu.mapapi.search.poi.PoiSearch;
import com.obmerex.easycar.R;
import com.obmerex.easycar.adapter.AddressMapAdapter;
import com.obmerex.easycar.dao.ServiceRangeDao;
import com.obmerex.easycar.dao.impl.ServiceRangeDaoImpl;
import com.obmerex.easycar.mode.Address;
import com.obmerex.easycar.mode.ServiceRange;
import com.obmerex.easycar.sqlite.DataBaseManager;
import com.obmerex.easycar.sqlite.MySQLiteOpenHelper;
import com.obmerex.easycar.util.Constants;
import com.obmerex.easycar.view.ProgressDialogCustom;
import com.ky.android.library.widget.MessagePrompt;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 共享停车-车辆停放位置
 */
public class ShareAddrMapActivity extends AbstractFragmentActivity implements View.OnClickListener, AdapterView.OnItemClickListener, OnGetPoiSearchResultListener, OnGetGeoCoderResultListener {
    
    protected final String TAG = AddressMapActivity.class.getSimpleName();

	private LinearLayout cLayout;//搜索入口界面
	private Button cancelBtn;//取消   搜索按钮
	private Button clearBtn;//清除
	private EditText editText;//输入框
	private Button locationBtn;//定位按钮
	
	private ListView listView;
	private ListView searchListView;
	private AddressMapAdapter adapter;
	private AddressMapAdapter searchAapter;
	private Button btn;

	private LinearLayout searchLayout;
	private LinearLayout mapLayout;
	
	private ProgressDialogCustom myProgressDialog;
	MapView mMapView;
	BaiduMap mBaiduMap;
	// 当前的定位模式
	private MyLocationConfiguration.LocationMode mCurrentMode;
	// 定位相关
	LocationClient mLocClient;
	public MyLocationListenner myListener = new MyLocationListenner();
	/**
	 * Location fixes arrive repeatedly, and only the first one after mLocClient starts (or
	 * restarts from the location button) recenters the map, draws the circle and marker and
	 * reverse-geocodes.
	 */
	boolean isFirstLoc = true; // 是否首次定位
	
	BitmapDescriptor mCurrentMarker;

	/**
	 * Car icon shared by every center marker this screen places.
	 */
	BitmapDescriptor bd = BitmapDescriptorFactory.fromResource(R.drawable.icon_overlay_car);

	/**
	 * mPoiSearch serves keyword searches in the search panel; mSearch serves forward and reverse
	 * geocoding, whose replies come back to this activity's listener methods.
	 */
	PoiSearch mPoiSearch = null;
	GeoCoder mSearch = null;
	
	/**
	 * Only one center marker and one circle are meant to be on the map at a time, so each is
	 * removed through these handles before a new one is added; the service-area polygons are added
	 * without handles and stay.
	 */
	Overlay centerOverlay;
	Overlay circleOverlay;
	
	OverlayOptions centerOverlayOptions;
	OverlayOptions circleOverlayOptions;
	
	private String city = "";
	private String orderId = "";
	/**
	 * Rows for the list under the map, each with keys name, address, latitude, longitude and
	 * checked ("1" or "0"); the confirm button sends the first row whose checked is "1".
	 */
	private List<Map<String,String>> addList = new ArrayList<Map<String,String>>();
	/**
	 * Keyword search results, with the same keys as addList and checked "0" until a row is tapped.
	 */
	private List<Map<String, String>> searchList = new ArrayList<Map<String,String>>();
	/**
	 * Service areas read once in onCreate; each one is drawn as a polygon and passed to
	 * isPolygonContainsPoint for every pick.
	 */
	private List<ServiceRange> rangeList = new ArrayList<ServiceRange>();
	
	private TextView statusLab;
	
	/**
	 * Set to true by a search pick or a forward geocode result and back to false by the location
	 * button; read only by onGetReverseGeoCodeResult.
	 */
	private boolean isSearchSelected = false;
	/**
	 * Result of the most recent point-in-area check; the confirm button computes it again before
	 * acting on it.
	 */
	private boolean canServer = true;
	
	private FinshBroadcast receiver;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.address_map);
        
		// orderId becomes null when the extra is absent and is passed on to the next screen as it
		// is.
		if( getIntent() != null){
			orderId = getIntent().getStringExtra("order_id");
		}
		
		ImageView backView = (ImageView)findViewById(R.id.btn_back);
		backView.setOnClickListener(this);
		TextView title = (TextView)findViewById(R.id.title);
		title.setText(getResources().getString(R.string.car_address));
		
		listView = (ListView)findViewById(R.id.listView);
		listView.setOnItemClickListener(this);
		btn = (Button)findViewById(R.id.login);
		btn.setOnClickListener(this);
		adapter = new AddressMapAdapter(this, R.layout.address_map_item, addList);
		listView.setAdapter(adapter);
		
		cLayout = (LinearLayout)findViewById(R.id.ly);
		cLayout.setOnClickListener(this);
		
		searchLayout = (LinearLayout)findViewById(R.id.searcly);
		cancelBtn = (Button)findViewById(R.id.cancelBtn);
		cancelBtn.setOnClickListener(this);
		// The tag is the button's mode, read back as an Integer in onClick: 0 closes the search
		// panel, 1 runs the keyword search.
		cancelBtn.setTag(0);
		clearBtn = (Button)findViewById(R.id.clearBtn);
		clearBtn.setOnClickListener(this);
		locationBtn = (Button)findViewById(R.id.location);
		locationBtn.setOnClickListener(this);
		
		editText = (EditText)findViewById(R.id.edit_address);
		statusLab = (TextView)findViewById(R.id.status);
		statusLab.getBackground().setAlpha(100);
		// Switches the button to search mode as soon as the box holds any text, and back to cancel
		// mode when it is emptied, including when setText("") is called in code.
		editText.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence cs, int arg1, int arg2, int arg3) {
				if( cs.length() <= 0){
					cancelBtn.setTag(0);
					cancelBtn.setText("取消");
				}else{
					cancelBtn.setTag(1);
					cancelBtn.setText("搜索");
				}
			}
			
			@Override
			public void beforeTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {}
			
			@Override
			public void afterTextChanged(Editable arg0) {}
		});
		
		searchListView = (ListView)findViewById(R.id.listView2);
		searchAapter = new AddressMapAdapter(this, R.layout.address_map_item, searchList);
		searchListView.setAdapter(searchAapter);
		
		searchListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// A tapped result becomes the only row in addList and is checked; isSearchSelected
				// makes the reverse geocode below keep that row at position 0 and add nearby
				// places after it.
				Map<String, String> map = searchList.get(position);
				
				if( map != null ){
					// These strings were written with String.valueOf(double) in onGetPoiResult, so
					// they parse back to the same values.
					double latitude = Double.parseDouble(map.get("latitude"));
					double longitude = Double.parseDouble(map.get("longitude"));
					
					isSearchSelected = true;
					addList.clear();
					map.put("checked", "1");
					addList.add(map);
					adapter.notifyDataSetChanged();
					
					LatLng ll = new LatLng(latitude,longitude);
					
					ServiceRangeDao dao = new ServiceRangeDaoImpl();
					canServer = dao.isPolygonContainsPoint(rangeList,ll);
		        	statusLab.setVisibility(canServer ? View.GONE : View.VISIBLE);
					
			        MapStatusUpdate u = MapStatusUpdateFactory.newLatLng(ll);
			        mBaiduMap.animateMapStatus(u);
			        
			        if( centerOverlay != null ){
			        	centerOverlay.remove();
			        }
			        centerOverlayOptions = new MarkerOptions().position(ll).icon(bd).zIndex(5);
			        centerOverlay = mBaiduMap.addOverlay(centerOverlayOptions);
			        
			        // The reply arrives later in onGetReverseGeoCodeResult; onBack closes the
			        // search panel right away without waiting for it.
			        mSearch.reverseGeoCode(new ReverseGeoCodeOption().location(ll));
			        onBack();
				}
			}
		});
		
		mapLayout = (LinearLayout)findViewById(R.id.mapLy);
		mCurrentMode = MyLocationConfiguration.LocationMode.NORMAL;
		mMapView = (MapView) findViewById(R.id.mapview);
		ViewGroup.LayoutParams lp = mMapView.getLayoutParams();
		// The map takes a third of the screen height, using the screenHeight field inherited from
		// the base activity.
		lp.height = screenHeight/3;
		mMapView.setLayoutParams(lp);
		
		mBaiduMap = mMapView.getMap();
		mMapView.showZoomControls(false);
		//关闭比例尺
		mMapView.showScaleControl(false);
		UiSettings mUiSettings = mBaiduMap.getUiSettings();
        mUiSettings.setCompassEnabled(false); //指南针
        // With zoom and rotate gestures off, the only way the user can move the map is by panning,
        // and every pan ends in a new pick at the map center.
        mUiSettings.setZoomGesturesEnabled(false);//缩放手势
        mUiSettings.setRotateGesturesEnabled(false);//旋转手势
        
		// 设置地图放大
		MapStatusUpdate u = MapStatusUpdateFactory.zoomTo(15);
		mBaiduMap.animateMapStatus(u);

		//开启定位图层
		mBaiduMap.setMyLocationEnabled(true);
		
		// During a drag the marker is removed so it does not stay at the old point. When the drag
		// ends, a marker is placed at the new center and reverse-geocoded. While isSearchSelected
		// is true, that reply keeps the existing first row and only replaces the nearby places.
		mBaiduMap.setOnMapStatusChangeListener(new BaiduMap.OnMapStatusChangeListener() {
			
			@Override
			public void onMapStatusChangeStart(MapStatus arg0) {}
			
			@Override
			public void onMapStatusChange(MapStatus arg0) {
				if( centerOverlay != null ){
	        		centerOverlay.remove();
	        	}
			}
			
			@Override
			public void onMapStatusChangeFinish(MapStatus mapStatus) {
				LatLng ll = mapStatus.target;
	        	if( centerOverlay != null ){
	        		centerOverlay.remove();
	        	}
	        	centerOverlayOptions = new MarkerOptions().position(ll).icon(bd).zIndex(5);
		        centerOverlay = mBaiduMap.addOverlay(centerOverlayOptions);
		        mSearch.reverseGeoCode(new ReverseGeoCodeOption().location(ll));
			}
		});

		// 初始化搜索模块，注册事件监听
        mPoiSearch = PoiSearch.newInstance();
        mPoiSearch.setOnGetPoiSearchResultListener(this);
        mSearch = GeoCoder.newInstance();
        mSearch.setOnGetGeoCodeResultListener(this);
		
		// 定位初始化
		mLocClient = new LocationClient(getApplicationContext());
		mLocClient.registerLocationListener(myListener);
		LocationClientOption option = new LocationClientOption();
		option.setOpenGps(true);// 打开gps
		option.setCoorType("bd09ll"); // 设置坐标类型
		// Asks for a fix about every 1000 ms; every fix updates the location dot and city, but
		// only the first one moves the map.
		option.setScanSpan(1000);
		option.setAddrType("all");
        option.setIsNeedAddress(true);
        option.setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy);
		mLocClient.setLocOption(option);
		mLocClient.start();
		
        //注册广播接收关闭页面通知
        LocalBroadcastManager broadcastManager = LocalBroadcastManager.getInstance(this);
        IntentFilter intentFilter = new IntentFilter();
        // This action string must match the one the sender broadcasts exactly, or the screen is
        // never closed.
        intentFilter.addAction("com.obmerex.easyCar.FINISH");
        receiver = new FinshBroadcast();
        broadcastManager.registerReceiver(receiver, intentFilter);
        
        ServiceRangeDao dao = new ServiceRangeDaoImpl();
        // The database is opened only for the range query and closed straight after; rangeList
        // keeps the rows.
        DataBaseManager manager = DataBaseManager.getInstance(MySQLiteOpenHelper.getInstance(this, Constants.DB_VERSION));
        SQLiteDatabase database = manager.openDatabase();
        rangeList = dao.queryRangeFromDB(database);
        manager.closeDatabase();
        
        // Each corner is stored as "latitude,longitude", so "30.5,114.3" becomes LatLng(30.5,
        // 114.3). The order northwest, southwest, southeast, northeast traces the rectangle's
        // outline. A corner that does not parse jumps to the catch, so later ranges are not drawn,
        // but all of rangeList is still used for the checks.
        try {
        	if( rangeList != null ){
        		for( int i = 0; i < rangeList.size(); i++){
            		String [] point = rangeList.get(i).getNorthwest().split(",");
            		LatLng pt1 = new LatLng(Double.parseDouble(point[0]),Double.parseDouble(point[1]));
            		
            		point = rangeList.get(i).getSouthwest().split(",");
            		LatLng pt2 = new LatLng(Double.parseDouble(point[0]),Double.parseDouble(point[1]));
            		
            		point = rangeList.get(i).getSoutheast().split(",");
            		LatLng pt3 = new LatLng(Double.parseDouble(point[0]),Double.parseDouble(point[1]));
            		
            		point = rangeList.get(i).getNortheast().split(",");
            		LatLng pt4 = new LatLng(Double.parseDouble(point[0]),Double.parseDouble(point[1]));
            		
            		List<LatLng> pts = new ArrayList<LatLng>();
            		pts.add(pt1);
            		pts.add(pt2);
                	pts.add(pt3);
                	pts.add(pt4);
                	
                	//构建用户绘制多边形的Option对象
                	OverlayOptions polygonOption = new PolygonOptions()
                	.points(pts)
                	.stroke(new Stroke(1, 0xAA800080))
                	.fillColor(0x2100FFFF);
                	//在地图上添加多边形Option，用于显示
                	mBaiduMap.addOverlay(polygonOption);
                	
            	}
        	}
        } catch (Exception e) {
            Log.e("ShareAddrMapActivity", "定义范围失败：", e);
        }
	}

/**
 * 搜索回调
 */
	@Override
	public void onGetPoiResult(PoiResult result) {
		// The old results are cleared and the dialog and button reset before any check, so a
		// failed search leaves an empty list rather than stale rows.
		searchList.clear();
		stopProgressDialog(0);
		cancelBtn.setTag(0);
		cancelBtn.setText("取消");
		
		// A null result or a not-found error shows a toast and ends here; error codes other than
		// the three handled here end with an empty list and no message.
		if( result == null || result.error == SearchResult.ERRORNO.RESULT_NOT_FOUND){
        	Toast.makeText(ShareAddrMapActivity.this, "未找到结果", Toast.LENGTH_LONG)
            .show();
        	searchAapter.notifyDataSetChanged();
            return;
        }
		if (result.error == SearchResult.ERRORNO.NO_ERROR) {
        	List<PoiInfo> list = result.getAllPoi();
        	
        	for( int i = 0; i < list.size(); i++){
        		PoiInfo poi = list.get(i);
        		Map<String, String> map = new HashMap<String, String>();
        		map.put("name", poi.name);
        		map.put("address", poi.address);
        		map.put("latitude", String.valueOf(poi.location.latitude));
        		map.put("longitude", String.valueOf(poi.location.longitude));
        		map.put("checked", "0");
        		searchList.add(map);
        	}
        }
        // Builds the suggestion by joining each city with a trailing comma: cities A and B give
        // "在A,B,找到结果".
        if (result.error == SearchResult.ERRORNO.AMBIGUOUS_KEYWORD) {
            // 当输入关键字在本市没有找到，但在其他城市找到时，返回包含该关键字信息的城市列表
            String strInfo = "在";
            for (CityInfo cityInfo : result.getSuggestCityList()) {
                strInfo += cityInfo.city;
                strInfo += ",";
            }
            strInfo += "找到结果";
            Toast.makeText(ShareAddrMapActivity.this, strInfo, Toast.LENGTH_LONG)
                    .show();
        }
        
        searchAapter.notifyDataSetChanged();
        
	}

	@Override
	public void onGetPoiDetailResult(PoiDetailResult poi) {
		cancelBtn.setTag(0);
		cancelBtn.setText("取消");
        stopProgressDialog(0);
	}
/**
 * 地理编码
 */
	@Override
	public void onGetGeoCodeResult(GeoCodeResult result) {
		// On success the map moves to the resolved point, the circle and marker are redrawn there,
		// and the point becomes the only checked row. isSearchSelected is set so the reverse
		// geocode at the end adds nearby places after this row instead of replacing it.
		if (result == null
	                || result.error != SearchResult.ERRORNO.NO_ERROR) {
			Toast.makeText(ShareAddrMapActivity.this, "地址检索失败，请输入更多信息", Toast.LENGTH_LONG)
            .show();
        } else {
        	LatLng ll = new LatLng(result.getLocation().latitude,result.getLocation().longitude);
	        MapStatusUpdate u = MapStatusUpdateFactory.newLatLng(ll);
	        mBaiduMap.animateMapStatus(u);
	        
	        if( centerOverlay != null ){
	        	centerOverlay.remove();
	        }
	        
	        if(circleOverlay != null){
	   		 	circleOverlay.remove();
	        }
	        circleOverlayOptions = new CircleOptions().center(ll).radius(500).fillColor(0xAAE7EFF7).stroke(new Stroke(1, 0xAA7AADFF));
		    if( circleOverlayOptions != null ){
	        	circleOverlay = mBaiduMap.addOverlay(circleOverlayOptions);
	        }
	        
	        centerOverlayOptions = new MarkerOptions().position(ll).icon(bd).zIndex(5);
	        centerOverlay = mBaiduMap.addOverlay(centerOverlayOptions);
	        
	        isSearchSelected = true;
			addList.clear();
			Map<String, String> map = new HashMap<String, String>();
			map.put("name", "[当前位置]");
			
			// Puts the city in front when the address does not contain it: city "X" with address
			// "Y Road" becomes "XY Road".
			if( result.getAddress().indexOf(city) == -1 ){
				map.put("address", city + result.getAddress());
			}else{
				map.put("address", result.getAddress());
			}
			
			map.put("latitude", String.valueOf(ll.latitude));
			map.put("longitude", String.valueOf(ll.longitude));
			map.put("checked", "1");
			addList.add(map);
			adapter.notifyDataSetChanged();
			
	        ServiceRangeDao dao = new ServiceRangeDaoImpl();
	        canServer = dao.isPolygonContainsPoint(rangeList,ll);
        	statusLab.setVisibility(canServer ? View.GONE : View.VISIBLE);
	        
	        mSearch.reverseGeoCode(new ReverseGeoCodeOption().location(ll));
        }
        
	}
	
	@Override
	public void onGetReverseGeoCodeResult(ReverseGeoCodeResult result) {
		if (result == null
                || result.error != SearchResult.ERRORNO.NO_ERROR) {
        	Toast.makeText(ShareAddrMapActivity.this, "抱歉，未能找到当前位置", Toast.LENGTH_LONG)
            .show();
        } else {
        	Map<String, String> map = new HashMap<String, String>();
        	// Once a point has been picked from search or by geocoding, this flag keeps that pick
        	// as the first entry, and the reply replaces the nearby POIs after it (a checked one
        	// stays). The location button clears the flag so a fresh fix rebuilds the whole list.
        	if( !isSearchSelected ){
        		// With no pick held, the reply rebuilds the list from scratch and its city becomes
        		// the one later keyword searches use.
        		addList.clear();
        		map.put("name", "[当前位置]");
        		map.put("address", result.getAddress());
        		map.put("latitude", String.valueOf(result.getLocation().latitude));
        		map.put("longitude", String.valueOf(result.getLocation().longitude));
        		map.put("checked", "1");
        		city = result.getAddressDetail().city;
        		addList.add(map);
        		
        		ServiceRangeDao dao = new ServiceRangeDaoImpl();
        		LatLng ll = new LatLng(result.getLocation().latitude,result.getLocation().longitude);
        		canServer = dao.isPolygonContainsPoint(rangeList,ll);
            	statusLab.setVisibility(canServer ? View.GONE : View.VISIBLE);
        	}else{ // 保留选中项，去掉上次加入的周边地点
        		// The loop counts down and stops before index 0, so removals never shift rows
        		// still to be visited and the first row is never removed. For [pick, A "0", B "1",
        		// C "0"] it leaves [pick, B].
        		for( int i = addList.size() - 1; i > 0; i--){
        			if( "0".equals(addList.get(i).get("checked"))){
        				addList.remove(i);
        			}
        		}
        	}
        	
        	// Nearby places are added unchecked after the kept rows; a null list leaves only the
        	// kept rows.
        	List<PoiInfo> list = result.getPoiList();
        	if( list != null ){
	        	for (int i = 0; i < list.size(); i++ ) {
	        		PoiInfo poi = list.get(i);
	        		Map<String, String> map1 = new HashMap<String, String>();
	        		map1.put("name", poi.name);
	        		map1.put("address", poi.address);
	        		map1.put("latitude", String.valueOf(poi.location.latitude));
	        		map1.put("longitude", String.valueOf(poi.location.longitude));
	        		map1.put("checked", "0");
	        		addList.add(map1);
	        	}
        	}
        	adapter.notifyDataSetChanged();
        }
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ly:
			cLayout.setVisibility(View.GONE);
			mapLayout.setVisibility(View.GONE);
			searchLayout.setVisibility(View.VISIBLE);
			break;
		case R.id.btn_back:
			// The header back button and the hardware back key both close the search panel first
			// and finish the screen only when the map panel is showing.
			if( searchLayout.getVisibility() == View.VISIBLE){
				onBack();
			}else{				
				this.finish();
	    		overridePendingTransition(R.anim.back_left_in,R.anim.back_right_out);
			}
			break;
		case R.id.login:
			// Sends the first checked row; with none checked the click does nothing.
			Map<String, String> map = null;
			for( int i = 0; i < addList.size(); i++){
				if( "1".equals(addList.get(i).get("checked"))){
					map = addList.get(i);
					break;
				}
			}
			
			if( map != null ){
				ServiceRangeDao dao = new ServiceRangeDaoImpl();
				// The range check runs again on the row being sent, so a pick made by any path is
				// checked just before it is used.
				LatLng ll = new LatLng(Double.parseDouble(map.get("latitude")),Double.parseDouble(map.get("longitude")));
				canServer = dao.isPolygonContainsPoint(rangeList,ll);
	        	statusLab.setVisibility(canServer ? View.GONE : View.VISIBLE);
	        	
	        	if( canServer ){
		        	Intent intent = new Intent(this, ShareAddrMemoActivity.class);
		    		Address add = new Address();
		    		add.setParkAddress(map.get("address"));
		    		add.setParkAddressLatitude(map.get("latitude"));
		    		add.setParkAddressLongitude(map.get("longitude"));
		    		intent.putExtra("address", add);
		    		intent.putExtra("name", map.get("name"));
		    		intent.putExtra("order_id",orderId);
		    		startActivity(intent);
		    		overridePendingTransition(R.anim.in_from_right,R.anim.out_to_left);
	        	}else{
	        		MessagePrompt.makeTextNotice(this, "您选择的位置暂时不能服务，敬请期待", 1);
	        	}
			}
			break;
		case R.id.cancelBtn:
			InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(editText.getWindowToken(), 0);
			// In mode 1 the search is sent only once city is known; with an empty city the
			// keyboard hides and nothing else happens.
			int index = (Integer) cancelBtn.getTag();
			if( index == 0 )
				onBack();
			else if( !TextUtils.isEmpty(city)){
				startProgressDialog(0);
				mPoiSearch.searchInCity(new PoiCitySearchOption().city(city)
                        .keyword(editText.getText().toString()));
			}
			break;
		case R.id.clearBtn:
			// Clearing the text already sets tag 0 through the watcher; the button is also set
			// here directly.
			editText.setText("");
			cancelBtn.setTag(0);
			cancelBtn.setText("取消");
			searchList.clear();
			searchAapter.notifyDataSetChanged();
			break;
		case R.id.location:
			// Removes both overlays, clears isSearchSelected and restarts the client with
			// isFirstLoc true, so the next fix recenters the map, redraws the circle and marker,
			// and rebuilds addList from its reverse geocode.
			if( centerOverlay != null ){
        		centerOverlay.remove();
        	}
			if( circleOverlay != null ){
        		circleOverlay.remove();
        	}
			searchList.clear();
			adapter.notifyDataSetChanged();
			
			isSearchSelected = false;
			mLocClient.stop();
			isFirstLoc = true;
			mLocClient.start();
			break;
		default:
			break;
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		Map<String, String> map = null;
		for( int i = 0; i < addList.size(); i++ ){
			if( position == i ){
				addList.get(i).put("checked", "1");
				map = addList.get(i);
			}else
				addList.get(i).put("checked", "0");
		}
		adapter.notifyDataSetChanged();
		if( map != null ){
			double latitude = Double.parseDouble(map.get("latitude"));
			double longitude = Double.parseDouble(map.get("longitude"));
			LatLng ll = new LatLng(latitude,longitude);
			
			ServiceRangeDao dao = new ServiceRangeDaoImpl();
			canServer = dao.isPolygonContainsPoint(rangeList,ll);
        	statusLab.setVisibility(canServer ? View.GONE : View.VISIBLE);
        	
			if( centerOverlay != null ){
	        	centerOverlay.remove();
	        }
			centerOverlayOptions = new MarkerOptions().position(ll).icon(bd).zIndex(5);
	        centerOverlay = mBaiduMap.addOverlay(centerOverlayOptions);
		}
	}
	
	/**
	 * Shows the map panel again and empties the search box and results; clearing the text also
	 * puts the button back in cancel mode through the watcher.
	 */
	private void onBack(){
		cLayout.setVisibility(View.VISIBLE);
		mapLayout.setVisibility(View.VISIBLE);
		searchLayout.setVisibility(View.GONE);
		editText.setText("");
		searchList.clear();
		searchAapter.notifyDataSetChanged();
	}
	
/**
 * 显示等待圈
 */
	@Override
	public void startProgressDialog(int type) {
		// The dialog is created the first time it is needed and reused after that; show is skipped
		// while it is already showing, so repeated searches do not stack dialogs.
		if (null == myProgressDialog) {
			myProgressDialog = new ProgressDialogCustom(this);
			myProgressDialog.setMessage("");
		}
		if (!myProgressDialog.isShowing()) {
			myProgressDialog.show();
		}
	}

	/**
	 * 关闭等待圈
	 */
	@Override
	public void stopProgressDialog(int type) {
		if (null != myProgressDialog) {
			myProgressDialog.dismiss();
		}
	}
	
	/**
     * 定位SDK监听函数
     */
	public class MyLocationListenner implements BDLocationListener {

		@Override
		public void onReceiveLocation(BDLocation location) {
			// map view 销毁后不在处理新接收的位置
			if (location == null || mMapView == null)
				return;
			// The direction is fixed at 100; only accuracy and position come from the fix.
			MyLocationData locData = new MyLocationData.Builder()
					.accuracy(location.getRadius())
					// 方向，顺时针0-360
					.direction(100)
					.latitude(location.getLatitude())
					.longitude(location.getLongitude()).build();
			mBaiduMap.setMyLocationData(locData);
			if( !TextUtils.isEmpty(location.getCity())){
				city = location.getCity();
				TextView title = (TextView)findViewById(R.id.title);
			}
			if (isFirstLoc) {
				isFirstLoc = false;
				LatLng ll = new LatLng(location.getLatitude(),
						location.getLongitude());
				MapStatusUpdate u = MapStatusUpdateFactory.newLatLng(ll);
				mBaiduMap.animateMapStatus(u);
				mSearch.reverseGeoCode((new ReverseGeoCodeOption().location(ll)));
				
				
				// The circle and marker are added without removing earlier ones; the location
				// button removes them before it restarts the client.
				circleOverlayOptions = new CircleOptions().center(ll).radius(500).fillColor(0xAAE7EFF7).stroke(new Stroke(1, 0xAA7AADFF));
				if( circleOverlayOptions != null ){
		        	circleOverlay = mBaiduMap.addOverlay(circleOverlayOptions);
		        }
				
				centerOverlayOptions = new MarkerOptions().position(ll).icon(bd).zIndex(5);
				centerOverlay = mBaiduMap.addOverlay(centerOverlayOptions);
			}
		}

		public void onReceivePoi(BDLocation poiLocation) {
		}
	}
	
	@Override
	protected void onPause() {
		// The MapView is told about pause and resume along with the activity, as the map SDK
		// requires.
		mMapView.onPause();
		super.onPause();
	}

	@Override
	protected void onResume() {
		mMapView.onResume();
		super.onResume();
	}

	@Override
	protected void onDestroy() {
		// The searches are released and location stopped before the map is destroyed. Setting
		// mMapView to null makes any fix that arrives late return early.
		mPoiSearch.destroy();
		mSearch.destroy();
		// 退出时销毁定位
		mLocClient.stop();
		// 关闭定位图层
		mBaiduMap.setMyLocationEnabled(false);
		mMapView.onDestroy();
		mMapView = null;
		if(receiver != null){
			LocalBroadcastManager broadcastManager = LocalBroadcastManager.getInstance(this);
			broadcastManager.unregisterReceiver(receiver);
		}
		super.onDestroy();
	}
	
	/**
	 * 处理返回键
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The back key takes the same path as the header back button. super is not called for it,
		// so the default back handling does not run here.
		if(keyCode == KeyEvent.KEYCODE_BACK){
			if( searchLayout.getVisibility() == View.VISIBLE ){
				onBack();
			}else{				
				this.finish();
	    		overridePendingTransition(R.anim.back_left_in,R.anim.back_right_out);
			}
			return false;
		}
		return super.onKeyDown(keyCode, event);
	}
	
	/**
	 * Finishes this screen when the broadcast registered in onCreate arrives; onDestroy
	 * unregisters the receiver.
	 */
	class FinshBroadcast extends BroadcastReceiver {
		@Override
		public void onReceive(Context arg0, Intent arg1) {
			ShareAddrMapActivity.this.finish();
		}
	}
}
