/*
 * Holds the flag that DeviceUtil.initMtkDoubleSim fills; it is false unless both slots report
 * SIM_STATE_READY.
 */
package com.ky.android.library.model;

/**
 * MTK 芯片双卡信息
 */
public class MtkDoubleInfo {

	/** 是否双卡且两张卡都可用 */
	private boolean mtkDoubleSim = false;

	public boolean isMtkDoubleSim() {
		return mtkDoubleSim;
	}

	public void setMtkDoubleSim(boolean mtkDoubleSim) {
		this.mtkDoubleSim = mtkDoubleSim;
	}
}
