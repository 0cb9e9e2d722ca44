/*
 * Defines the reason codes that go with a subscription result, one class constant per code, each
 * holding the int that SubscriptionReply writes on the wire. The private constructor means only
 * this class creates instances, and findByValue and findByName hand back these same shared
 * constants. Each lookup returns null rather than throwing when nothing matches.
 */
package com.amazon.whisperlink.service.event;

import org.apache.thrift.TEnum;

import java.io.Serializable;

public class SubscriptionResultReason
implements TEnum,
Serializable {
    public static final SubscriptionResultReason ALL_PROPERTIES_AVAILABLE = new SubscriptionResultReason(0);
    public static final SubscriptionResultReason PROPERTY_NOT_EXPOSED = new SubscriptionResultReason(1);
    public static final SubscriptionResultReason RENEWAL_SUCCESSFUL = new SubscriptionResultReason(2);
    public static final SubscriptionResultReason SUBSCRIPTION_ID_INVALID = new SubscriptionResultReason(3);
    public static final SubscriptionResultReason PUBLISHER_NOT_PRESENT = new SubscriptionResultReason(4);
    public static final SubscriptionResultReason INTERNAL_ERROR = new SubscriptionResultReason(5);
    public static final SubscriptionResultReason DEVICE_UNREACHABLE = new SubscriptionResultReason(6);
    public static final SubscriptionResultReason INVALID_PARAMS = new SubscriptionResultReason(7);
    /**
     * The wire code, fixed at construction and returned by getValue; the constants run from 0 to 7
     * with no gaps.
     */
    private final int value;

    private SubscriptionResultReason(int value) {
        this.value = value;
    }

    @Override
    public int getValue() {
        return this.value;
    }

    /**
     * Values outside 0 to 7, including negatives, return null, and SubscriptionReply.read then
     * leaves reason null.
     */
    public static SubscriptionResultReason findByValue(int value) {
        switch (value) {
            case 0: {
                return ALL_PROPERTIES_AVAILABLE;
            }
            case 1: {
                return PROPERTY_NOT_EXPOSED;
            }
            case 2: {
                return RENEWAL_SUCCESSFUL;
            }
            case 3: {
                return SUBSCRIPTION_ID_INVALID;
            }
            case 4: {
                return PUBLISHER_NOT_PRESENT;
            }
            case 5: {
                return INTERNAL_ERROR;
            }
            case 6: {
                return DEVICE_UNREACHABLE;
            }
            case 7: {
                return INVALID_PARAMS;
            }
        }
        return null;
    }

    /**
     * Compares the name, case included, against each constant name in turn; a null name matches
     * none and returns null.
     */
    public static SubscriptionResultReason findByName(String name) {
        if ("ALL_PROPERTIES_AVAILABLE".equals(name)) {
            return ALL_PROPERTIES_AVAILABLE;
        }
        if ("PROPERTY_NOT_EXPOSED".equals(name)) {
            return PROPERTY_NOT_EXPOSED;
        }
        if ("RENEWAL_SUCCESSFUL".equals(name)) {
            return RENEWAL_SUCCESSFUL;
        }
        if ("SUBSCRIPTION_ID_INVALID".equals(name)) {
            return SUBSCRIPTION_ID_INVALID;
        }
        if ("PUBLISHER_NOT_PRESENT".equals(name)) {
            return PUBLISHER_NOT_PRESENT;
        }
        if ("INTERNAL_ERROR".equals(name)) {
            return INTERNAL_ERROR;
        }
        if ("DEVICE_UNREACHABLE".equals(name)) {
            return DEVICE_UNREACHABLE;
        }
        if ("INVALID_PARAMS".equals(name)) {
            return INVALID_PARAMS;
        }
        return null;
    }
}
