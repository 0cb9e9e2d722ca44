/*
 * Turns on a device on a background task. It repeatedly sends an infrared power command, falling
 * back to a WakeOnLanSender wake, until the device reports it is on, a timeout passes or the
 * attempt is cancelled. Results reach the callback from that background task.
 */
package app.poweron;

import android.content.Context;

import java.util.concurrent.Future;

import app.device.DeviceInstance;

import infrared.IrTransmitter;
import wakeonlan.WakeOnLanSender;

import tv.belsario.utils.Async.AsyncManager;
import tv.belsario.utils.ICommandCallback;
import tv.belsario.utils.Logger;
import tv.belsario.utils.BelsarioError;

public class PowerOnManager {
    public static final String TAG = "a";

    public Future _powerOnTask;
    /**
     * Cleared by cancelPowerOn to end the retry loop; powerOn sets it back to true.
     */
    public boolean _powerOnActive = true;
    public IrTransmitter _deviceChecker;
    public WakeOnLanSender _appChecker;

    public PowerOnManager(Context applicationContext) {
        _deviceChecker = new IrTransmitter(applicationContext);
        _appChecker = new WakeOnLanSender();
    }

    /**
     * True when the IR transmitter supports the device type or the WakeOnLanSender reports it can
     * power this device.
     */
    public boolean canPowerOn(DeviceInstance deviceInstance) {

        boolean can = _deviceChecker.isSupported(deviceInstance.getDeviceType()) ||
                        _appChecker.canPowerOn(deviceInstance);

        Logger.v(TAG, "canPowerOn for device with type=" + deviceInstance.friendlyName + " =" + can);

        return can;
    }

    public void powerOn(final DeviceInstance device, final int timeoutMillisecs, final ICommandCallback<Boolean> callback) {

        final long startTime = System.currentTimeMillis();
        _powerOnActive = true;

        _powerOnTask = AsyncManager.runInBackground(new Runnable() {

            public void run() {

                // Checked before each attempt, so a device that is already on skips sending and
                // reports success at once.
                while (true && !device.isOn() && _powerOnActive) {

                    if (doPowerOn(device)) {

                        // The timeout is checked only after a successful send. Example: with 3000
                        // ms and a device that never turns on, sends happen about once a second,
                        // and the first send made more than 3000 ms after start ends with
                        // EXCEEDED_TIMEOUT.
                        if (System.currentTimeMillis() - startTime > timeoutMillisecs) {
                            Logger.v(TAG, "onFailure");
                            callback.onFailure(BelsarioError.newError("EXCEEDED_TIMEOUT", "Power on check timed out"));
                            return;
                        }

                    } else {
                        callback.onFailure(BelsarioError.newError("GENERIC_ERROR", "DoPowerOn Failed"));
                        return;
                    }

                    try {
                        // cancelPowerOn calls Future.cancel(true), which may interrupt this sleep
                        // and land in the catch below with GENERIC_ERROR.
                        Thread.sleep(1000);
                    } catch (Exception e) {
                        callback.onFailure(BelsarioError.newError("GENERIC_ERROR", e.getLocalizedMessage()));
                        return;
                    }
                }
                // Reached when the device reports on or when _powerOnActive was cleared between
                // attempts.
                Logger.v(TAG, "onSuccess");
                callback.onSuccess(true);
            }
        });

    }

    public void cancelPowerOn() {
        Logger.v(TAG, "cmdCancelPowerOn");
        _powerOnActive = false;
        if (_powerOnTask != null) {
            _powerOnTask.cancel(true);
        }
    }

    public final boolean doPowerOn(DeviceInstance device) {

        Logger.v(TAG, "Calling doPowerOn ...");

        // The || short-circuits, so wake is tried only when the IR transmit returns false.
        return _deviceChecker.transmitOn(device.getDeviceType()) || _appChecker.wake(device) ;

    }

}
