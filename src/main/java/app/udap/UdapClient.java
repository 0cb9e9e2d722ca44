/*
 * Drives a device over UDAP by posting small XML envelopes over HTTP to port 8080 of
 * device.ipAddress. These requests cover pairing, key presses, cursor visibility and launching an
 * app store item. Each request builds its body with buildEnvelope and its URL with
 * buildEndpointFull, then posts through the shared AsyncHttp instance with a "UDAP/2.0"
 * User-Agent, and results come back asynchronously through ICommandCallback. Pairing relies on a
 * PIN stored per deviceId in LocalPreferences: confirmPairing shows the key on the device when the
 * stored value is "NONE", otherwise sends the PIN in a hello request, and a successful hello
 * stores the PIN. sendVirtualKey first hides the mouse cursor and sends the key only if that
 * succeeds, while pairing and app store requests run as Command subclasses configured with
 * setRetries(2).
 */
package app.udap;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

import app.settings.LocalPreferences;
import device2.SsdpService;

import tv.belsario.utils.Async.AsyncHttp;
import tv.belsario.utils.Async.AsyncHttpResponseHandler;
import tv.belsario.utils.Async.AsyncManager;
import tv.belsario.utils.Async.Header;
import tv.belsario.utils.Command;
import tv.belsario.utils.ICommandCallback;
import tv.belsario.utils.Logger;
import tv.belsario.utils.BelsarioError;

/*
    UDAP API Commands:
    1.	showKey
    2.	hello
    3.	SearchCMDPlaySDPContent
    4.	HandleKeyInput
 */
public class UdapClient {

    public static final String logTag = "a";

    /**
     * Used both as the port in every endpoint URL and as the "port" element sent in the hello
     * pairing message.
     */
    public static final String defaultPort = "8080";
    /**
     * These paths are appended directly after host:port by buildEndpointFull, so they must keep
     * their leading slash.
     */
    public static final String pairingPath = "/udap/api/pairing";
    public static final String dataPath = "/udap/api/data";
    public static final String eventPath = "/udap/api/event";
    public static final String commandPath = "/udap/api/command";

    /**
     * These values become the type attribute of the api element in buildEnvelope.
     */
    public static final String commandType = "command";
    public static final String pairingType = "pairing";
    public static final String eventType = "event";

    /**
     * The trailing slash is kept in the URL as written, giving ".../roap/api/command/".
     */
    public static final String roapCommandPath = "/roap/api/command/";

    public static final String appListType = "applist_get";

    /**
     * Endpoints do not use this field, since they take device.ipAddress; LaunchAppStoreCommand
     * sends it URL-encoded as item_id.
     */
    public String host;

    /**
     * Supplies ipAddress for every endpoint and deviceId as the key for the stored PIN, so it must
     * be non-null before any request.
     */
    public SsdpService device;

    public UdapClient(String host, SsdpService device) {
        this.host = host;
        this.device = device;
    }

