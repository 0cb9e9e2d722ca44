/*
 * Sends a set-screen RSVP request. setScreen builds a SetRsvpCommand and executes it with the
 * retry count set to 3. action builds a JSON body whose "data" object holds the app id, the screen
 * device type and id, this device's id from ConfigManager, and an optional applet id. It posts the
 * body to the URL in the belsario.rsvpUrl system property, or to SET_URL when that property is
 * unset. Only an HTTP 200 response whose JSON "status" equals "success", ignoring case, reports
 * true; every other outcome reports a BelsarioError through the callback.
 */
package app.rsvp;

import org.json.JSONException;
import org.json.JSONObject;

import tv.belsario.config.api.ConfigManager;
import tv.belsario.utils.Async.AsyncHttp;
import tv.belsario.utils.Async.AsyncHttpResponseHandler;
import tv.belsario.utils.Async.Header;
import tv.belsario.utils.Command;
import tv.belsario.utils.ICommandCallback;
import tv.belsario.utils.Logger;
import tv.belsario.utils.BelsarioError;

public class RsvpClient {

  public static final String TAG = "a";

  public static final String SET_URL = "https://staging-rsvp.example/screen/set";
  public static final String DATA_KEY = "data";
  public static final String APP_ID_KEY = "app_id";
  public static final String SCREEN_DEVICE_TYPE_KEY = "screen_device_type";
  public static final String SCREEN_DEVICE_ID_KEY = "screen_device_id";
  public static final String REMOTE_DEVICE_ID_KEY = "remote_device_id";
  public static final String VGA_APPLET_ID_KEY = "vga_applet_id";

  public static final String STATUS_KEY = "status";
  public static final String SUCCESS_VALUE = "success";

  public void setScreen(final String appId, final String appletId,
            final String screenDeviceType, final String screenDeviceId, final ICommandCallback<Boolean> callback) {
    SetRsvpCommand setRsvpCmd = new SetRsvpCommand(appId, appletId, screenDeviceType, screenDeviceId);
    setRsvpCmd.setRetries(3).execute(callback);
  }

  public class SetRsvpCommand extends Command<Boolean> {
    
    public String appId;
    public String appletId;
    public String deviceType;
    public String deviceId;
    
    public SetRsvpCommand(final String appId, final String appletId, final String screenDeviceType, final String screenDeviceId) {
        super();
        this.appId = appId;
        this.appletId = appletId;
        this.deviceId = screenDeviceId;
        this.deviceType = screenDeviceType;
        Logger.v(LOG_TAG, "DeviceType=" + deviceType + " DeviceId=" + deviceId);
    }

    @Override
    public void action(final ICommandCallback<Boolean> callback) {
        Logger.v(LOG_TAG, "In SetRSVPCommand");
        JSONObject data = null;
        // Created outside the try block, so it is never null when passed to postJSON.
        JSONObject bigData = new JSONObject();
        try {
          data = new JSONObject();
          data.put(APP_ID_KEY, this.appId);
          data.put(SCREEN_DEVICE_TYPE_KEY, this.deviceType);
          data.put(SCREEN_DEVICE_ID_KEY, this.deviceId);
          data.put(REMOTE_DEVICE_ID_KEY, ConfigManager.getInstance().getDeviceID());
          // The applet id key is included only when an applet id was given.
          if (appletId != null){
              data.put(VGA_APPLET_ID_KEY, this.appletId);
          }
          bigData.put(DATA_KEY, data);
          Logger.v(LOG_TAG, "RSVP request = " + bigData.toString());
        } catch (JSONException e) {
            callback.onFailure(BelsarioError.newError("COMMAND_FAILED", e.getLocalizedMessage()));
        }

        // Setting the belsario.rsvpUrl system property overrides the endpoint; if it is not set,
        // SET_URL is used.
        AsyncHttp.getInstance().postJSON(System.getProperty("belsario.rsvpUrl", SET_URL), bigData, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                String respText = null;
                if (responseBody != null) {
                    // Decoded with the platform default charset.
                    respText = new String(responseBody);
                }
                // Examples: 200 with status "SUCCESS" gives onSuccess(true); 200 with status
                // "error" gives GENERIC_ERROR; 200 with a null body or any other status code gives
                // COMMAND_FAILED.
                if (statusCode == 200 && respText != null) {
                    try {
                        Logger.v(SetRsvpCommand.this.LOG_TAG, "Response =" + respText);
                        JSONObject jsonObj = new JSONObject(respText);
                        // getString throws JSONException when "status" is missing, and the catch
                        // below reports that as GENERIC_ERROR.
                        String status = jsonObj.getString(STATUS_KEY);
                        if (SUCCESS_VALUE.equalsIgnoreCase(status)) {
                            Logger.v(SetRsvpCommand.this.LOG_TAG, "Success!");
                          callback.onSuccess(true);
                        } else {
                            Logger.v(SetRsvpCommand.this.LOG_TAG, "Got success but got wrong json");
                          callback.onFailure(BelsarioError.newError("GENERIC_ERROR", "Received incorrect JSON response"));
                        }
                    } catch (JSONException e) {
                      callback.onFailure(BelsarioError.newError("GENERIC_ERROR", e.getLocalizedMessage()));
                    }
                } else {
                  callback.onFailure(BelsarioError.newError("COMMAND_FAILED", "Incorrect status code"));
                }

            }
            
            @Override
            public void onFailure(int statusCode, Header[] headers, 
                    byte[] responseBody, Throwable error) {
                // A null Throwable gets a fixed fallback message instead of a null one.
                callback.onFailure(BelsarioError.newError("GENERIC_ERROR", (error != null) ? error.getLocalizedMessage() : "Unknown error setting RSVP"));
            }
        });

    }
  }
  
}
