// Stand-in for the Baidu search SDK's GeoCoder. There is no map server, so it answers plainly from
// what it is given, on the main thread as the SDK calls back:
// - reverse geocode: the address is the point's coordinates ("lat,lng" to 6 places), the city is the
//   point rounded to 2 places (about 1 km), and the one place known near it is "附近", at the point;
// - geocode: the address given, at the point it names when it is "lat,lng", else at the point the
//   city names when that is "lat,lng" (as a reverse geocode reports cities); else not found.
package com.baidu.mapapi.search.geocode;

import java.util.ArrayList;
import java.util.Locale;

import android.os.Handler;
import android.os.Looper;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.PoiInfo;

public class GeoCoder {

	private final Handler mHandler = new Handler(Looper.getMainLooper());
	private OnGetGeoCoderResultListener mListener;

	public static GeoCoder newInstance() {
		return new GeoCoder();
	}

	public void setOnGetGeoCodeResultListener(OnGetGeoCoderResultListener listener) {
		mListener = listener;
	}

	public void geocode(GeoCodeOption option) {
		final String address = option.address;
		LatLng location = parse(address);
		if (location == null) {
			location = parse(option.city);
		}
		final LatLng found = location;
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				if (mListener != null) {
					mListener.onGetGeoCodeResult(new GeoCodeResult(found, address));
				}
			}
		});
	}

	public void reverseGeoCode(ReverseGeoCodeOption option) {
		final LatLng ll = option.location;
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				if (mListener == null) {
					return;
				}
				String address = null, city = null;
				ArrayList<PoiInfo> near = new ArrayList<PoiInfo>();
				if (ll != null) {
					address = String.format(Locale.US, "%.6f,%.6f", ll.latitude, ll.longitude);
					city = String.format(Locale.US, "%.2f,%.2f", ll.latitude, ll.longitude);
					PoiInfo poi = new PoiInfo();
					poi.name = "附近";
					poi.address = address;
					poi.location = ll;
					near.add(poi);
				}
				mListener.onGetReverseGeoCodeResult(new ReverseGeoCodeResult(ll, address, city, near));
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
