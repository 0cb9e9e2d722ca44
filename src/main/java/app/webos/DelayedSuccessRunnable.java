/*
 * Deferred last step of the app store launch: when run after the wait, it reports the stored
 * polling result to the callback given to launchAppStore.
 */
package app.webos;

import tv.belsario.utils.Logger;

public class DelayedSuccessRunnable implements Runnable {

    public final DelayedSuccessCallback owner;

    public final Boolean aParam;

    public DelayedSuccessRunnable(DelayedSuccessCallback owner, Boolean aParam) {
        this.owner = owner;
        this.aParam = aParam;
    }

    @Override
    public void run() {
        Logger.v(WebOsAppControl.LOG_TAG, "Calling launch app store success");
        owner.appStoreCallback.callback.onSuccess(aParam);
    }

}
