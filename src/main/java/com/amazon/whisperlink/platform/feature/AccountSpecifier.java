package com.amazon.whisperlink.platform.feature;

import com.amazon.whisperlink.platform.PlatformFeature;

/**
 * Lets the application name the account and the device name the local device goes by.
 */
public interface AccountSpecifier extends PlatformFeature {
    /**
     * In AccountHandler, an empty account clears the hint, and a null deviceName keeps the current
     * name.
     */
    class AccountFields {
        public String account;
        public String deviceName;
    }

    void setAccountFields(AccountFields fields);
}
