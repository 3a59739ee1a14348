// Stand-in for the Baidu map SDK's UiSettings: the map's gesture and compass switches, kept. The
// stand-in map draws no compass and only pans; it has no zoom or rotate gestures to switch off.
package com.baidu.mapapi.map;

public final class UiSettings {

	boolean compassEnabled = true;
	boolean zoomGesturesEnabled = true;
	boolean rotateGesturesEnabled = true;

	public void setCompassEnabled(boolean enabled) {
		compassEnabled = enabled;
	}

	public void setZoomGesturesEnabled(boolean enabled) {
		zoomGesturesEnabled = enabled;
	}

	public void setRotateGesturesEnabled(boolean enabled) {
		rotateGesturesEnabled = enabled;
	}
}
