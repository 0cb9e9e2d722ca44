package tv.belsario.config.api;

import org.json.JSONException;
import org.json.JSONObject;

/** The "systemConfig" section. A missing value throws, and callers fall back to their defaults. */
public class SystemConfig {

    public final JSONObject json;

    /**
     * Every getter reads this object when it is called, so later changes to it show through.
     */
    public SystemConfig(JSONObject json) {
        this.json = json;
    }

    public String getLGWebOSVersionFor8DigitPinCode() throws JSONException {
        return json.getString("lgWebOSVersionFor8DigitPinCode");
    }

    public String getLGWebOSWakeUpKey() throws JSONException {
        return json.getString("lgWebOSWakeUpKey");
    }
}
