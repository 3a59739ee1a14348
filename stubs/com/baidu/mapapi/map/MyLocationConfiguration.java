// Stand-in for the Baidu map SDK's MyLocationConfiguration: how the location layer follows the device.
package com.baidu.mapapi.map;

public class MyLocationConfiguration {

	public enum LocationMode {
		NORMAL
	}
}
