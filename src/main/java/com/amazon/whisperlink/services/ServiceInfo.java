/*
 * Read-only view over a service Description that answers four questions by decoding its fields:
 * the service id, whether the access level includes LOCAL, whether the security setting requires
 * an encrypted connection, and whether the flags ask for symmetric discovery.
 */
package com.amazon.whisperlink.services;

import com.amazon.whisperlink.service.AccessLevel;
import com.amazon.whisperlink.service.Description;
import com.amazon.whisperlink.service.Flags;
import com.amazon.whisperlink.util.ThriftEnumBitFieldUtil;
import com.amazon.whisperlink.util.WhisperLinkUtil;

/**
 * What the external router needs to know of a registered service's description.
 */
public class ServiceInfo {
    /**
     * Kept by reference; later changes to the Description show through every getter.
     */
    private final Description description;

    public ServiceInfo(Description description) {
        this.description = description;
    }

    public String getServiceId() {
        return description.getSid();
    }

    public boolean isLocalAccessLevel() {
        return ThriftEnumBitFieldUtil.contains(description.getAccessLevel(), AccessLevel.LOCAL);
    }

    public boolean requireExternalEncryption() {
        return WhisperLinkUtil.connectionRequiresEncryption(description.getSecurity());
    }

    public boolean requireSymmetricDiscovery() {
        return ThriftEnumBitFieldUtil.contains(description.getFlags(), Flags.REQUIRE_SYMMETRIC_DISCOVERY);
    }
}