    /**
     * Applies form encoding with UTF-8, so "a b/c" becomes "a+b%2Fc"; null is returned only if the
     * UTF-8 encoding is rejected.
     */
    public static String urlEncode(String os) {
        try {
            return URLEncoder.encode(os, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            return null;
        }
    }

    // get the PIN from the prefs, check if the TV goes back with a OK connect
    public void confirmPairing(final ICommandCallback<Boolean> callback) {
        // The value is dereferenced below, so the lookup must return non-null; "NONE" in any
        // letter case means no PIN is stored.
        String pin = LocalPreferences.getNetcastPin(device.deviceId);

        if (pin.equalsIgnoreCase("NONE")) {
            // No pin
            showPairingKey(new ICommandCallback<Boolean>() {
                @Override
                public void onSuccess(Boolean info) {
                    // The key display itself succeeded, but false tells the caller that pairing is
                    // not yet confirmed.
                    callback.onSuccess(false);
                }

                @Override
                public void onFailure(BelsarioError error) {
                    callback.onFailure(error);
                }
            });
        } else {
            // Confirm pin with tv
            confirmPairingKey(pin, callback);
        }
    }

    /**
     * Only schedules the showKey request; the callback gets true once the device answers with a
     * success status.
     */
    public void showPairingKey(final ICommandCallback<Boolean> callback) {
        Command<Boolean> udapShowPairingKeyCommand = new ShowPairingKeyCommand();
        udapShowPairingKeyCommand.setRetries(2)
                .execute(callback);
    }

    /**
     * The callback receives true and stores the key on success, false on HTTP 401, and a generic
     * error for any other failure.
     */
    public void confirmPairingKey(String key, final ICommandCallback<Boolean> callback) {
        Command<Boolean> udapConfirmPairingKeyCommand = new ConfirmPairingKeyCommand(key);
        udapConfirmPairingKeyCommand.setRetries(2)
                .execute(callback);
    }

    public void launchAppStore(final ICommandCallback<Boolean> callback) {
        Command<Boolean> launchAppStoreCommand = new LaunchAppStoreCommand();
        launchAppStoreCommand.setRetries(2)
                .execute(callback);
    }

    // send two OK key presses, one second apart
    public void sendOkSequence(final ICommandCallback<Boolean> callback) {
        // Both presses send key code 20; the second is sent only after the first succeeds.
        Logger.v(logTag, "Sending first OK ...");
        // send one OK
        this.sendVirtualKey(20, new ICommandCallback<Boolean>() {
            @Override
            public void onSuccess(Boolean info) {
                Logger.v(logTag, "Sending second OK (after 1000 ms) ...");
                // send second OK after a second
                AsyncManager.runOnUIDelayed(new Runnable() {
                    @Override
                    public void run() {
                        sendVirtualKey(20, new ICommandCallback<Boolean>() {
                            @Override
                            public void onSuccess(Boolean info) {
                                Logger.v(logTag, "Success");
                                // Both outcomes of the second press are handed to
                                // AsyncManager.runOnUI, unlike a first-press failure, which is
                                // passed straight through.
                                AsyncManager.runOnUI(new Runnable() {
                                    @Override
                                    public void run() {
                                        callback.onSuccess(info);
                                    }
                                });
                            }
                            @Override
                            public void onFailure(BelsarioError error) {
                                Logger.v(logTag, "Failure");
                                AsyncManager.runOnUI(new Runnable() {
                                    @Override
                                    public void run() {
                                        callback.onFailure(error);
                                    }
                                });
                            }
                        });
                    }
                }, 1000);
            }

            @Override
            public void onFailure(BelsarioError error) {
                // A failed first press ends the sequence here, so no second press is scheduled.
                callback.onFailure(error);
            }
        });
    }

    /**
     * The flow is to hide the cursor, wait 150 ms inside that success callback, then post
     * HandleKeyInput to commandPath; if the cursor request fails, no key is sent.
     */
    public final void sendVirtualKey(final int keyCode, final ICommandCallback<Boolean> callback) {
        // hide the mouse cursor first
        this.setMouseCursorVisible(false, new ICommandCallback<Boolean>() {
            @Override
            public void onSuccess(Boolean info) {
                // short pause before sending the key
                try {
                    // Blocks whichever thread delivers the cursor callback for the whole pause.
                    Thread.sleep(150);
                } catch (InterruptedException e) {
                    // Interruption is only printed, and the key is still sent afterwards.
                    e.printStackTrace();
                }

                // Create request
                String endpoint = buildEndpoint(commandPath);
                HashMap<String, String> headers = new HashMap<>();
                headers.put("User-Agent", "UDAP/2.0");
                String xmlBody = buildKeyInputMessage(keyCode);

                // Issue request
                AsyncHttpResponseHandler responseHandler = new AsyncHttpResponseHandler() {
                    @Override
                    public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                        Logger.v(logTag, "sendVirtualKeyCode Success");
                        // The response body and status code are not inspected, so any success
                        // status reports true.
                        callback.onSuccess(true);
                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                        Logger.v(logTag, "sendVirtualKeyCode Failure");
                        // The status code and throwable are discarded, so the caller only ever
                        // sees this generic error.
                        BelsarioError belsarioError = BelsarioError.newError("GENERIC_ERROR",
                                "UDAP error sending virtual key code");
                        callback.onFailure(belsarioError);
                    }
                };
                AsyncHttp.getInstance().postXML(endpoint, headers, xmlBody, responseHandler);
            }
            @Override
            public void onFailure(BelsarioError error) {
                // A cursor failure is forwarded unchanged, and the key request is never built.
                callback.onFailure(error);
            }
        });
    }

