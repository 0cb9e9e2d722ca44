/*
 * Builds a string map of launch parameters for one AppLaunchCallback, starting with an "appid"
 * entry from the config manager of that callback's controller.
 */
package app.appcontrol;

import java.util.HashMap;

// Launch parameters holding the configured app id
public class AppIdParams extends HashMap<String, String> {
    public final AppLaunchCallback launchCallback;

    public AppIdParams(AppLaunchCallback launchCallback) {
        super();
        this.launchCallback = launchCallback;
        put("appid", XboxOneController.getConfigManager(launchCallback.controller).getAppID());
    }
}
