/*
 * Lets the user pick a car address on a Baidu map and check it against the service ranges.
 * Location fixes from mLocClient centre the map once. The screen then reverse-geocodes that point,
 * or geocodes the "goAddress" text instead. Each reverse geocode result refills addList: a checked
 * current-position entry comes first, followed by unchecked nearby places. The search panel runs a
 * city keyword search into searchList, and a picked result becomes the checked entry of addList.
 * Every choice is tested against range polygons loaded from SQLite in onCreate, and the confirm
 * button forwards the checked entry to AddressMemoActivity only when it lies inside one.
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
import com.baidu.mapapi.search.geocode.GeoCodeOption;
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

public class AddressMapActivity extends AbstractFragmentActivity implements
		View.OnClickListener, AdapterView.OnItemClickListener, OnGetPoiSearchResultListener,
		OnGetGeoCoderResultListener {

	protected final String TAG = AddressMapActivity.class.getSimpleName();

	/**
	 * listView shows addList (results around the map centre); searchListView, inside the search
	 * panel, shows searchList (keyword search results).
	 */
	private ListView listView, searchListView;

	private EditText editText;

	/**
	 * adapter backs addList and searchAapter backs searchList; both lists are changed in place and
	 * the matching adapter is notified afterwards.
	 */
	private AddressMapAdapter adapter, searchAapter;

	private ProgressDialogCustom myProgressDialog;

	private LinearLayout cLayout;

	private LinearLayout searchLayout, mapLayout;

	/**
	 * cancelBtn's tag selects its action: 0 closes the search panel, 1 runs a search; the text
	 * watcher and each search result reset it.
	 */
	private Button cancelBtn, clearBtn, locationBtn, btn;

	/**
	 * Shown whenever the last range check found the point outside every service range.
	 */
	private TextView statusLab;

	// 百度地图部分 ---------------------------------------------------------- Start
	// 定位相关
	LocationClient mLocClient;

	/**
	 * Registered with mLocClient in onCreate, so it receives a fix on each scan span of 1000 ms
	 * while the client runs.
	 */
	public MyLocationListenner myListener = new MyLocationListenner();

	private MyLocationConfiguration.LocationMode mCurrentMode;

	BitmapDescriptor mCurrentMarker;

	MapView mMapView;

	BaiduMap mBaiduMap;

	/**
	 * Only the first fix after the client starts, or after the location button resets this flag,
	 * moves the map and starts a geocode; later fixes only update the location dot.
	 */
	boolean isFirstLoc = true;// 是否首次定位

	// 覆盖物相关
	Overlay centerOverlay, circleOverlay;
	/**
	 * centerOverlay is the marker at the chosen point and circleOverlay is the 500 m circle around
	 * the located or geocoded point; callers remove the old overlay before replacing it.
	 */
	OverlayOptions centerOverlayOptions, circleOverlayOptions;

	/**
	 * One icon shared by every centre marker this screen draws.
	 */
	BitmapDescriptor bd = BitmapDescriptorFactory
			.fromResource(R.drawable.icon_overlay_car);
	// 百度地图部分 ---------------------------------------------------------- End

	// 地址检索部分
	PoiSearch mPoiSearch = null;
	/**
	 * Geocoder whose answers arrive in onGetGeoCodeResult (address to point) and
	 * onGetReverseGeoCodeResult (point to address and nearby places).
	 */
	GeoCoder mSearch = null;
	/**
	 * Empty until a fix or a reverse geocode supplies it; keyword search does nothing while it is
	 * empty, and geocoding passes it as the city.
	 */
	private String city = "";

	/**
	 * Entries in both lists are maps with keys name, address, latitude, longitude and checked ("1"
	 * or "0"); the coordinates are decimal strings read back with Double.parseDouble.
	 */
	private List<Map<String, String>> addList = new ArrayList<Map<String, String>>();
	private List<Map<String, String>> searchList = new ArrayList<Map<String, String>>();

	/** 停车范围 ServiceRange */
	private List<ServiceRange> rangeList = new ArrayList<ServiceRange>();

	/**
	 * When true, each reverse geocode result keeps the entry already chosen at the top of addList
	 * and replaces the nearby places after it (a checked one stays). The location button clears it.
	 */
	private boolean isSearchSelected = false;

	/**
	 * Result of the most recent range check; the confirm button recomputes it rather than trusting
	 * this value.
	 */
	private boolean canServer = true;

	/**
	 * Address text from the "goAddress" extra; while it is non-empty the first fix geocodes it
	 * instead of reverse geocoding, and onGetGeoCodeResult clears it.
	 */
	private String manualAddress;

	/**
	 * Builds the views, the map, both searchers and the location client, registers the finish
	 * receiver, then draws the service range polygons read from the database.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.address_map);

		if (getIntent() != null) {
			manualAddress = getIntent().getStringExtra("goAddress");
		}

		ImageView backView = (ImageView) findViewById(R.id.btn_back);
		backView.setOnClickListener(this);

		TextView titleView = (TextView) findViewById(R.id.title);

		titleView.setText(getResources().getString(R.string.car_address));

		Button button = (Button) findViewById(R.id.btn_right);
		button.setVisibility(View.VISIBLE);
		button.setBackgroundResource(R.drawable.transparent);
		button.setText("手动输入");
		button.setOnClickListener(this);

		listView = (ListView) findViewById(R.id.listView);
		listView.setOnItemClickListener(this);

		// The view with id login acts as the confirm button; onClick sends the checked entry
		// onward.
		btn = (Button) findViewById(R.id.login);
		btn.setOnClickListener(this);

		adapter = new AddressMapAdapter(this, R.layout.address_map_item,
				addList);
		listView.setAdapter(adapter);

		cLayout = (LinearLayout) findViewById(R.id.ly);
		cLayout.setOnClickListener(this);

		searchLayout = (LinearLayout) findViewById(R.id.searcly);

		cancelBtn = (Button) findViewById(R.id.cancelBtn);
		cancelBtn.setOnClickListener(this);
		// Starts at 0 to match the empty search field.
		cancelBtn.setTag(0);
		clearBtn = (Button) findViewById(R.id.clearBtn);
		clearBtn.setOnClickListener(this);
		locationBtn = (Button) findViewById(R.id.location);
		locationBtn.setOnClickListener(this);

		editText = (EditText) findViewById(R.id.edit_address);

		statusLab = (TextView) findViewById(R.id.status);
		// Alpha 100 of 255 makes the status label's background translucent.
		statusLab.getBackground().setAlpha(100);
		// Flips cancelBtn between its cancel and search modes as the field empties or fills.
		editText.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence cs, int arg1, int arg2,
					int arg3) {
				if (cs.length() <= 0) {
					cancelBtn.setTag(0);
					cancelBtn.setText("取消");
				} else {
					cancelBtn.setTag(1);
					cancelBtn.setText("搜索");
				}
			}

			@Override
			public void beforeTextChanged(CharSequence arg0, int arg1,
					int arg2, int arg3) {
			}

			@Override
			public void afterTextChanged(Editable arg0) {
			}
		});

		searchListView = (ListView) findViewById(R.id.listView2);
		searchAapter = new AddressMapAdapter(this, R.layout.address_map_item,
				searchList);
		searchListView.setAdapter(searchAapter);
		// Picking a search result makes it the only, checked entry of addList, moves the map there
		// and returns to the map view.
		searchListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {

				Map<String, String> map = searchList.get(position);
				if (map != null) {
					double latitude = Double.parseDouble(map.get("latitude"));
					double longitude = Double.parseDouble(map.get("longitude"));

					// Set before the reverse geocode below, so that its answer keeps this entry
					// first instead of replacing it with the current position.
					isSearchSelected = true;
					addList.clear();

					// The same map object moves from searchList into addList; onBack clears
					// searchList, but the object stays in addList.
					map.put("checked", "1");
					addList.add(map);
					adapter.notifyDataSetChanged();

					LatLng ll = new LatLng(latitude, longitude);
					ServiceRangeDao dao = new ServiceRangeDaoImpl();
					canServer = dao.isPolygonContainsPoint(rangeList, ll);
					statusLab.setVisibility(canServer ? View.GONE
							: View.VISIBLE);

					MapStatusUpdate u = MapStatusUpdateFactory.newLatLng(ll);
					mBaiduMap.animateMapStatus(u);

					if (centerOverlay != null) {
						centerOverlay.remove();
					}
					centerOverlayOptions = new MarkerOptions().position(ll)
							.icon(bd).zIndex(5);
					centerOverlay = mBaiduMap.addOverlay(centerOverlayOptions);

					// Fetches the places near the chosen point, which onGetReverseGeoCodeResult
					// appends after this entry.
					mSearch.reverseGeoCode(new ReverseGeoCodeOption()
							.location(ll));

					onBack();
				}
			}
		});

		mapLayout = (LinearLayout) findViewById(R.id.mapLy);

		// 地图初始化
		mCurrentMode = MyLocationConfiguration.LocationMode.NORMAL;
		mMapView = (MapView) findViewById(R.id.mapview);
		ViewGroup.LayoutParams lp = mMapView.getLayoutParams();
		// The map takes a third of screenHeight, which comes from the superclass.
		lp.height = screenHeight / 3;
		mMapView.setLayoutParams(lp);
		mBaiduMap = mMapView.getMap();
		mMapView.showZoomControls(false);
		mMapView.showScaleControl(false);

		// UI相关
		UiSettings mUiSettings = mBaiduMap.getUiSettings();
		// 不显示地图指南针
		mUiSettings.setCompassEnabled(false);
		// With zoom and rotate gestures off, only panning changes the map centre, and the zoom
		// stays at the 15 set below.
		mUiSettings.setZoomGesturesEnabled(false);
		mUiSettings.setRotateGesturesEnabled(false);

		MapStatusUpdate u = MapStatusUpdateFactory.zoomTo(15.0f);
		mBaiduMap.animateMapStatus(u);

		mBaiduMap.setMyLocationEnabled(true);
		mBaiduMap
				.setOnMapStatusChangeListener(new BaiduMap.OnMapStatusChangeListener() {
					@Override
					public void onMapStatusChangeStart(MapStatus mapStatus) {
					}

					@Override
					public void onMapStatusChange(MapStatus mapStatus) {
						// Hides the marker while the map is moving; onMapStatusChangeFinish puts
						// it back at the new centre.
						if (centerOverlay != null) {
							centerOverlay.remove();
						}
					}

					@Override
					public void onMapStatusChangeFinish(MapStatus mapStatus) {
						// The map centre after the move becomes the new candidate point.
						LatLng ll = mapStatus.target;
						if (centerOverlay != null) {
							centerOverlay.remove();
						}

						centerOverlayOptions = new MarkerOptions().position(ll)
								.icon(bd).zIndex(5);
						centerOverlay = mBaiduMap
								.addOverlay(centerOverlayOptions);

						// Moving the map drops the list, and the new centre becomes the current
						// position once the reverse geocode answers. A searched choice (the map also
						// moves to it) stays first, and the places near the new centre follow it.
						if (!isSearchSelected) {
							addList.clear();
							adapter.notifyDataSetChanged();
						}
						mSearch.reverseGeoCode(new ReverseGeoCodeOption()
								.location(ll));
					}
				});

		// 初始化搜索模块，注册搜索事件监听
		mPoiSearch = PoiSearch.newInstance();
		// Results of searchInCity arrive in onGetPoiResult.
		mPoiSearch.setOnGetPoiSearchResultListener(this);

		mSearch = GeoCoder.newInstance();
		mSearch.setOnGetGeoCodeResultListener(this);

		// 定位初始化
		mLocClient = new LocationClient(getApplicationContext());
		mLocClient.registerLocationListener(myListener);
		LocationClientOption option = new LocationClientOption();
		option.setOpenGps(true);// 打开gps
		// Asks for fixes in the bd09ll coordinate type that the map and geocoder use.
		option.setCoorType("bd09ll"); // 设置坐标类型
		option.setScanSpan(1000);
		option.setAddrType("all");// 返回的定位结果包含地址信息
		option.setIsNeedAddress(true);// 返回的定位结果包含地址信息
		option.setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy);
		mLocClient.setLocOption(option);
		// Starting the client begins delivering fixes to myListener.
		mLocClient.start();

		LocalBroadcastManager broadcastManager = LocalBroadcastManager
				.getInstance(this);
		IntentFilter intentFilter = new IntentFilter();
		// Any local broadcast with this action closes the screen through FinshBroadcast.
		intentFilter.addAction("com.obmerex.easyCar.FINISH");
		receiver = new FinshBroadcast();
		broadcastManager.registerReceiver(receiver, intentFilter);

		// 4.进行泊车范围限制
		ServiceRangeDao dao = new ServiceRangeDaoImpl();
		DataBaseManager manager = DataBaseManager.getInstance(MySQLiteOpenHelper
				.getInstance(this, Constants.DB_VERSION));
		SQLiteDatabase database = manager.openDatabase();
		// 取出数据库中所有的停车区域信息
		rangeList = dao.queryRangeFromDB(database);
		// The database is closed right after the query; rangeList holds all later range checks.
		manager.closeDatabase();

		// A malformed corner string throws here; the error is logged, polygons already drawn stay,
		// and later ranges are not drawn.
		try {
			if (rangeList != null) {
				Log.d(TAG, rangeList.size() + "");
				// 5.将停车范围加到地图中
				for (int i = 0; i < rangeList.size(); i++) {
					// Each corner is stored as "latitude,longitude", so index 0 is the latitude.
					String[] point = rangeList.get(i).getNorthwest()
							.split(",");
					LatLng pt1 = new LatLng(Double.parseDouble(point[0]),
							Double.parseDouble(point[1]));
					point = rangeList.get(i).getSoutheast().split(",");
					LatLng pt2 = new LatLng(Double.parseDouble(point[0]),
							Double.parseDouble(point[1]));
					point = rangeList.get(i).getSouthwest().split(",");
					LatLng pt3 = new LatLng(Double.parseDouble(point[0]),
							Double.parseDouble(point[1]));
					point = rangeList.get(i).getNortheast().split(",");
					LatLng pt4 = new LatLng(Double.parseDouble(point[0]),
							Double.parseDouble(point[1]));

					// The order NW, SW, SE, NE walks round the rectangle's edge, so the polygon
					// outline does not cross itself.
					List<LatLng> pts = new ArrayList<LatLng>();
					pts.add(pt1);
					pts.add(pt3);
					pts.add(pt2);
					pts.add(pt4);

					// 构建用户绘制多边形的Option对象
					OverlayOptions polygonOption = new PolygonOptions()
							.points(pts)
							.stroke(new Stroke(1, 0xAA800080))
							.fillColor(0x2100FFFF);

					// 在地图上添加多边形Option，用于显示
					mBaiduMap.addOverlay(polygonOption);
				}
			}
		} catch (Exception e) {
			Log.e("AddressMapActivity", "定义范围失败：", e);
		}
	}

	/**
	 * A new intent with a non-empty goAddress is geocoded at once in the current city; an empty
	 * one only clears manualAddress.
	 */
	@Override
	public void onNewIntent(Intent intent) {
		super.onNewIntent(intent);

		setIntent(intent);
		if (getIntent() != null) {
			manualAddress = getIntent().getStringExtra("goAddress");

			if (!TextUtils.isEmpty(manualAddress)) {
				mSearch.geocode(new GeoCodeOption().city(city).address(
						manualAddress));
			}
		}
	}

	/**
	 * Fills searchList from a keyword search, closes the progress dialog and resets cancelBtn to
	 * its cancel mode.
	 */
	@Override
	public void onGetPoiResult(PoiResult result) {
		// Cleared first, so a failed or ambiguous search leaves the list empty.
		searchList.clear();
		stopProgressDialog(0);
		cancelBtn.setTag(0);
		cancelBtn.setText("取消");
		if (result == null
				|| result.error == SearchResult.ERRORNO.RESULT_NOT_FOUND) {
			Toast.makeText(AddressMapActivity.this, "未找到结果",
					Toast.LENGTH_LONG).show();
			searchAapter.notifyDataSetChanged();
			return;
		}
		if (result.error == SearchResult.ERRORNO.NO_ERROR) {

			List<PoiInfo> list = result.getAllPoi();

			// Each place is stored with the same keys as addList entries, unchecked.
			for (int i = 0; i < list.size(); i++) {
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
		// An ambiguous keyword lists cities that have matches; for suggestions A and B the toast
		// reads "在A,B,找到结果".
		if (result.error == SearchResult.ERRORNO.AMBIGUOUS_KEYWORD) {
			// 当输入关键字在本市没有找到，但在其他城市找到时，返回包含该关键字信息的城市列表
			String strInfo = "在";
			for (CityInfo cityInfo : result.getSuggestCityList()) {
				strInfo += cityInfo.city;
				strInfo += ",";
			}
			strInfo += "找到结果";
			Toast.makeText(AddressMapActivity.this, strInfo, Toast.LENGTH_LONG)
					.show();
		}
		searchAapter.notifyDataSetChanged();
	}

	/**
	 * Detail results are not used; this callback only ends the waiting state.
	 */
	@Override
	public void onGetPoiDetailResult(PoiDetailResult poiDetailResult) {
		cancelBtn.setTag(0);
		cancelBtn.setText("取消");
		stopProgressDialog(0);
	}

	/**
	 * Moves the map to the geocoded address, draws the circle and marker, and makes that point the
	 * single checked entry before fetching nearby places.
	 */
	@Override
	public void onGetGeoCodeResult(GeoCodeResult result) {
		// Cleared even on failure, so a later first fix reverse-geocodes instead of geocoding the
		// same text again.
		manualAddress = "";
		if (result == null || result.error != SearchResult.ERRORNO.NO_ERROR) {
			Toast.makeText(AddressMapActivity.this, "地址检索失败，请输入更多信息",
					Toast.LENGTH_LONG).show();

			return;
		}

		// 移动到指定地址
		LatLng ll = new LatLng(result.getLocation().latitude, result
				.getLocation().longitude);
		MapStatusUpdate u = MapStatusUpdateFactory.newLatLng(ll);
		mBaiduMap.animateMapStatus(u);

		if (centerOverlay != null) {
			centerOverlay.remove();
		}

		if (circleOverlay != null) {
			circleOverlay.remove();
		}

		// A circle of 500 metres marks the area around the geocoded point.
		circleOverlayOptions = new CircleOptions()
				.center(ll)
				.radius(500)
				.fillColor(0xAAE7EFF7)
				.stroke(new Stroke(1, 0xAA7AADFF));
		if (circleOverlayOptions != null) {
			circleOverlay = mBaiduMap.addOverlay(circleOverlayOptions);
		}

		centerOverlayOptions = new MarkerOptions().position(ll).icon(bd)
				.zIndex(5);
		centerOverlay = mBaiduMap.addOverlay(centerOverlayOptions);

		// Keeps this entry first when the reverse geocode below answers.
		isSearchSelected = true; // 已搜索
		addList.clear();

		Map<String, String> map = new HashMap<String, String>();
		map.put("name", "[当前位置]");
		// Prefixes the city when the address lacks it: city "X" and address "Y Road" give "XY
		// Road". An empty city is found at index 0, so nothing is added.
		if (result.getAddress().indexOf(city) == -1) {
			map.put("address", (city + result.getAddress()));
		} else {
			map.put("address", result.getAddress());
		}

		map.put("latitude", String.valueOf(ll.latitude));
		map.put("longitude", String.valueOf(ll.longitude));
		map.put("checked", "1");
		addList.add(map);

		adapter.notifyDataSetChanged();

		ServiceRangeDao dao = new ServiceRangeDaoImpl();
		canServer = dao.isPolygonContainsPoint(rangeList, ll);
		statusLab.setVisibility(canServer ? View.GONE : View.VISIBLE);

		// Brings in the places near this point; the chosen entry stays first because
		// isSearchSelected is true.
		mSearch.reverseGeoCode(new ReverseGeoCodeOption().location(ll));
	}

	/**
	 * Rebuilds addList around the point: a fresh current-position entry when nothing was searched,
	 * otherwise the chosen entry kept, then the nearby places in either case.
	 */
	@Override
	public void onGetReverseGeoCodeResult(ReverseGeoCodeResult result) {
		if (result == null
				|| result.error != SearchResult.ERRORNO.NO_ERROR) {
			Toast.makeText(AddressMapActivity.this, "抱歉，未能找到当前位置",
					Toast.LENGTH_LONG).show();
			return;
		}

		Map<String, String> map = new HashMap<String, String>();

		if (!isSearchSelected) { // 未选中搜索结果时以当前位置为选中项
			addList.clear();

			map.put("name", "[当前位置]");
			map.put("address", result.getAddress());
			map.put("latitude",
					String.valueOf(result.getLocation().latitude));
			map.put("longitude",
					String.valueOf(result.getLocation().longitude));
			map.put("checked", "1");
			// The reverse geocode also refreshes city, which keyword search and geocoding depend
			// on.
			city = result.getAddressDetail().city;
			addList.add(map);

			ServiceRangeDao dao = new ServiceRangeDaoImpl();
			LatLng ll = new LatLng(result.getLocation().latitude, result
					.getLocation().longitude);
			canServer = dao.isPolygonContainsPoint(rangeList, ll);
			statusLab.setVisibility(canServer ? View.GONE : View.VISIBLE);
		} else { // 保留选中项，去掉上次加入的周边地点
			// Runs from the end down to index 1, so removals don't shift unvisited entries and
			// entry 0 is never removed; [chosen, A "0", B "1", C "0"] becomes [chosen, B].
			for (int i = addList.size() - 1; i > 0; i--) {
				if ("0".equals(addList.get(i).get("checked"))) {
					addList.remove(i);
				}
			}
		}

		List<PoiInfo> list = result.getPoiList();

		// A null place list adds nothing and leaves only the first entry.
		for (int i = 0; list != null && i < list.size(); i++) {
			PoiInfo poi = list.get(i);

			map = new HashMap<String, String>();
			map.put("name", poi.name);
			map.put("address", poi.address);
			map.put("latitude", String.valueOf(poi.location.latitude));
			map.put("longitude", String.valueOf(poi.location.longitude));
			map.put("checked", "0");
			addList.add(map);
		}

		adapter.notifyDataSetChanged();
	}

	/** 广播 */
	private FinshBroadcast receiver;

	/**
	 * Closes this screen when the local "com.obmerex.easyCar.FINISH" broadcast arrives. It is
	 * registered in onCreate and unregistered in onDestroy.
	 */
	class FinshBroadcast extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			finish();
		}
	}

	/**
	 * Handles back, manual entry, opening and closing the search panel, clearing, confirming and
	 * relocating.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_back:
			// While the search panel is open, back closes the panel instead of the screen.
			if (searchLayout.getVisibility() == View.VISIBLE) {
				onBack();
			} else {
				finish();
				overridePendingTransition(R.anim.back_left_in,
						R.anim.back_right_out);
			}
			break;

		case R.id.btn_right:
			startActivity(new Intent(this, AddressManualActivity.class));
			overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
			break;

		// Tapping this layout swaps the map and list for the search panel.
		case R.id.ly:
			cLayout.setVisibility(View.GONE);
			mapLayout.setVisibility(View.GONE);
			searchLayout.setVisibility(View.VISIBLE);
			break;

		case R.id.cancelBtn: {
			// 隐藏键盘
			InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
			// The keyboard is hidden before either action.
			imm.hideSoftInputFromWindow(editText.getWindowToken(), 0); // 强制隐藏键盘

			if (((Integer) cancelBtn.getTag()) == 0) { // 取消
				onBack();
			} else { // 搜索
				// With no city known yet the search is skipped and no dialog is shown.
				if (!TextUtils.isEmpty(city)) {
					startProgressDialog(0);
					mPoiSearch.searchInCity(new PoiCitySearchOption().city(city)
							.keyword(editText.getText().toString()));
				}
			}
		}
			break;

		case R.id.clearBtn: {
			editText.setText("");
			cancelBtn.setTag(0);
			cancelBtn.setText("取消");
			searchList.clear();
			searchAapter.notifyDataSetChanged();
		}
			break;

		// Takes the first checked entry of addList; if none is checked, nothing happens.
		case R.id.login: {
			Map<String, String> map = null;
			for (int i = 0; i < addList.size(); i++) {
				if ("1".equals(addList.get(i).get("checked"))) {
					map = addList.get(i);
					break;
				}
			}

			if (map != null) {
				ServiceRangeDao dao = new ServiceRangeDaoImpl();
				LatLng ll = new LatLng(
						Double.parseDouble(map.get("latitude")),
						Double.parseDouble(map.get("longitude")));
				// Rechecks the range here, because the checked entry may have changed since the
				// last check.
				canServer = dao.isPolygonContainsPoint(rangeList, ll);
				statusLab.setVisibility(canServer ? View.GONE : View.VISIBLE);

				if (canServer) {
					Intent intent = new Intent(this, AddressMemoActivity.class);

					Address add = new Address();
					add.setParkAddress(map.get("address"));
					add.setParkAddressLatitude(map.get("latitude"));
					add.setParkAddressLongitude(map.get("longitude"));

					// The Address object and the place name travel as intent extras to
					// AddressMemoActivity.
					intent.putExtra("address", add);
					intent.putExtra("name", map.get("name"));

					startActivity(intent);
					overridePendingTransition(R.anim.in_from_right,
							R.anim.out_to_left);
				} else {
					MessagePrompt.makeTextNotice(this, "您选择的位置暂时不能服务，敬请期待",
							Toast.LENGTH_LONG);
				}
			}
		}
			break;

		// Clears both overlays and the searched state, then restarts the location client so the
		// next fix is treated as the first one.
		case R.id.location: {
			if (centerOverlay != null) {
				centerOverlay.remove();
			}

			if (circleOverlay != null) {
				circleOverlay.remove();
			}

			searchList.clear();
			adapter.notifyDataSetChanged();

			isSearchSelected = false; // 未选择

			mLocClient.stop();

			// With the flag reset, the next fix recentres the map and reverse-geocodes it, which
			// replaces addList with the current position.
			isFirstLoc = true;
			mLocClient.start();
		}
			break;
		}
	}

	/**
	 * Marks only the tapped entry as checked, clears the mark on all others, then range-checks it
	 * and moves the marker there without moving the map.
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		Map<String, String> map = null;
		for (int i = 0; i < addList.size(); i++) {
			if (position == i) {
				addList.get(i).put("checked", "1");
				map = addList.get(i);
			} else {
				addList.get(i).put("checked", "0");
			}
		}
		adapter.notifyDataSetChanged();

		if (map != null) {
			double latitude = Double.parseDouble(map.get("latitude"));
			double longitude = Double.parseDouble(map.get("longitude"));

			LatLng ll = new LatLng(latitude, longitude);
			ServiceRangeDao dao = new ServiceRangeDaoImpl();
			canServer = dao.isPolygonContainsPoint(rangeList, ll);
			statusLab.setVisibility(canServer ? View.GONE : View.VISIBLE);

			if (centerOverlay != null) {
				centerOverlay.remove();
			}

			centerOverlayOptions = new MarkerOptions().position(ll).icon(bd)
					.zIndex(5);
			centerOverlay = mBaiduMap.addOverlay(centerOverlayOptions);
		}
	}

	/**
	 * Returns from the search panel to the map and list, and empties the search field and results.
	 */
	private void onBack() {
		cLayout.setVisibility(View.VISIBLE);
		mapLayout.setVisibility(View.VISIBLE);
		searchLayout.setVisibility(View.GONE);
		editText.setText("");
		searchList.clear();
		searchAapter.notifyDataSetChanged();
	}

	/**
	 * 定位SDK监听函数
	 */
	public class MyLocationListenner implements BDLocationListener {
		/**
		 * Feeds each fix to the location layer; on the first one it centres the map and starts
		 * either a reverse geocode or a geocode of manualAddress.
		 */
		@Override
		public void onReceiveLocation(BDLocation location) {
			// map view 销毁后不在处理新接收的位置
			if (location == null || mMapView == null) {
				return;
			}

			// The direction is a fixed 100 degrees, not read from the fix.
			MyLocationData locData = new MyLocationData.Builder()
					.accuracy(location.getRadius())
					// 此处设置开发者获取到的方向信息，顺时针0-360
					.direction(100).latitude(location.getLatitude())
					.longitude(location.getLongitude()).build();
			mBaiduMap.setMyLocationData(locData);

			// An empty city in the fix leaves the previous value in place.
			if (!TextUtils.isEmpty(location.getCity())) {
				city = location.getCity();

				TextView titleView = (TextView) findViewById(R.id.title);
			}

			if (isFirstLoc) {
				isFirstLoc = false;

				// 移动到指定地址
				LatLng ll = new LatLng(location.getLatitude(),
						location.getLongitude());
				MapStatusUpdate u = MapStatusUpdateFactory.newLatLng(ll);
				mBaiduMap.animateMapStatus(u);

				// With no manual address, the located point is reverse-geocoded and marked with a
				// circle and a marker; otherwise the text is geocoded in the city known so far.
				if (TextUtils.isEmpty(manualAddress)) {
					mSearch.reverseGeoCode(new ReverseGeoCodeOption()
							.location(ll));

					circleOverlayOptions = new CircleOptions()
							.center(ll)
							.radius(500)
							.fillColor(0xAAE7EFF7)
							.stroke(new Stroke(1, 0xAA7AADFF));
					if (circleOverlayOptions != null) {
						circleOverlay = mBaiduMap
								.addOverlay(circleOverlayOptions);
					}

					centerOverlayOptions = new MarkerOptions().position(ll)
							.icon(bd).zIndex(5);
					centerOverlay = mBaiduMap
							.addOverlay(centerOverlayOptions);
				} else {
					mSearch.geocode(new GeoCodeOption().city(city).address(
							manualAddress));
				}
			}
		}

		/**
		 * Location client callback that this screen leaves empty.
		 */
		public void onReceivePoi(BDLocation poiLocation) {
		}

	}

	/**
	 * Creates the dialog on first use and reuses it; pageIndex is ignored.
	 */
	@Override
	public void startProgressDialog(int pageIndex) {
		if (myProgressDialog == null) {
			myProgressDialog = new ProgressDialogCustom(this);
			myProgressDialog.setMessage("");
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
	 * Map rendering is paused and resumed together with the activity.
	 */
	@Override
	protected void onPause() {
		mMapView.onPause();
		super.onPause();
	}

	@Override
	protected void onResume() {
		mMapView.onResume();
		super.onResume();
	}

	/**
	 * Destroys both searchers, stops locating and destroys the map before unregistering the
	 * receiver.
	 */
	@Override
	protected void onDestroy() {
		mPoiSearch.destroy();
		mSearch.destroy();

		// 退出时销毁定位
		mLocClient.stop();
		// 关闭定位图层
		mBaiduMap.setMyLocationEnabled(false);
		mMapView.onDestroy();
		// With mMapView null, the listener ignores any fix that still arrives.
		mMapView = null;

		if (receiver != null) {
			LocalBroadcastManager broadcastManager = LocalBroadcastManager
					.getInstance(this);
			broadcastManager.unregisterReceiver(receiver);
		}

		super.onDestroy();
	}

	/**
	 * The back key behaves like the back button and returns false once handled; other keys go to
	 * the superclass.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean ret = false;

		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (searchLayout.getVisibility() == View.VISIBLE) {
				onBack();
			} else {
				finish();
				overridePendingTransition(R.anim.back_left_in,
						R.anim.back_right_out);
			}
		} else {
			ret = super.onKeyDown(keyCode, event);
		}

		return ret;
	}

}
