/*
 * Detects dual-SIM phones through hidden ROM APIs reached by reflection, with one method per
 * chipset family. Each method returns a fresh info object whose flag is true only when both slots
 * report SIM_STATE_READY. Any failure during reflection or invocation is logged and read as not
 * dual-SIM.
 */
package com.ky.android.library.util;

import android.content.Context;
import android.telephony.TelephonyManager;
import android.util.Log;

import com.ky.android.library.model.GaotongDoubleInfo;
import com.ky.android.library.model.MtkDoubleInfo;

import java.lang.reflect.Method;

/**
 * 设备信息。双卡判断靠各芯片厂商 ROM 的隐藏接口（反射调用）；接口不存在的设备即非该芯片双卡，
 * 两张卡都就绪（SIM_STATE_READY）才算双卡。
 */
public class DeviceUtil {

	private static final String TAG = "DeviceUtil";

	/**
	 * 高通双卡：ROM 提供 MSimTelephonyManager（系统服务 "phone_msim"），按卡槽 0、1 查卡状态
	 */
	public static GaotongDoubleInfo initQualcommDoubleSim(Context context) {
		GaotongDoubleInfo info = new GaotongDoubleInfo();
		try {
			// On ROMs without this class, forName throws and the catch block reports false.
			Class<?> cx = Class.forName("android.telephony.MSimTelephonyManager");
			Object manager = context.getSystemService("phone_msim");
			// If the phone_msim service is absent, the flag keeps its default of false.
			if (manager != null) {
				Method getSimState = cx.getMethod("getSimState", int.class);
				int state1 = (Integer) getSimState.invoke(manager, 0);
				int state2 = (Integer) getSimState.invoke(manager, 1);
				info.setGaotongDoubleSim(state1 == TelephonyManager.SIM_STATE_READY
						&& state2 == TelephonyManager.SIM_STATE_READY);
			}
		} catch (Exception e) {
			Log.d(TAG, "not qualcomm double sim: " + e);
			info.setGaotongDoubleSim(false);
		}
		return info;
	}

	/**
	 * MTK 双卡：ROM 的 TelephonyManager 有 getSimStateGemini(卡槽)，卡槽号取自 Phone.GEMINI_SIM_1/2
	 */
	public static MtkDoubleInfo initMtkDoubleSim(Context context) {
		MtkDoubleInfo info = new MtkDoubleInfo();
		try {
			TelephonyManager tm = (TelephonyManager) context
					.getSystemService(Context.TELEPHONY_SERVICE);
			Class<?> phone = Class.forName("com.android.internal.telephony.Phone");
			// Slot numbers are read from static fields, hence getInt(null), rather than being
			// assumed to be 0 and 1.
			int sim1 = phone.getField("GEMINI_SIM_1").getInt(null);
			int sim2 = phone.getField("GEMINI_SIM_2").getInt(null);
			// getDeclaredMethod looks only on TelephonyManager itself; if it has no such method,
			// this throws NoSuchMethodException and the result is false.
			Method getSimStateGemini = TelephonyManager.class.getDeclaredMethod(
					"getSimStateGemini", int.class);
			int state1 = (Integer) getSimStateGemini.invoke(tm, sim1);
			int state2 = (Integer) getSimStateGemini.invoke(tm, sim2);
			info.setMtkDoubleSim(state1 == TelephonyManager.SIM_STATE_READY
					&& state2 == TelephonyManager.SIM_STATE_READY);
		} catch (Exception e) {
			Log.d(TAG, "not mtk double sim: " + e);
			info.setMtkDoubleSim(false);
		}
		return info;
	}
}
