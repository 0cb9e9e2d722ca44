/*
 * Sends control commands to one networked display at host, with endpoints built from the SSDP
 * service's control URL. Each command object is given the host, the stored auth cookie, an
 * endpoint and a retry count. The pairing check and the pairing confirmation copy the finished
 * command's cookie back into authCookie, which later commands send. A successful pairing also
 * turns on WOL mode and then reads the device's MAC address; a changed address is stored on the
 * service and persisted through the command queue. App termination posts a fixed SOAP request
 * carrying the cookie.
 */
package device.command;

import java.util.HashMap;
import java.util.Map;

import app.discovery2.CommandQueue;
import device2.SsdpService;
import tv.belsario.utils.Async.AsyncHttp;
import tv.belsario.utils.Async.AsyncHttpResponseHandler;
import tv.belsario.utils.Async.Header;
import tv.belsario.utils.Command;
import tv.belsario.utils.ICommandCallback;
import tv.belsario.utils.Logger;
import tv.belsario.utils.BelsarioError;

public class DeviceCommands {
    public static final String TAG = "h";
    public String host;
    /**
     * A fixed request body posted by IrccTerminateAppsCommand; nothing in it is built from
     * parameters.
     */
    public final String soapEnvelope = "<?xml version=\"1.0\" encoding=\"utf-8\"?><s:Envelope xmlns:s=\"http://schemas.xmlsoap.org/soap/envelope/\" s:encodingStyle=\"http://schemas.xmlsoap.org/soap/encoding/\"><s:Body><u:X_SendIRCC xmlns:u=\"urn:schemas-sony-com:service:IRCC:1\"><IRCCCode>AAAAAQAAAAEAAABgAw==</IRCCCode></u:X_SendIRCC></s:Body></s:Envelope>";
    public final int pairingRetries = 3;
    public final int confirmRetries = 3;
    public final int accessRetries = 3;
    public final int systemRetries = 2;
    public final int ircRetries = 2;
    public final int appRetries = 2;
    public final int avRetries = 2;
    /**
     * Null until a pairing check or confirmation succeeds. Each success then overwrites it with
     * the cookie the command holds, even if that is null.
     */
    public String authCookie;
    public SsdpService device;

    public DeviceCommands(String host, SsdpService device) {
        this.host = host;
        this.device = device;
        this.authCookie = null;
    }

    public void checkPairing(ICommandCallback<Boolean> callback) {
        Logger.v(TAG, "In cmdCheckPairing ...");

        RegisterCommand command = new RegisterCommand();
        // Keeps the same command object so the callback can read the cookie the command obtained
        // while it ran.
        final RegisterCommand captured = command;
        command.setUri(host).setCookie(authCookie).setUrl(accessControlUrl()).setRetries(3).execute(new ICommandCallback<Boolean>() {
            @Override
            public void onSuccess(Boolean paired) {
                Logger.v(TAG, "Check pairing onSuccess() isPaired = " + paired);
                DeviceCommands.this.authCookie = ((RpcCommand) captured).authCookie;
                // A true result starts WOL setup. Its result is only logged and never reaches
                // callback.
                if (paired) {
                    enableWol();
                }
                callback.onSuccess(paired);
            }

            @Override
            public void onFailure(BelsarioError error) {
                Logger.v(TAG, "Check pairing onFailure()");
                callback.onFailure(error);
            }
        });
    }

    public void confirmPairing(String pin, ICommandCallback<Boolean> callback) {
        PairingRegisterCommand command = new PairingRegisterCommand(pin);
        final PairingRegisterCommand captured = command;
        command.setUri(host).setCookie(authCookie).setUrl(accessControlUrl()).setRetries(3).execute(new ICommandCallback<Boolean>() {
            @Override
            public void onSuccess(Boolean paired) {
                Logger.v(TAG, "Confirm pairing onSuccess() isPaired = " + paired);
                DeviceCommands.this.authCookie = ((RpcCommand) captured).authCookie;
                if (paired) {
                    enableWol();
                }
                callback.onSuccess(paired);
            }

            @Override
            public void onFailure(BelsarioError error) {
                callback.onFailure(error);
            }
        });
    }

    /**
     * Reports success at once, without any request.
     */
    public void alwaysSucceed(ICommandCallback<Boolean> callback) {
        callback.onSuccess(Boolean.TRUE);
    }

    public void getAvContent(ICommandCallback<Boolean> callback) {
        new GetPlayingContentCommand().setUri(host).setCookie(authCookie).setUrl(avContentUrl()).setRetries(2).execute(callback);
    }

    public void sendAppControl(Map<String, String> params, ICommandCallback<Boolean> callback) {
        new SetActiveAppCommand().setUri(host).setCookie(authCookie).setUrl(appControlUrl()).setRetries(2).execute(callback);
    }

    public void terminateApps(ICommandCallback<Boolean> callback) {
        // No host, cookie or URL is set here; the inner command reads authCookie and the IRCC URL
        // from this object itself.
        new IrccTerminateAppsCommand().setRetries(3).execute(callback);
    }

    /**
     * The mode command must succeed before the MAC address is fetched. A failure at either step is
     * only logged.
     */
    public final void enableWol() {
        runEnableWol(new ICommandCallback<Boolean>() {
            @Override
            public void onSuccess(Boolean object) {
                fetchMacAddress(new ICommandCallback<Boolean>() {
                    @Override
                    public void onSuccess(Boolean object) {
                        Logger.v(DeviceCommands.TAG, "Got mac address for wol =" + DeviceCommands.this.device.macAddress);
                    }

                    @Override
                    public void onFailure(BelsarioError error) {
                        Logger.v(DeviceCommands.TAG, "Failed to get mac address =" + DeviceCommands.this.device.macAddress);
                    }
                });
            }

            @Override
            public void onFailure(BelsarioError error) {
                Logger.v(DeviceCommands.TAG, "Failed to enable WOL =" + DeviceCommands.this.device.macAddress);
            }
        });
    }

