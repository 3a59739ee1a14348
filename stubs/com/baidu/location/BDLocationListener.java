// Stand-in for the Baidu location SDK's BDLocationListener: told each fix a LocationClient reports.
package com.baidu.location;

public interface BDLocationListener {

	/** The location is null when the device knows no position. */
	void onReceiveLocation(BDLocation location);
}
