// Stand-in for the Baidu map SDK's BaiduMap: keeps the map status, the overlays and the device
// location of one MapView, and tells the OnMapStatusChangeListener of every status change. There is
// no animation: a change is applied at once and the listener hears start, change and finish before
// the call returns.
package com.baidu.mapapi.map;

import java.util.ArrayList;
import java.util.List;

import com.baidu.mapapi.model.LatLng;

public class BaiduMap {

	public interface OnMapStatusChangeListener {
		void onMapStatusChangeStart(MapStatus status);

		void onMapStatusChange(MapStatus status);

		void onMapStatusChangeFinish(MapStatus status);
	}

	private final MapView mView;
	private final UiSettings mUiSettings = new UiSettings();
	final List<Overlay> mOverlays = new ArrayList<Overlay>();
	MapStatus mStatus = new MapStatus(new LatLng(0, 0), 12f);
	boolean mMyLocationEnabled;
	MyLocationData mMyLocationData;
	private OnMapStatusChangeListener mStatusListener;

	BaiduMap(MapView view) {
		mView = view;
	}

	public UiSettings getUiSettings() {
		return mUiSettings;
	}

	public void setOnMapStatusChangeListener(OnMapStatusChangeListener listener) {
		mStatusListener = listener;
	}

	public void animateMapStatus(MapStatusUpdate update) {
		changeStart();
		changeTo(update.applyTo(mStatus));
		changeFinish();
	}

	public Overlay addOverlay(OverlayOptions options) {
		Overlay overlay = new Overlay(this, options);
		mOverlays.add(overlay);
		mView.invalidate();
		return overlay;
	}

	void removeOverlay(Overlay overlay) {
		mOverlays.remove(overlay);
		mView.invalidate();
	}

	public void setMyLocationEnabled(boolean enabled) {
		mMyLocationEnabled = enabled;
		mView.invalidate();
	}

	public void setMyLocationData(MyLocationData data) {
		mMyLocationData = data;
		mView.invalidate();
	}

	/** The steps of a status change, also used by the map view's drag gesture. */
	void changeStart() {
		if (mStatusListener != null) {
			mStatusListener.onMapStatusChangeStart(mStatus);
		}
	}

	void changeTo(MapStatus status) {
		mStatus = status;
		mView.invalidate();
		if (mStatusListener != null) {
			mStatusListener.onMapStatusChange(mStatus);
		}
	}

	void changeFinish() {
		if (mStatusListener != null) {
			mStatusListener.onMapStatusChangeFinish(mStatus);
		}
	}
}
