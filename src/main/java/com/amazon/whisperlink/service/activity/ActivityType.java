/*
 * Defines two fixed activity-type instances, DAC with value 0 and CDS with value 1, and maps an
 * integer or an exact name back to one of them.
 */
package com.amazon.whisperlink.service.activity;

import org.apache.thrift.TEnum;

import java.io.Serializable;

public class ActivityType implements TEnum, Serializable {
    public static final ActivityType CDS = new ActivityType(1);
    public static final ActivityType DAC = new ActivityType(0);
    private final int value;

    private ActivityType(int value) {
        this.value = value;
    }

    @Override
    public int getValue() {
        return this.value;
    }

    /**
     * Any value other than 0 or 1, such as 2, yields null.
     */
    public static ActivityType findByValue(int value) {
        switch (value) {
            case 0:
                return DAC;
            case 1:
                return CDS;
            default:
                return null;
        }
    }

    /**
     * Matching is exact and case-sensitive, so "dac" or null yields null.
     */
    public static ActivityType findByName(String name) {
        if ("DAC".equals(name)) {
            return DAC;
        }
        if ("CDS".equals(name)) {
            return CDS;
        }
        return null;
    }
}
