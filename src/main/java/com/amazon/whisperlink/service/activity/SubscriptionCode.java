/*
 * Defines the subscription result codes as a Thrift enum. Each constant wraps the int sent on the
 * wire and getValue returns it for writing. findByValue and findByName map an int or a constant's
 * name back to the shared constant.
 */
package com.amazon.whisperlink.service.activity;

import org.apache.thrift.TEnum;

import java.io.Serializable;

/** Subscription result codes */
public class SubscriptionCode implements TEnum, Serializable {
    
    public static final SubscriptionCode SUCCESS = new SubscriptionCode(0);
    
    public static final SubscriptionCode FAILURE_NO_DEVICES_AVAILABLE = new SubscriptionCode(1);
    
    public static final SubscriptionCode FAILURE_NO_SUCCESSFUL_SUBSCRIPTIONS = new SubscriptionCode(2);
    
    public static final SubscriptionCode FAILURE_NO_CURRENT_SUBSCRIPTIONS = new SubscriptionCode(3);
    
    public static final SubscriptionCode FAILURE_NO_DEVICES_AUTHORIZED = new SubscriptionCode(4);
    /**
     * The wire value, which findByValue also switches on, so the constants and that switch must
     * stay in step.
     */
    private final int value;

    /**
     * Private, so the class itself builds no instances other than its five constants.
     */
    private SubscriptionCode(int value) {
        this.value = value;
    }

    /**
     * Any value outside 0 to 4 returns null rather than throwing, so callers decoding wire data
     * must check for it.
     */
    public static SubscriptionCode findByValue(int value) {
        switch (value) {
            case 0:
                return SUCCESS;
            case 1:
                return FAILURE_NO_DEVICES_AVAILABLE;
            case 2:
                return FAILURE_NO_SUCCESSFUL_SUBSCRIPTIONS;
            case 3:
                return FAILURE_NO_CURRENT_SUBSCRIPTIONS;
            case 4:
                return FAILURE_NO_DEVICES_AUTHORIZED;
            default:
                return null;
        }
    }

    /**
     * Matches the exact, case-sensitive constant name; any other string, and null, gives null.
     */
    public static SubscriptionCode findByName(String name) {
        if ("SUCCESS".equals(name)) {
            return SUCCESS;
        }
        if ("FAILURE_NO_DEVICES_AVAILABLE".equals(name)) {
            return FAILURE_NO_DEVICES_AVAILABLE;
        }
        if ("FAILURE_NO_SUCCESSFUL_SUBSCRIPTIONS".equals(name)) {
            return FAILURE_NO_SUCCESSFUL_SUBSCRIPTIONS;
        }
        if ("FAILURE_NO_CURRENT_SUBSCRIPTIONS".equals(name)) {
            return FAILURE_NO_CURRENT_SUBSCRIPTIONS;
        }
        if ("FAILURE_NO_DEVICES_AUTHORIZED".equals(name)) {
            return FAILURE_NO_DEVICES_AUTHORIZED;
        }
        return null;
    }

    public int getValue() {
        return this.value;
    }
}
