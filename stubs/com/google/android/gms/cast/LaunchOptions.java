/*
 * Stands in for Google Play services' LaunchOptions (not served here). The stand-in device runs
 * every receiver application alike, so the flag only travels with the launch.
 */
package com.google.android.gms.cast;

public final class LaunchOptions {
    private final boolean androidReceiverCompatible;

    LaunchOptions(boolean androidReceiverCompatible) {
        this.androidReceiverCompatible = androidReceiverCompatible;
    }

    @Override
    public String toString() {
        return "LaunchOptions{androidReceiverCompatible=" + androidReceiverCompatible + "}";
    }

    public static final class Builder {
        private boolean androidReceiverCompatible;

        public Builder setAndroidReceiverCompatible(boolean androidReceiverCompatible) {
            this.androidReceiverCompatible = androidReceiverCompatible;
            return this;
        }

        public LaunchOptions build() {
            return new LaunchOptions(androidReceiverCompatible);
        }
    }
}
