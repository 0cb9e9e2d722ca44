/*
 * Drives one application on a remote device. It builds REST and WebSocket URLs from the device's
 * service URL, queries app state over HTTP GET, opens the app store with a retried PUT, and queues
 * launch requests on a WebSocket control channel. queryAppState is the shared step behind
 * checkInstalled, isAppRunning and isWebAppRunning: it turns each reply into a PluginStatus, which
 * those callers fold into a boolean. As an InstallChecker, the controller is handed to an
 * AppInstallPoller, which checkAppStore starts.
 */
package app.launch;

import java.net.URI;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

import app.install.AppInstallPoller;
import app.install.InstallChecker;
import app.request.LaunchAppRequest;
import app.request.LaunchWebAppRequest;
import app.status.PluginStatus;
import app.websocket.WsCommandQueue;

import device2.SamsungMsfDevice;

import tv.belsario.utils.Async.AsyncHttp;
import tv.belsario.utils.Async.AsyncHttpResponseHandler;
import tv.belsario.utils.Async.Header;
import tv.belsario.utils.Command;
import tv.belsario.utils.ICommandCallback;
import tv.belsario.utils.Logger;
import tv.belsario.utils.BelsarioError;

public class MsfAppController implements InstallChecker {

	public static final String TAG = "a";
	
	public SamsungMsfDevice settings; // device app is on
	public String appId;
	
	/**
	 * Built once at construction, so later changes to settings.serviceUrl do not affect it.
	 */
	public WsCommandQueue controlChannel;
	/**
	 * Receives this controller as its InstallChecker.
	 */
	public AppInstallPoller stateHelper;
	
	public MsfAppController(String appId, SamsungMsfDevice settings) {
		this.appId = appId;
		this.settings = settings;
		// Must follow the settings assignment, because getControlUri reads
		// this.settings.serviceUrl.
		this.controlChannel = new WsCommandQueue(getControlUri());
		this.stateHelper = new AppInstallPoller(this);
	}
	
    // Launch app store
	
    public void launchAppStore(final ICommandCallback<Boolean> callback) {
    	String appStoreUrl = getAppUrl(appId);
		Logger.v(TAG, "In cmdLaunchAppStore. URL = " + appStoreUrl );
		Command<Boolean> cmd = new LaunchAppStoreCommand(appStoreUrl);
		// Sets 3 retries on the command, then runs it with the caller's callback.
		cmd.setRetries(3).execute(callback);
    }
    
    public void checkAppStore(final ICommandCallback<Boolean> callback) {
    	// Delegates to the poller created in the constructor.
    	stateHelper.startPolling(callback);
    }
    
    @Override
    public void checkInstalled(final ICommandCallback<Boolean> callback) {
		queryAppState(getAppUrl(appId), new ICommandCallback<PluginStatus>() {
			
			@Override
			public void onSuccess(PluginStatus data) {
				// Only NOT_AVAILABLE (a 404, or JSON without a running key) means not installed.
				// STOPPED and RUNNING both count as installed.
				if (PluginStatus.NOT_AVAILABLE == data) {
					callback.onSuccess(false);
				} else {
					callback.onSuccess(true);
				}
			}
			
			@Override
			public void onFailure(BelsarioError error) {
				callback.onFailure(error);
			}
		});
    }
    
    @Override
    public String getAppId() {
    	return appId;
    }
    
    public void launchApp(HashMap<String,String> messageMap, ICommandCallback<Boolean> callback) {
		Logger.v(TAG, "Invoking CommandLaunchApp ...");
		
		// The request is queued on the control channel rather than sent here, and the callback
		// travels with the request.
		LaunchAppRequest req = new LaunchAppRequest(appId, messageMap, callback);
	   	controlChannel.enqueue(req);
    }
    
    public void launchWebApp(final HashMap<String,String> messageMap, final ICommandCallback<Boolean> callback) {
    	Logger.v(TAG, "Invoking CommandLaunchWebApp ...");

		LaunchWebAppRequest req = new LaunchWebAppRequest(appId, messageMap, callback);
	   	controlChannel.enqueue(req);
	}
    
