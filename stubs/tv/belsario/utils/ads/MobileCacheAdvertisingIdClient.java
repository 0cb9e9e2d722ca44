// Stands in for the SDK's advertising-id client, which reads the phone's advertising id from the
// system's advertising-id service. That service can't be had here, so this client
// finds no id (there is none to cache); like the real client it looks again each time the app
// comes to the foreground.
package tv.belsario.utils.ads;

import tv.belsario.utils.Logger;
import tv.belsario.utils.appstatemonitor.AppStateListener;
import tv.belsario.utils.appstatemonitor.AppStateMonitor;

public class MobileCacheAdvertisingIdClient implements AppStateListener {

    private static final MobileCacheAdvertisingIdClient instance = new MobileCacheAdvertisingIdClient();

    public static MobileCacheAdvertisingIdClient getInstance() {
        return instance;
    }

    public void fetchAndCacheAdId() {
        Logger.v("AdIdClient", "No advertising-id service: no advertising id");
    }

    public void listenForAppStateChanges() {
        AppStateMonitor.getInstance().addListener(this);
    }

    @Override
    public void onForeground() {
        fetchAndCacheAdId();
    }

    @Override
    public void onBackground() {
    }
}
