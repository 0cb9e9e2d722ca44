/*
 * Models the notification policy kinds as three fixed instances with integer codes 0, 1 and 2, and
 * maps wire integers and names back to them. The constructor is private, so these are the only
 * instances and a reference comparison identifies a kind.
 */
package com.amazon.whisperlink.service.event;

import org.apache.thrift.TEnum;

import java.io.Serializable;

public class NotificationPolicyType implements TEnum, Serializable {
    public static final NotificationPolicyType IMMEDIATE = new NotificationPolicyType(0);
    public static final NotificationPolicyType RATE_BASED = new NotificationPolicyType(1);
    public static final NotificationPolicyType VALUE_BASED = new NotificationPolicyType(2);
    private final int value;

    private NotificationPolicyType(int value) {
        this.value = value;
    }

    @Override
    public int getValue() {
        return this.value;
    }

    /**
     * Any other integer yields null, which NotificationPolicy.read stores as an unset type.
     */
    public static NotificationPolicyType findByValue(int value) {
        switch(value) {
            case 0:
                return IMMEDIATE;
            case 1:
                return RATE_BASED;
            case 2:
                return VALUE_BASED;
            default:
                return null;
        }
    }

    /**
     * Matching is exact and case-sensitive; any other name, null included, yields null.
     */
    public static NotificationPolicyType findByName(String name) {
        return "IMMEDIATE".equals(name) ? IMMEDIATE : ("RATE_BASED".equals(name) ? RATE_BASED : ("VALUE_BASED".equals(name) ? VALUE_BASED : null));
    }
}
