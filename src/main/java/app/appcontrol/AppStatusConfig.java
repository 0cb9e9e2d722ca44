/*
 * Holds the delays and canned answers a simulated device uses: each long is a wait in milliseconds
 * and each boolean is a result to report. SimulatedChannel reads them through the getters and
 * usually pairs one delay with one boolean, for example syncIntervalMs with appPresent in
 * checkAppInstalled, so a field's name does not always match the call it drives.
 * AppStatusConfigBuilder writes straight into a single instance it creates up front, and build
 * returns that same instance. The fields are public, so callers can also change a config in place
 * while it is in use.
 */
package app.appcontrol;

public class AppStatusConfig {
    /**
     * SimulatedChannel waits this long before checkPairing answers, so with the default 500 the
     * answer comes half a second after the call.
     */
    public long pollDelayMs                = 500;
    /**
     * SimulatedChannel reports this value as the result of checkPairing.
     */
    public boolean autoRetry               = true;
    /**
     * SimulatedChannel waits this long before confirmPairing answers with its pin check.
     */
    public long launchTimeoutMs            = 1000;
    public boolean syncEnabled             = true;
    /**
     * checkAppInstalled and checkInstalled both wait this long, on the success path and on the
     * failure path.
     */
    public long syncIntervalMs             = 500;
    /**
     * checkAppInstalled reports this value when failing is false.
     */
    public boolean appPresent              = true;
    /**
     * checkInstalled reports this value.
     */
    public boolean launchable              = true;
    /**
     * launchAppStore waits this long, then answers with running.
     */
    public long statusPollMs               = 1000;
    public boolean running                 = true;
    /**
     * When true, isLaunchSupported answers with healthy instead of asking the base class; the
     * default is false, so the base class decides.
     */
    public boolean foreground              = false;
    public boolean healthy                 = true;
    /**
     * isAppStoreLaunchable returns this value directly, with no delay.
     */
    public boolean connected               = true;
    /**
     * confirmAppInstall waits this long, then answers with ready.
     */
    public long connectDelayMs             = 500;
    public boolean ready                   = true;
    /**
     * With the defaults, pollAppInstalled answers after 7 s.
     */
    public long launchDelayMs              = 7000;
    public boolean visible                 = true;
    /**
     * launchAndConnect waits this long twice: once before it reports progress, and again in
     * notifyConnected before it reports success. With the default of 5000, success therefore comes
     * about 10 s after the call.
     */
    public long stopDelayMs                = 5000;
    public boolean enabled                 = true;
    /**
     * When true, checkAppInstalled reports a GENERIC_ERROR after syncIntervalMs instead of
     * reporting appPresent.
     */
    public boolean failing                 = false;

    public long getPollDelayMs() {
        return pollDelayMs;
    }

    public void setAutoRetry(boolean autoRetry) {
        this.autoRetry = autoRetry;
    }

    public boolean isAutoRetry() {
        return autoRetry;
    }

    public long getLaunchTimeoutMs() {
        return launchTimeoutMs;
    }

    public boolean isSyncEnabled() {
        return syncEnabled;
    }

    public long getSyncIntervalMs() {
        return syncIntervalMs;
    }

    public boolean isFailing() {
        return failing;
    }

    public boolean isAppPresent() {
        return appPresent;
    }

    public boolean isLaunchable() {
        return launchable;
    }

    public boolean isForeground() {
        return foreground;
    }

    public boolean isHealthy() {
        return healthy;
    }

    public long getStatusPollMs() {
        return statusPollMs;
    }

    public boolean isRunning() {
        return running;
    }

    public boolean isConnected() {
        return connected;
    }

    public long getConnectDelayMs() {
        return connectDelayMs;
    }

    public boolean isReady() {
        return ready;
    }

    public long getLaunchDelayMs() {
        return launchDelayMs;
    }

    public boolean isVisible() {
        return visible;
    }

    public long getStopDelayMs() {
        return stopDelayMs;
    }

    public boolean isEnabled() {
        return enabled;
    }
    /**
     * Each builder owns one config object from the moment it is created, and build hands out that
     * same object. Setter calls made after build therefore change a config that was already
     * returned.
     */
    public static class AppStatusConfigBuilder {
        public final AppStatusConfig config = new AppStatusConfig();

        public AppStatusConfigBuilder setPollDelayMs(long pollDelayMs) {
            config.pollDelayMs = pollDelayMs;
            return this;
        }

        public AppStatusConfigBuilder setAutoRetry(boolean autoRetry) {
            config.autoRetry = autoRetry;
            return this;
        }

        public AppStatusConfigBuilder setLaunchTimeoutMs(long launchTimeoutMs) {
            config.launchTimeoutMs = launchTimeoutMs;
            return this;
        }

        public AppStatusConfigBuilder setSyncEnabled(boolean syncEnabled) {
            config.syncEnabled = syncEnabled;
            return this;
        }

        public AppStatusConfigBuilder setSyncIntervalMs(long syncIntervalMs) {
            config.syncIntervalMs = syncIntervalMs;
            return this;
        }

        public AppStatusConfigBuilder setFailing(boolean failing) {
            config.failing = failing;
            return this;
        }

        public AppStatusConfigBuilder setAppPresent(boolean appPresent) {
            config.appPresent = appPresent;
            return this;
        }

        public AppStatusConfigBuilder setLaunchable(boolean launchable) {
            config.launchable = launchable;
            return this;
        }

        public AppStatusConfigBuilder setForeground(boolean foreground) {
            config.foreground = foreground;
            return this;
        }

        public AppStatusConfigBuilder setHealthy(boolean healthy) {
            config.healthy = healthy;
            return this;
        }

        public AppStatusConfigBuilder setStatusPollMs(long statusPollMs) {
            config.statusPollMs = statusPollMs;
            return this;
        }

        public AppStatusConfigBuilder setRunning(boolean running) {
            config.running = running;
            return this;
        }

        public AppStatusConfigBuilder setConnected(boolean connected) {
            config.connected = connected;
            return this;
        }

        public AppStatusConfigBuilder setConnectDelayMs(long connectDelayMs) {
            config.connectDelayMs = connectDelayMs;
            return this;
        }

        public AppStatusConfigBuilder setReady(boolean ready) {
            config.ready = ready;
            return this;
        }

        public AppStatusConfigBuilder setLaunchDelayMs(long launchDelayMs) {
            config.launchDelayMs = launchDelayMs;
            return this;
        }

        public AppStatusConfigBuilder setVisible(boolean visible) {
            config.visible = visible;
            return this;
        }

        public AppStatusConfigBuilder setStopDelayMs(long stopDelayMs) {
            config.stopDelayMs = stopDelayMs;
            return this;
        }

        public AppStatusConfigBuilder setEnabled(boolean enabled) {
            config.enabled = enabled;
            return this;
        }

        public AppStatusConfig build() {
            return config;
        }
    }
}
