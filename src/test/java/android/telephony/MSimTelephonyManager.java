package android.telephony;

/**
 * Test double for the Qualcomm ROM's dual-SIM manager (system service "phone_msim") that DeviceUtil
 * looks for by name: the state of each SIM slot.
 */
public class MSimTelephonyManager {

    private final int[] states;

    public MSimTelephonyManager(int... states) {
        this.states = states;
    }

    public int getSimState(int slot) {
        return states[slot];
    }
}
