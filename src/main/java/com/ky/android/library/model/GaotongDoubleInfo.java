/*
 * Holds the flag that DeviceUtil.initQualcommDoubleSim fills; it stays false unless that check
 * finds both slots ready.
 */
package com.ky.android.library.model;

/**
 * 高通（Qualcomm）芯片双卡信息
 */
public class GaotongDoubleInfo {

	/** 是否双卡且两张卡都可用 */
	private boolean gaotongDoubleSim = false;

	public boolean isGaotongDoubleSim() {
		return gaotongDoubleSim;
	}

	public void setGaotongDoubleSim(boolean gaotongDoubleSim) {
		this.gaotongDoubleSim = gaotongDoubleSim;
	}
}