    // Web application and their state
  
    public void isWebAppRunning(final ICommandCallback<Boolean> callback) {
		queryAppState(getWebAppUrl(), new ICommandCallback<PluginStatus>() {
			
			@Override
			public void onSuccess(PluginStatus data) {
				// Only RUNNING maps to true, and queryAppState returns it only when running and
				// visible are both true.
				if (PluginStatus.RUNNING == data) {
					callback.onSuccess(true);
				} else {
					callback.onSuccess(false);
				}
			}
			
			@Override
			public void onFailure(BelsarioError error) {
				callback.onFailure(error);
			}
		});
    }
    
    public void isAppRunning(final ICommandCallback<Boolean> callback) {
		queryAppState(getAppUrl(appId), new ICommandCallback<PluginStatus>() {
			
			@Override
			public void onSuccess(PluginStatus data) {
				if (PluginStatus.RUNNING == data) {
					callback.onSuccess(true);
				} else {
					callback.onSuccess(false);
				}
			}
			
			@Override
			public void onFailure(BelsarioError error) {
				callback.onFailure(error);
			}
		});
    }
    
    // Queries the app state; a 404 means the app is not available
    public final void queryAppState(final String url, final ICommandCallback<PluginStatus> statusCallback) {
    	// A GET reply resolves as follows: JSON with running gives RUNNING or STOPPED; JSON
    	// without it gives NOT_AVAILABLE; an unparseable body gives a failure; a 404 gives
    	// NOT_AVAILABLE; any other HTTP failure gives a failure.
    	final AsyncHttp client = AsyncHttp.getInstance();
    	client.get(url, new AsyncHttpResponseHandler() {
    	     @Override
             public void onSuccess(int statusCode, Header[] headers, byte[] response) {
    	         // Decodes the body using the platform default charset.
    	         String resp = new String(response);
    	         Logger.v(TAG, "Got response for GET on URL =" + url + " resp=" + resp);
    	         try {
					JSONObject json = new JSONObject(resp);
					if (json.has("running")) {
				        Logger.v(TAG, "Found key=running in response");
				        boolean isRunning = json.optBoolean("running");
						// optBoolean reads a missing key as false, so an app that is running but
						// not visible is reported as STOPPED.
						boolean isVisible = json.optBoolean("visible");
			         	if (isRunning && isVisible) {
			        	   	Logger.v(TAG, "Found running=true in response");
			           	    statusCallback.onSuccess(PluginStatus.RUNNING);	
			            } else {
			           	    Logger.v(TAG, "Found running=false in response");
			           		statusCallback.onSuccess(PluginStatus.STOPPED);
			            }
	    	        } else {
	    	        	Logger.e(TAG, "Got unexpected app state response from mVideoURL=" + url + 
	    	        			" json= " + json.toString());
	    	            statusCallback.onSuccess(PluginStatus.NOT_AVAILABLE);
	    	        }
    	         } catch(Exception jsonEx) {
    	        	 // Any exception raised inside the try, including one thrown from
    	        	 // statusCallback.onSuccess, is reported as a parse failure.
    	        	 Logger.v(TAG, "Got JSON error in parsing response=" + resp);
	    	         statusCallback.onFailure(BelsarioError.newError("GENERIC_ERROR", "Error parsing MSF app state JSON response"));	
    	         }
             }

             @Override
             public void onFailure(int statusCode, Header[] headers, byte[] response, Throwable error) {
            	 Logger.v(TAG, "Got onFailure from async http");
				 if (statusCode == 404) {
					 Logger.v(TAG, "Returning app not available");
					 statusCallback.onSuccess(PluginStatus.NOT_AVAILABLE);
				 } else {
					 // Uses the throwable's message when there is one, otherwise a fixed text.
					 statusCallback.onFailure(BelsarioError.newError("GENERIC_ERROR", 
							 error != null ? error.getLocalizedMessage() : "Unknown MSF error getting app install state"));
				 }
             }
        });
    }
    
