/*
 * Sends a PUT to the device's pairing/start path carrying this device's ID and name as JSON, and
 * answers through the callback exactly once. A bad config and a failure to build the JSON are both
 * reported before any request is made. The anonymous handler turns each response shape into a
 * result. A JSON object gets a success value, while array or string bodies and every failure
 * overload get a COMMAND_FAILED error. PairingResponseParser reads the token out of the object.
 */
package app.pelmenix;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.pairing.PairingResponseParser;
import device2.BaseService;

import tv.belsario.config.api.ScreenDeviceConfig;
import tv.belsario.config.controller.IDUtils;
import tv.belsario.utils.Async.AsyncHttp;
import tv.belsario.utils.Async.AsyncJSONHttpResponseHandler;
import tv.belsario.utils.Async.Header;
import tv.belsario.utils.ICommandCallback;
import tv.belsario.utils.Logger;
import tv.belsario.utils.BelsarioError;

/**
 * Sends the pairing-start request to a PelmeNix device and reports the pairing request token, or
 * 0 when the device did not hand one out.
 */
public class StartPairingCommand extends PelmeNixCommand<Integer>
{
    public StartPairingCommand(ScreenDeviceConfig devConf, BaseService device, String port) 
    {
        super(devConf, device, port);
    }

    @Override
    public void action(final ICommandCallback<Integer> callback) 
    {
        // Fails fast so no request goes out, and the return keeps the callback from firing twice.
        if (isConfigInvalid())
        {
            callback.onFailure(BelsarioError.newError("BAD_ARGS", "Pelmenix arguments are invalid."));
            return;
        }

        HashMap<String,String> headerMap = new HashMap<>();

        headerMap.put("Accept","*/*");

        StringBuilder urlBuilder = new StringBuilder();
        urlBuilder.append(getBaseUrl());
        urlBuilder.append("/pairing/start");

        final JSONObject strJsonParams;
        try 
        {
            // Request body with two fields, DEVICE_ID and DEVICE_NAME, both taken from IDUtils.
            strJsonParams = new JSONObject();
            strJsonParams.put("DEVICE_ID", IDUtils.getMyDeviceID());
            strJsonParams.put("DEVICE_NAME", IDUtils.getMyDeviceName());
        } catch (JSONException e)
        {
            callback.onFailure(BelsarioError.newError("JSON_ERROR",
                    "Pelmenix error creating JSON params."));
            return;
        }
        Logger.v(LOG_TAG, "Start pairing URL = " + urlBuilder.toString());
        Logger.v(LOG_TAG, "Start pairing JSON = " + strJsonParams.toString());

        // The handler runs later, so this method returns before any result reaches the callback.
        AsyncHttp.getInstance().putJSON(
                urlBuilder.toString(),
                headerMap,
                strJsonParams,
                new AsyncJSONHttpResponseHandler()
                {
                    @Override
                    public void onSuccess(int statusCode, Header[] headers, JSONObject response) 
                    {
                        Logger.v(LOG_TAG, "Got success with statuscode = " + statusCode);
                        Logger.v(LOG_TAG, "Got success with json object = " + ((response != null) ? response.toString() : "NULL"));
                        // Only status 200 is parsed. Any other success status, such as 204, falls
                        // through to onSuccess(0) without reading the body.
                        if (statusCode == 200)
                        {
                            PairingResponseParser ps = new PairingResponseParser();
                            int pairingReqToken = ps.getPairingReqToken(response);
                            // A token of 0 or below is treated the same as no token and ends in
                            // onSuccess(0). The return below stops the fallback from firing as a
                            // second callback.
                            if (pairingReqToken>0)
                            {
                                callback.onSuccess(pairingReqToken);
                                return;
                            }
                        }

                        callback.onSuccess(0);
                    }

                    @Override
                    public void onSuccess(int statusCode, Header[] headers, JSONArray response) {
                        // A JSON array body fails the command even though the transport reported
                        // success.
                        callback.onFailure(BelsarioError.newError("COMMAND_FAILED", "Got Json array"));
                    }

                    @Override
                    public void onSuccess(int statusCode, Header[] headers, String responseString) {
                        callback.onFailure(BelsarioError.newError("COMMAND_FAILED", "Got string"));
                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject jsonObject) 
                    {
                        // The status code is not part of the error. When no throwable is given, a
                        // fixed message is used instead.
                        String err = (throwable != null)?throwable.getLocalizedMessage():"PelmeNix pairing start error";
                        callback.onFailure(BelsarioError.newError("COMMAND_FAILED", err));
                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONArray jsonArray) {
                        String err = (throwable != null)?throwable.getLocalizedMessage():"PelmeNix pairing start error";
                        callback.onFailure(BelsarioError.newError("COMMAND_FAILED", err));
                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                        String err = (throwable != null)?throwable.getLocalizedMessage():"PelmeNix pairing start error";
                        callback.onFailure(BelsarioError.newError("COMMAND_FAILED", err));
                    }
                }
                , true);
    }
}
