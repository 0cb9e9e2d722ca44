package tv.belsario.utils;

import android.content.Context;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

/** The phone's mobile operators, for metrics: "UNKNOWN" where there is none. */
public class CarrierInfo {

    private final TelephonyManager telephony;

    public CarrierInfo(Context context) {
        // A null context, or a device with no telephony service, leaves telephony null; then both
        // getters return UNKNOWN.
        telephony = context == null ? null : (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
    }

    /** The operator of the SIM. */
    public String getRegisteredCarriers() {
        return orUnknown(telephony == null ? null : telephony.getSimOperatorName());
    }

    /** The operator of the network the phone is on now. */
    public String getCurrentCarriers() {
        return orUnknown(telephony == null ? null : telephony.getNetworkOperatorName());
    }

    private static String orUnknown(String s) {
        // An empty name, as with no SIM or no network, also reads as UNKNOWN.
        return TextUtils.isEmpty(s) ? "UNKNOWN" : s;
    }
}