    /**
     * Posts an event envelope carrying the elements name=CursorVisible, value true or false, and
     * mode=auto to eventPath.
     */
    public final void setMouseCursorVisible(boolean visible, final ICommandCallback<Boolean> callback) {
        // Create request
        String endpoint = buildEndpoint(eventPath);
        HashMap<String, String> headers = new HashMap<>();
        headers.put("User-Agent", "UDAP/2.0");
        Map<String, String> xmlMap = new HashMap<>();
        xmlMap.put("name", "CursorVisible");
        xmlMap.put("value", visible ? "true" : "false");
        xmlMap.put("mode", "auto");
        String xmlBody = buildEnvelope(eventType, xmlMap);

        // Issue request
        AsyncHttpResponseHandler responseHandler = new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                Logger.v(logTag, "setMouseCursorVisible Success");
                callback.onSuccess(true);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                Logger.v(logTag, "setMouseCursorVisible Failure");
                BelsarioError belsarioError = BelsarioError.newError("GENERIC_ERROR",
                        "UDAP error setting mouse cursor visibility");
                callback.onFailure(belsarioError);
            }
        };
        AsyncHttp.getInstance().postXML(endpoint, headers, xmlBody, responseHandler);
    }

    /**
     * An inner class, so it uses the enclosing client's device and builders; action posts a
     * pairing envelope whose only element is name=showKey.
     */
    public class ShowPairingKeyCommand extends Command<Boolean> {
        @Override
        public void action(final ICommandCallback<Boolean> callback) {
            // Create request
            String endpoint = buildEndpoint(pairingPath);
            HashMap<String, String> headers = new HashMap<>();
            headers.put("User-Agent", "UDAP/2.0");
            Map<String, String> xmlMap = new HashMap<>();
            xmlMap.put("name", "showKey");
            String xmlBody = buildEnvelope(pairingType, xmlMap);
            Logger.v(LOG_TAG, "ShowPairingKeyOnTV : " + xmlBody);

            // Issue request
            AsyncHttpResponseHandler responseHandler = new AsyncHttpResponseHandler() {
                @Override
                public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                    Logger.v(ShowPairingKeyCommand.this.LOG_TAG, "ShowPairingKeyOnTV Success");
                    // True here only confirms the device accepted the showKey request, not that
                    // pairing is complete.
                    callback.onSuccess(true);
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                    Logger.v(ShowPairingKeyCommand.this.LOG_TAG, "ShowPairingKeyOnTV Failure");
                    BelsarioError belsarioError = BelsarioError.newError("GENERIC_ERROR",
                            "UDAP error show pairing key");
                    callback.onFailure(belsarioError);
                }
            };
            AsyncHttp.getInstance().postXML(endpoint, headers, xmlBody, responseHandler);
        }
    }

    /**
     * Sends a hello pairing envelope carrying the key and port; on success it persists the key for
     * this device.
     */
    public class ConfirmPairingKeyCommand extends Command<Boolean> {

        public String mKey;

        public ConfirmPairingKeyCommand(String key) {
            mKey = key;
        }

        @Override
        public void action(final ICommandCallback<Boolean> callback) {
            // Create request
            String endpoint = buildEndpoint(pairingPath);
            HashMap<String, String> headers = new HashMap<>();
            headers.put("User-Agent", "UDAP/2.0");
            Map<String, String> xmlMap = new HashMap<>();
            xmlMap.put("name", "hello");
            // A null key would be written as the literal text null, because buildElement
            // concatenates strings.
            xmlMap.put("value", mKey);
            xmlMap.put("port", defaultPort);
            String xmlBody = buildEnvelope(pairingType, xmlMap);
            Logger.v(LOG_TAG, "ConfirmPairingKeyOnTV : " + xmlBody);

            // Issue request
            AsyncHttpResponseHandler responseHandler = new AsyncHttpResponseHandler() {
                @Override
                public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                    Logger.v(ConfirmPairingKeyCommand.this.LOG_TAG, "ConfirmPairingKeyOnTV Success");

                    // The PIN is saved only after an accepted hello, so the next confirmPairing
                    // skips showing the key and confirms directly.
                    LocalPreferences.putNetcastPin(device.deviceId, mKey);
                    callback.onSuccess(true);
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                    Logger.v(ConfirmPairingKeyCommand.this.LOG_TAG, "ConfirmPairingKeyOnTV Failure");

                    // a 401 is reported as success with false
                    if (statusCode == 401) {
                        Logger.v(ConfirmPairingKeyCommand.this.LOG_TAG, "Returning command success with NO");
                        callback.onSuccess(false);
                    } else {
                        // Any other failing status, including one without a 401 code, becomes a
                        // generic error.
                        BelsarioError belsarioError = BelsarioError.newError("GENERIC_ERROR",
                                "UDAP error confirming pairing");
                        callback.onFailure(belsarioError);
                    }
                }
            };
            AsyncHttp.getInstance().postXML(endpoint, headers, xmlBody, responseHandler);
        }
    }

    // launch app store on TV
    public class LaunchAppStoreCommand extends Command<Boolean> {

        /**
         * Posts a command envelope named SearchCMDPlaySDPContent to roapCommandPath, with fixed
         * literal values and the encoded host as item_id.
         */
        @Override
        public void action(final ICommandCallback<Boolean> callback) {
            // Create request
            String endpoint = buildEndpoint(roapCommandPath);
            HashMap<String, String> headers = new HashMap<>();
            headers.put("User-Agent", "UDAP/2.0");
            Map<String, String> xmlMap = new HashMap<>();
            xmlMap.put("name", "SearchCMDPlaySDPContent");
            xmlMap.put("content_type", "4");
            // Empty strings produce empty elements such as <conts_exec_type></conts_exec_type>.
            xmlMap.put("conts_exec_type", "");
            xmlMap.put("conts_plex_type_flag", "");
            xmlMap.put("conts_search_id", "");
            xmlMap.put("conts_age", "12");
            xmlMap.put("exec_id", "");
            // If urlEncode returns null, the element contains the text null.
            xmlMap.put("item_id", urlEncode(host));
            xmlMap.put("app_type", "S");
            String xmlBody = buildEnvelope(commandType, xmlMap);
            Logger.v(LOG_TAG, "videoURL=" + endpoint);
            Logger.v(LOG_TAG, "msg=" + xmlBody);

            // Issue request
            AsyncHttpResponseHandler responseHandler = new AsyncHttpResponseHandler() {
                @Override
                public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                    Logger.v(LaunchAppStoreCommand.this.LOG_TAG, "LaunchAppStore Success");
                    callback.onSuccess(true);
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                    if (responseBody != null) {
                        Logger.v(LaunchAppStoreCommand.this.LOG_TAG, responseBody.toString());
                    }
                    if (error != null) {
                        Logger.v(LaunchAppStoreCommand.this.LOG_TAG, error.toString());
                    }
                    Logger.v(LaunchAppStoreCommand.this.LOG_TAG, "LaunchAppStore Failure");
                    // Body and throwable are only logged; the callback still gets a single generic
                    // error.
                    BelsarioError belsarioError = BelsarioError.newError("GENERIC_ERROR",
                            "UDAP error launching app store");
                    callback.onFailure(belsarioError);
                }
            };
            AsyncHttp.getInstance().postXML(endpoint, headers, xmlBody, responseHandler);
        }
    }

    /**
     * For keyCode 20, this produces a command envelope with the elements name=HandleKeyInput and
     * value=20.
     */
    public final String buildKeyInputMessage(int keyCode) {
        String keyCodeString = String.valueOf(keyCode);
        Map<String, String> xmlMap = new HashMap<>();
        xmlMap.put("name", "HandleKeyInput");
        xmlMap.put("value", keyCodeString);
        return buildEnvelope(commandType, xmlMap);
    }

    /**
     * Elements appear in HashMap iteration order, not insertion order, and tags and values are
     * inserted verbatim without XML escaping, so callers must pass text that is already valid
     * element content.
     */
    public final String buildEnvelope(String apiType, Map<String, String> elements) {
        StringBuilder xml = new StringBuilder();
        xml.append("<?xml version=\"1.0\" encoding=\"utf-8\"?>");
        xml.append("<envelope>");
        xml.append("<api type=\"").append(apiType).append("\">");
        for (Map.Entry<String, String> entry : elements.entrySet()) {
            xml.append(buildElement(entry.getKey(), entry.getValue()));
        }
        xml.append("</api>");
        xml.append("</envelope>");
        return xml.toString();
    }

    /**
     * For example, ("name", "hello") gives "<name>hello</name>", and a null value gives
     * "<value>null</value>".
     */
    public final String buildElement(String tag, String value) {
        return "<" + tag + ">" + value + "</" + tag + ">";
    }

    public final String buildEndpoint(String path) {
        return buildEndpointWithTarget(path, null);
    }

    /**
     * Passes a null type, which buildEndpointFull ignores anyway unless target is set.
     */
    public final String buildEndpointWithTarget(String path, String target) {
        return buildEndpointWithType(path, target, null);
    }

    public final String buildEndpointWithType(String path, String target, String type) {
        return buildEndpointFull(path, target, type, null, null);
    }

    public final String buildEndpointFull(String path, String target, String type, String index, String number) {
        StringBuilder endpoint = new StringBuilder();
        endpoint.append("http://");
        endpoint.append(device.ipAddress);
        endpoint.append(":").append(defaultPort);
        endpoint.append(path);

        // When target is null, the type, index and number arguments are dropped even if they are
        // set.
        if (target != null) {
            endpoint.append("?");
            endpoint.append("target=").append(target);

            if (type != null) {
                endpoint.append("&type=").append(type);
            }

            if (index != null) {
                endpoint.append("&index=").append(index);
            }

            if (number != null) {
                endpoint.append("&number=").append(number);
            }
        }

        return endpoint.toString();
    }
}
