/*
 * Defines a closed set of six player condition codes as singleton constants, each carrying the
 * integer used on the Thrift wire. findByValue and findByName resolve an integer or an exact
 * constant name back to the shared instance, so results can be compared with ==. Input that
 * matches nothing yields null instead of an exception.
 */
package com.amazon.whisperlink.service.fling.media;

import org.apache.thrift.TEnum;

import java.io.Serializable;

public class SimplePlayerCondition implements TEnum, Serializable {
    public static final SimplePlayerCondition GOOD = new SimplePlayerCondition(0);
    public static final SimplePlayerCondition WARN_BANDWIDTH = new SimplePlayerCondition(1);
    public static final SimplePlayerCondition WARN_CONTENT = new SimplePlayerCondition(2);
    public static final SimplePlayerCondition ERROR_CONTENT = new SimplePlayerCondition(3);
    public static final SimplePlayerCondition ERROR_CHANNEL = new SimplePlayerCondition(4);
    public static final SimplePlayerCondition ERROR_UNKNOWN = new SimplePlayerCondition(5);
    /**
     * Wire code for this condition, fixed at construction: GOOD is 0 and the values rise by one up
     * to ERROR_UNKNOWN at 5.
     */
    private final int value;

    /**
     * Private, so the six constants above are the only instances that can exist.
     */
    private SimplePlayerCondition(int value) {
        this.value = value;
    }

    @Override
    public int getValue() {
        return this.value;
    }

    /**
     * Values outside 0 to 5, for example 6 or -1, fall through to default and return null, so
     * callers must check for null.
     */
    public static SimplePlayerCondition findByValue(int value) {
        switch (value) {
            case 0:
                return GOOD;
            case 1:
                return WARN_BANDWIDTH;
            case 2:
                return WARN_CONTENT;
            case 3:
                return ERROR_CONTENT;
            case 4:
                return ERROR_CHANNEL;
            case 5:
                return ERROR_UNKNOWN;
            default:
                return null;
        }
    }

    /**
     * Matching is exact and case-sensitive, so "good" returns null. A null name also returns null
     * without throwing, because equals is called on the literal.
     */
    public static SimplePlayerCondition findByName(String name) {
        return "GOOD".equals(name) ? GOOD : ("WARN_BANDWIDTH".equals(name) ? WARN_BANDWIDTH : ("WARN_CONTENT".equals(name) ? WARN_CONTENT : ("ERROR_CONTENT".equals(name) ? ERROR_CONTENT : ("ERROR_CHANNEL".equals(name) ? ERROR_CHANNEL : ("ERROR_UNKNOWN".equals(name) ? ERROR_UNKNOWN : null)))));
    }
}
