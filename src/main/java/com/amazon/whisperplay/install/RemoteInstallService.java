package com.amazon.whisperplay.install;

import java.util.concurrent.Future;

/**
 * The install service of a remote device. Calls run in the background; their results come as
 * futures that can also notify a listener when they complete.
 */
public interface RemoteInstallService {
    /**
     * @return the remote device's friendly name, which may not be unique
     */
    String getName();

    /**
     * @return an identifier that stays the same for the device and tells it apart from others
     */
    String getUniqueIdentifier();

    /**
     * @return the version of the installed package, or "PACKAGE_NOT_INSTALLED"
     */
    AsyncFuture<String> getInstalledPackageVersion(String packageName);

    /**
     * Installs the application with the given ASIN on the remote device.
     */
    AsyncFuture<Void> installByASIN(String asin);

    interface FutureListener<T> {
        /**
         * Called once the future is done: its get() then returns at once.
         */
        void futureIsNow(Future<T> future);
    }

    /**
     * A Future that can also push its completion to a listener instead of blocking in get().
     */
    interface AsyncFuture<T> extends Future<T> {
        /**
         * Calls the listener when the future is done, or at once if it already is.
         */
        void getAsync(FutureListener<T> listener);
    }
}
