/*
 * Defines three player error codes as singleton constants carrying the Thrift integers 0 to 2.
 * Lookups map an integer or an exact name back to the shared instance, and unknown input yields
 * null.
 */
package com.amazon.whisperlink.service.fling.media;

import org.apache.thrift.TEnum;

import java.io.Serializable;

public class SimplePlayerError implements TEnum, Serializable {
    public static final SimplePlayerError ILLEGAL_ARGUMENT = new SimplePlayerError(0);
    public static final SimplePlayerError ILLEGAL_STATE = new SimplePlayerError(1);
    public static final SimplePlayerError UNKNOWN = new SimplePlayerError(2);
    private final int value;

    private SimplePlayerError(int value) {
        this.value = value;
    }

    @Override
    public int getValue() {
        return this.value;
    }

    /**
     * Used when SimplePlayerException decodes its error field, so any value other than 0, 1 or 2
     * leaves that field unset.
     */
    public static SimplePlayerError findByValue(int value) {
        switch (value) {
            case 0:
                return ILLEGAL_ARGUMENT;
            case 1:
                return ILLEGAL_STATE;
            case 2:
                return UNKNOWN;
            default:
                return null;
        }
    }

    /**
     * Matching is exact and case-sensitive, and a null name returns null without throwing.
     */
    public static SimplePlayerError findByName(String name) {
        return "ILLEGAL_ARGUMENT".equals(name) ? ILLEGAL_ARGUMENT : ("ILLEGAL_STATE".equals(name) ? ILLEGAL_STATE : ("UNKNOWN".equals(name) ? UNKNOWN : null));
    }
}
