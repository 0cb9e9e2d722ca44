/*
 * Models the outcome of a request to change an activity's access level as Thrift-style enum
 * constants that carry integer wire values: 0 for success, 1 when the activity is not present, 2
 * when modification is not permitted. findByValue maps a decoded integer back to the shared
 * constant, and findByName maps an exact constant name, both returning null for anything
 * unrecognized.
 */
package com.amazon.whisperlink.service.activity;

import org.apache.thrift.TEnum;

import java.io.Serializable;

public class AccessLevelChangeCode implements TEnum, Serializable {
    public static final AccessLevelChangeCode FAILURE_ACTIVITY_NOT_PRESENT = new AccessLevelChangeCode(1);
    public static final AccessLevelChangeCode FAILURE_NO_PERMISSION_TO_MODIFY = new AccessLevelChangeCode(2);
    public static final AccessLevelChangeCode SUCCESS = new AccessLevelChangeCode(0);
    private final int value;

    private AccessLevelChangeCode(int value) {
        this.value = value;
    }

    public int getValue() {
        return this.value;
    }

    /**
     * Integers outside 0 to 2, such as 3 or -1, fall to the default and yield null, so callers
     * must check the result.
     */
    public static AccessLevelChangeCode findByValue(int value) {
        switch (value) {
            case 0:
                return SUCCESS;
            case 1:
                return FAILURE_ACTIVITY_NOT_PRESENT;
            case 2:
                return FAILURE_NO_PERMISSION_TO_MODIFY;
            default:
                return null;
        }
    }

    public static AccessLevelChangeCode findByName(String name) {
        if ("SUCCESS".equals(name)) {
            return SUCCESS;
        }
        if ("FAILURE_ACTIVITY_NOT_PRESENT".equals(name)) {
            return FAILURE_ACTIVITY_NOT_PRESENT;
        }
        if ("FAILURE_NO_PERMISSION_TO_MODIFY".equals(name)) {
            return FAILURE_NO_PERMISSION_TO_MODIFY;
        }
        return null;
    }
}
