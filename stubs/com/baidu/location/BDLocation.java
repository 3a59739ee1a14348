// Stand-in for the Baidu location SDK's BDLocation: one position fix as Android's LocationManager gave it.
package com.baidu.location;

import android.location.Location;

public class BDLocation {

	private final double latitude;
	private final double longitude;
	private final float radius;

	BDLocation(Location location) {
		latitude = location.getLatitude();
		longitude = location.getLongitude();
		radius = location.getAccuracy();
	}

	public double getLatitude() {
		return latitude;
	}

	public double getLongitude() {
		return longitude;
	}

	/** Accuracy radius in metres. */
	public float getRadius() {
		return radius;
	}

	/** The city as the GeoCoder stand-in names cities: the point rounded to 2 places (about 1 km). */
	public String getCity() {
		return String.format(java.util.Locale.US, "%.2f,%.2f", latitude, longitude);
	}

	/** The device gives no address; a reverse geocode supplies one. */
	public String getAddrStr() {
		return null;
	}
}