    public final String getBaseUrl() {
    	String baseUrl = this.settings.serviceUrl;
    	// Ensures a trailing slash so that paths can be appended directly. A URL that already ends
    	// in a slash is returned as is.
    	return baseUrl.endsWith("/") ? baseUrl : baseUrl + "/";
    }
    
    public final String getWebSocketUrl() {
    	String wsUrl = this.settings.serviceUrl.replaceFirst("http://", "ws://");
    	return wsUrl.endsWith("/") ? wsUrl : wsUrl + "/";
    }
    
    public final URI getControlUri() {
    	return URI.create(getWebSocketUrl() + "channels/tv.belsario.control");
    }

    
	public final String getWebAppUrl() {
		return getBaseUrl() + "webapplication/";
	}
	
	public final String getAppUrl(String appId) {
		// appId is inserted unchanged. The same URL serves state queries (GET in checkInstalled
		// and isAppRunning) and the app store launch (PUT).
		return getBaseUrl() + "applications/" + appId + "/";
	}
	
	/**
	 * Command that sends a PUT to the given URL and reports whether the app store launched. The
	 * reply may be JSON or plain text.
	 */
	public class LaunchAppStoreCommand extends Command<Boolean> {
		
		public String requestUrl;
		
		public LaunchAppStoreCommand(String requestUrl) {
			this.requestUrl = requestUrl;
		}
		
		@Override
		public void action(final ICommandCallback<Boolean> resultCallback) {
			AsyncHttp.getInstance().put(this.requestUrl, new AsyncHttpResponseHandler() {
                @Override
                public void onSuccess(int statusCode, Header[] headers, byte[] response) {
                    String resp = new String(response);
                	Logger.v(LOG_TAG, "Got response for PUT on URL = " + requestUrl + " response = " + resp);
                	JSONObject json = null;
                    try {
                    	json = new JSONObject(resp);
                    } catch(JSONException jsonX) {
                    	Logger.v(LOG_TAG, "Unable to coerce response to JSONObject");
                    }
                    try {
                        // A body that is not JSON counts as launched if its lower-cased text
                        // contains true anywhere. For example, a body of TRUE gives true.
                        if (json == null) {
                        	boolean isLaunched = resp.toLowerCase().contains("true");
                        	Logger.v(LOG_TAG, "App Store launched: " + isLaunched);
                        	resultCallback.onSuccess(isLaunched);                	
                        } else if (json.has("ok")) {
            	        	Logger.v(LOG_TAG, "Found key=ok in response");
            	        	String okStr = json.getString("ok");
            	        	if (okStr.equalsIgnoreCase("true")) {
            	        		Logger.v(LOG_TAG, "App Store launched: ok=true in response");
			        		    resultCallback.onSuccess(true);	
	        	        	} else {
		        	        	Logger.v(LOG_TAG, "App Store launched: ok=false in response");
		        	        	resultCallback.onSuccess(false);
	        	        	}
        	            } else {
    		        		resultCallback.onSuccess(false);
        	            }
		        	} catch(Exception jsonEx) {
		        		Logger.v(LOG_TAG, "Got JSON error in parsing response=" + resp);
 	    	            resultCallback.onFailure(BelsarioError.newError("GENERIC_ERROR", "Error parsing MSF launch app store JSON response"));	
      				}
                }
                @Override
                public void onFailure(int statusCode, Header[] headers, byte[] response, Throwable error) {
                	Logger.v(LOG_TAG, "Got failure on LaunchAppStore command");
                	// Every HTTP failure becomes a generic error, whatever its status code.
                	resultCallback.onFailure(BelsarioError.newError("GENERIC_ERROR",
                			 error != null ? error.getLocalizedMessage() : "Unknown MSF error launching app store"));
                }
            });
		}
	}
}
