// Stand-in for the Baidu location SDK's LocationClientOption: the settings a LocationClient reports with.
package com.baidu.location;

public class LocationClientOption {

	public enum LocationMode {
		Hight_Accuracy
	}

	boolean openGps;
	String coorType;
	int scanSpan;
	String addrType;
	boolean isNeedAddress;
	LocationMode locationMode;

	/** With GPS open, a GPS fix is preferred to a network one. */
	public void setOpenGps(boolean openGps) {
		this.openGps = openGps;
	}

	/** Kept only: fixes are reported in the coordinates the device gives. */
	public void setCoorType(String coorType) {
		this.coorType = coorType;
	}

	/** Milliseconds between fixes; below 1000 only one fix is reported per start. */
	public void setScanSpan(int scanSpan) {
		this.scanSpan = scanSpan;
	}

	/** Kept only: the device gives no address. */
	public void setAddrType(String addrType) {
		this.addrType = addrType;
	}

	/** Kept only: the device gives no address. */
	public void setIsNeedAddress(boolean isNeedAddress) {
		this.isNeedAddress = isNeedAddress;
	}

	public void setLocationMode(LocationMode locationMode) {
		this.locationMode = locationMode;
	}
}
