/*
 * Reads fields from a device's JSON command reply, where STATUS.RESULT marks success and ITEM
 * carries the pairing request token or the auth token. Each getter yields its empty value unless
 * the reply succeeded.
 */
package app.pairing;

import org.json.JSONObject;

public class PairingResponseParser {

    public boolean isSuccess(JSONObject cmdResponseJSON) {
        boolean is_success = false;

        if (cmdResponseJSON != null) {
            JSONObject cmdResponseStatusJSON = cmdResponseJSON.optJSONObject("STATUS");
            if (cmdResponseStatusJSON != null) {
                String result = cmdResponseStatusJSON.optString("RESULT");
                // The match ignores case, so "success" also counts; a missing RESULT reads as an
                // empty string and fails.
                if ("SUCCESS".equalsIgnoreCase(result)) {
                    is_success = true;
                }
            }
        }

        return is_success;
    }

    public int getPairingReqToken(JSONObject cmdResponseJSON) {
        if (!isSuccess(cmdResponseJSON)) {
            return 0;
        }

        int pairingReqToken = 0;
        if (cmdResponseJSON != null) {
            JSONObject cmdResponseStatusJSON = cmdResponseJSON.optJSONObject("ITEM");
            if (cmdResponseStatusJSON != null) {
                // A missing or non-numeric token yields 0, which PairingController treats as no
                // new token.
                pairingReqToken = cmdResponseStatusJSON.optInt("PAIRING_REQ_TOKEN", 0);
            }
        }

        return pairingReqToken;
    }

    public String getAuthToken(JSONObject cmdResponseJSON) {
        if (!isSuccess(cmdResponseJSON)) {
            return null;
        }

        String authToken = null;
        if (cmdResponseJSON != null) {
            JSONObject cmdResponseStatusJSON = cmdResponseJSON.optJSONObject("ITEM");
            if (cmdResponseStatusJSON != null) {
                // With a null fallback, a missing AUTH_TOKEN returns null rather than an empty
                // string.
                authToken = cmdResponseStatusJSON.optString("AUTH_TOKEN", null);
            }
        }

        return authToken;
    }
}
