// Stand-in for the Baidu search SDK's PoiSearch. There is no map server, so a search in a city
// answers plainly, on the main thread as the SDK calls back: one place named by the keyword, in the
// city, at the point the city names when it is "lat,lng" (as the GeoCoder stand-in reports cities).
// An empty keyword or a city that names no point finds nothing.
package com.baidu.mapapi.search.poi;

import java.util.ArrayList;
import java.util.List;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.PoiInfo;

public class PoiSearch {

	private final Handler mHandler = new Handler(Looper.getMainLooper());
	private OnGetPoiSearchResultListener mListener;

	public static PoiSearch newInstance() {
		return new PoiSearch();
	}

	public void setOnGetPoiSearchResultListener(OnGetPoiSearchResultListener listener) {
		mListener = listener;
	}

	public void searchInCity(PoiCitySearchOption option) {
		final List<PoiInfo> found = new ArrayList<PoiInfo>();
		LatLng center = parse(option.city);
		if (center != null && !TextUtils.isEmpty(option.keyword)) {
			PoiInfo poi = new PoiInfo();
			poi.name = option.keyword;
			poi.address = option.city + " " + option.keyword;
			poi.location = center;
			found.add(poi);
		}
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				if (mListener != null) {
					mListener.onGetPoiResult(new PoiResult(found));
				}
			}
		});
	}

	/** No answer is delivered after this. */
	public void destroy() {
		mListener = null;
		mHandler.removeCallbacksAndMessages(null);
	}

	private static LatLng parse(String text) {
		String[] parts = text == null ? new String[0] : text.split(",");
		if (parts.length != 2) {
			return null;
		}
		try {
			return new LatLng(Double.parseDouble(parts[0].trim()), Double.parseDouble(parts[1].trim()));
		} catch (NumberFormatException e) {
			return null;
		}
	}
}