    public final void runEnableWol(ICommandCallback<Boolean> callback) {
        Logger.v(TAG, "Enabling WOL ...");
        new SetWolModeCommand().setUri(host).setCookie(authCookie).setUrl(systemUrl()).setRetries(2).execute(callback);
    }

    public final void fetchMacAddress(ICommandCallback<Boolean> callback) {
        Logger.v(TAG, "Getting MAC address for WOL ...");
        GetSystemInfoCommand command = new GetSystemInfoCommand();
        final GetSystemInfoCommand captured = command;
        command.setUri(host).setCookie(authCookie).setUrl(systemUrl()).setRetries(2).execute(new ICommandCallback<Boolean>() {
            @Override
            public void onSuccess(Boolean object) {
                String macaddress = captured.getMacAddress();
                // A null address, or one equal to the stored address ignoring case, leaves the
                // service untouched and skips the store request. The callback succeeds either way.
                if (macaddress != null && !macaddress.equalsIgnoreCase(DeviceCommands.this.device.macAddress)) {
                    Logger.v(DeviceCommands.TAG, "Updating and saving to storage MAC address for WOL=" + macaddress);
                    DeviceCommands.this.device.macAddress = macaddress;
                    CommandQueue.sendStoreServices();
                }

                callback.onSuccess(Boolean.TRUE);
            }

            @Override
            public void onFailure(BelsarioError error) {
                callback.onFailure(error);
            }
        });
    }

    /**
     * Each endpoint appends a fixed path to the service's controlURL.
     */
    public final String accessControlUrl() {
        return device.controlURL + "/accessControl";
    }

    public final String systemUrl() {
        return device.controlURL + "/system";
    }

    public final String appControlUrl() {
        return device.controlURL + "/appControl";
    }

    public final String ircUrl() {
        return device.controlURL + "/IRCC";
    }

    public final String avContentUrl() {
        return device.controlURL + "/avContent";
    }

    /**
     * Built fresh on each call. The cookie entry holds authCookie as it is, and
     * IrccTerminateAppsCommand checks it for null before calling this.
     */
    public final HashMap<String, String> headers() {
        HashMap<String, String> headers = new HashMap();
        headers.put("cookie", this.authCookie);
        headers.put("SOAPACTION", "urn:schemas-sony-com:service:IRCC:1#X_SendIRCC");
        return headers;
    }

    public class IrccTerminateAppsCommand extends Command<Boolean> {
        public IrccTerminateAppsCommand() {
        }

        @Override
        public void action(final ICommandCallback<Boolean> commandCallback) {
            Logger.d(LOG_TAG, "In cmdTerminateAppsWithIRCC");
            // With no cookie yet, meaning no pairing has succeeded, the command fails at once
            // without sending anything.
            if (DeviceCommands.this.authCookie == null) {
                commandCallback.onFailure(BelsarioError.newError("COMMAND_FAILED", "Null auth cookie"));
            } else {
                Logger.v(LOG_TAG, "Cookie=<redacted>");
                HashMap<String, String> headers = DeviceCommands.this.headers();
                AsyncHttp.getInstance().postXML(DeviceCommands.this.ircUrl(), headers, DeviceCommands.this.soapEnvelope, new AsyncHttpResponseHandler() {
                    public void onSuccess(int statusCode, Header[] headers, byte[] bytes) {
                        String msg = null;
                        if (bytes != null) {
                            msg = new String(bytes);
                        }

                        Logger.v(IrccTerminateAppsCommand.this.LOG_TAG, "status code = " + statusCode);
                        if (headers != null) {
                            Header[] headerArray = headers;
                            int headerCount = headers.length;

                            for (int index = 0; index < headerCount; ++index) {
                                Header header = headerArray[index];
                                Logger.v(IrccTerminateAppsCommand.this.LOG_TAG, "header name=" + header.getName() + " value=" + header.getValue());
                            }
                        }

                        if (bytes != null) {
                            Logger.v(IrccTerminateAppsCommand.this.LOG_TAG, "bytes = " + msg);
                        }

                        // Only status 200 counts as success; any other status that reaches
                        // onSuccess becomes a GENERIC_ERROR.
                        if (statusCode == 200) {
                            commandCallback.onSuccess(Boolean.TRUE);
                        } else {
                            commandCallback.onFailure(BelsarioError.newError("GENERIC_ERROR", "Unkown error"));
                        }

                    }

                    public void onFailure(int statusCode, Header[] headers, byte[] bytes, Throwable throwable) {
                        Logger.v(IrccTerminateAppsCommand.this.LOG_TAG, "status code = " + statusCode);
                        if (headers != null) {
                            Header[] headerArray = headers;
                            int headerCount = headers.length;

                            for (int index = 0; index < headerCount; ++index) {
                                Header header = headerArray[index];
                                Logger.v(IrccTerminateAppsCommand.this.LOG_TAG, "header name=" + header.getName() + " value=" + header.getValue());
                            }
                        }

                        if (bytes != null) {
                            String msg = new String(bytes);
                            Logger.v(IrccTerminateAppsCommand.this.LOG_TAG, "bytes = " + msg);
                        }

                        // Uses the throwable's message if there is one, otherwise a fixed text.
                        commandCallback.onFailure(BelsarioError.newError("GENERIC_ERROR", throwable != null ? throwable.getLocalizedMessage() : "Unknown POST error"));
                    }
                });
            }

        }
    }
}
