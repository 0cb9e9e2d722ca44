/*
 * Defines the outcome codes of a subscription reply as class constants, each wrapping the int that
 * SubscriptionReply sends on the wire, with lookups from an int or from a constant's name.
 */
package com.amazon.whisperlink.service.event;

import org.apache.thrift.TEnum;

import java.io.Serializable;

public class SubscriptionResult
implements TEnum, Serializable {
    public static final SubscriptionResult ALL_PROPERTIES_SUBSCRIBED = new SubscriptionResult(0);
    public static final SubscriptionResult NO_PROPERTIES_SUBSCRIBED = new SubscriptionResult(1);
    public static final SubscriptionResult FEW_PROPERTIES_SUBSCRIBED = new SubscriptionResult(2);
    public static final SubscriptionResult RENEWED = new SubscriptionResult(3);
    public static final SubscriptionResult RENEWAL_FAILURE = new SubscriptionResult(4);
    /**
     * The wire code, fixed at construction and returned by getValue; the constants use 0 to 4 with
     * no gaps.
     */
    private final int value;

    private SubscriptionResult(int value) {
        this.value = value;
    }

    @Override
    public int getValue() {
        return this.value;
    }

    /**
     * Maps a wire int back to its shared constant; any other value yields null, which
     * SubscriptionReply.read stores as an unset result.
     */
    public static SubscriptionResult findByValue(int value) {
        switch (value) {
            case 0: {
                return ALL_PROPERTIES_SUBSCRIBED;
            }
            case 1: {
                return NO_PROPERTIES_SUBSCRIBED;
            }
            case 2: {
                return FEW_PROPERTIES_SUBSCRIBED;
            }
            case 3: {
                return RENEWED;
            }
            case 4: {
                return RENEWAL_FAILURE;
            }
        }
        return null;
    }

    /**
     * Matches the exact constant name, case included; an unknown or null name yields null.
     */
    public static SubscriptionResult findByName(String name) {
        if ("ALL_PROPERTIES_SUBSCRIBED".equals(name)) {
            return ALL_PROPERTIES_SUBSCRIBED;
        }
        if ("NO_PROPERTIES_SUBSCRIBED".equals(name)) {
            return NO_PROPERTIES_SUBSCRIBED;
        }
        if ("FEW_PROPERTIES_SUBSCRIBED".equals(name)) {
            return FEW_PROPERTIES_SUBSCRIBED;
        }
        if ("RENEWED".equals(name)) {
            return RENEWED;
        }
        if ("RENEWAL_FAILURE".equals(name)) {
            return RENEWAL_FAILURE;
        }
        return null;
    }
}
