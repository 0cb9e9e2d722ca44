/*
 * Runs the consumer thread for CommandQueue. The one live instance, kept in the static current,
 * loops taking commands and hands each to DeviceCache to initialize, reset, store, push devices or
 * apply a service update. Service updates first pass a per-service timestamp check, so a delayed
 * request cannot overwrite a newer one. restart swaps in a fresh thread by flagging and
 * interrupting the old one.
 */
package app.discovery2;

import java.util.HashMap;
import java.util.Map;

import tv.belsario.utils.Logger;

public class CommandWorker extends Thread {
    public static final String TAG = "d";
    public static CommandWorker current;
    public static boolean stopRequested = false;

    public final Map<String, Long> lastRequestTimes = new HashMap<>();

    /**
     * Per-instance stop flag. restart resets the static stopRequested for the new thread, so the
     * old thread relies on this flag to leave its loop.
     */
    private volatile boolean stopped = false;


    /**
     * Stops the current worker thread, if any, and starts a new one.
     */
    public static void restart() {
        if (current != null) {
            current.requestStop();
            // Wakes the old thread if it is blocked in CommandQueue.take, which then returns null
            // and lets its loop re-check the stop flags.
            current.interrupt();
            current = null;
        }

        stopRequested = false;
        current = new CommandWorker();
        current.start();
    }

    public static boolean isRunning() {
        return current != null && current.getState() != State.TERMINATED;
    }

    @Override
    public void run() {
        CommandQueue.Command2 command;
        DeviceCache cache = DeviceCache.getInstance();

        while (!stopRequested && !stopped) {
            command = CommandQueue.take();

            if (command != null) {
                switch (command.type) {
                    case UPDATE_SERVICE:
                        if (isUpdateFresh(command)) {
                            cache.updateService(command.service, false);
                        }
                        break;
                    case PUSH_EARLY_DETECTED_DEVICES:
                        cache.pushDevicesToAllowed();
                        break;
                    case INIT:
                        // Timestamps recorded before INIT or UNINIT are forgotten, so the first
                        // update for any service after either command is always applied.
                        lastRequestTimes.clear();
                        cache.initialize();
                        break;
                    case UNINIT:
                        lastRequestTimes.clear();
                        cache.reset();
                        break;
                    case STORE_SERVICES:
                        cache.storeServices();
                        break;
                    default:
                        Logger.w(TAG, "Shouldn't be here! " + command.type.name());
                }
            }
        }
    }

    public void requestStop() {
        stopped = true;
        stopRequested = true;
    }

    /**
     * Keyed by service.serviceUuid; a command counts as stale only when it is strictly older than
     * the last accepted one. Example: with 1000 last accepted, a command at 900 is skipped, while
     * one at 1000 or 1200 is applied and becomes the new mark.
     */
    public final boolean isUpdateFresh(CommandQueue.Command2 command) {
        // Check if is update is triggered by the same component under same uuid
        Long lastRequestTime = lastRequestTimes.get(command.service.serviceUuid);

        // throw out older requests. This could be stale command that was overridden
        if (lastRequestTime != null && lastRequestTime > command.timestamp) {
            Logger.w(TAG, "Skipping delayed update request. Request was overridden by later update.");
            return false;
        }

        // remember the latest request time
        lastRequestTimes.put(command.service.serviceUuid, command.timestamp);

        return true;
    }
}
