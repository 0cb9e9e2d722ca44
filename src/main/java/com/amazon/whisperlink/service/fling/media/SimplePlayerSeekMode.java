/*
 * Defines the two seek modes, ABSOLUTE as 0 and RELATIVE as 1, as singleton Thrift enum constants.
 * Lookups map an integer or an exact name back to the shared instance.
 */
package com.amazon.whisperlink.service.fling.media;

import org.apache.thrift.TEnum;

import java.io.Serializable;

public class SimplePlayerSeekMode implements TEnum, Serializable {
    public static final SimplePlayerSeekMode ABSOLUTE = new SimplePlayerSeekMode(0);
    public static final SimplePlayerSeekMode RELATIVE = new SimplePlayerSeekMode(1);
    private final int value;

    private SimplePlayerSeekMode(int value) {
        this.value = value;
    }

    @Override
    public int getValue() {
        return this.value;
    }

    /**
     * Any value other than 0 or 1 returns null instead of throwing.
     */
    public static SimplePlayerSeekMode findByValue(int value) {
        switch (value) {
            case 0:
                return ABSOLUTE;
            case 1:
                return RELATIVE;
            default:
                return null;
        }
    }

    /**
     * Matching is case-sensitive, and a null or unmatched name returns null.
     */
    public static SimplePlayerSeekMode findByName(String name) {
        return "ABSOLUTE".equals(name) ? ABSOLUTE : ("RELATIVE".equals(name) ? RELATIVE : null);
    }
}
