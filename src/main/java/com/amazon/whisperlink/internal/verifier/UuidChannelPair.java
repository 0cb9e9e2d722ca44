/*
 * Pairs a device uuid with a channel so the pair can act as one key. Equality and hashing use both
 * fields, and either field may be null.
 */
package com.amazon.whisperlink.internal.verifier;

import com.amazon.whisperlink.util.StringUtil;

/**
 * A device, by uuid, on one channel.
 */
public class UuidChannelPair {
    private final String uuid;
    private final String channel;

    public UuidChannelPair(String uuid, String channel) {
        this.uuid = uuid;
        this.channel = channel;
    }

    public String getUuid() {
        return uuid;
    }

    public String getChannel() {
        return channel;
    }

    @Override
    public boolean equals(Object o) {
        // Equal only to another UuidChannelPair whose uuid and channel both match under
        // StringUtil.sameString.
        return o instanceof UuidChannelPair && StringUtil.sameString(uuid, ((UuidChannelPair) o).uuid)
                && StringUtil.sameString(channel, ((UuidChannelPair) o).channel);
    }

    @Override
    public int hashCode() {
        // A null field hashes as 0. For example, a null uuid with a channel of hash h gives h.
        return 31 * (uuid == null ? 0 : uuid.hashCode()) + (channel == null ? 0 : channel.hashCode());
    }
}
