/*
 * An install capability flag and an async check of whether the app is installed, both implemented
 * by BaseDeviceController.
 */
package device;

import tv.belsario.utils.ICommandCallback;

public interface AppInstallChecker {
    boolean isAppInstallable();

    void checkAppInstalled(ICommandCallback<Boolean> callback);
}
