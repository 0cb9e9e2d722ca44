package com.amazon.whisperlink.platform.feature;

import android.content.Context;

import com.amazon.whisperlink.core.platform.AuthenticationFeatures;
import com.amazon.whisperlink.platform.PlatformManager;
import com.amazon.whisperlink.service.Device;
import com.amazon.whisperlink.util.StringUtil;
import com.amazon.whisperlink.util.WhisperLinkUtil;

/**
 * The account of the local device. The account the application names becomes the device's account
 * hint (its hash), and the device name its friendly name; a new account is told to the platform's
 * listeners. Authentication records are not kept on this platform.
 */
public class AccountHandler implements AuthenticationFeatures, AccountSpecifier, TCommInitializer {
    private final Device localDevice;
    private final AuthDataStorageProvider storage = new AuthDataStorageProvider() {
        // volatile so that isStarted sees a start or stop done on another thread. The flag is all
        // this storage keeps.
        private volatile boolean started;

        @Override
        public void start() {
            started = true;
        }

        @Override
        public void stop() {
            started = false;
        }

        @Override
        public boolean isStarted() {
            return started;
        }
    };

    public AccountHandler(Context context, Device localDevice) {
        this.localDevice = localDevice;
    }

    @Override
    public AuthDataStorageProvider getAuthDataStorageProvider() {
        return storage;
    }

    @Override
    public void setAccountFields(AccountFields fields) {
        boolean accountChanged;
        synchronized (localDevice) {
            // A null or empty account clears the hint.
            String hint = StringUtil.isEmpty(fields.account) ? null : WhisperLinkUtil.hash(fields.account);
            // The check and the write happen under the device's lock, so concurrent calls cannot
            // interleave between them.
            accountChanged = !StringUtil.sameString(hint, localDevice.getAccountHint());
            localDevice.setAccountHint(hint);
            // A null device name keeps the current friendly name. An empty one replaces it.
            if (fields.deviceName != null) {
                localDevice.setFriendlyName(fields.deviceName);
            }
        }
        PlatformManager platform = PlatformManager.getPlatformManager();
        // Listeners are told after the lock is released. With no platform manager yet, the change
        // is not announced.
        if (accountChanged && platform != null) {
            platform.accountChanged();
        }
    }
}
