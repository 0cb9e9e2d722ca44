/*
 * Enumerates an activity's access levels as Thrift-style constants with integer wire values: READ
 * is 0, CONTROL is 1, PRIVATE is 2. findByValue turns a decoded integer into the shared constant,
 * findByName does the same for an exact name, and both return null when nothing matches.
 */
package com.amazon.whisperlink.service.activity;

import org.apache.thrift.TEnum;

import java.io.Serializable;

public class ActivityAccessLevel implements TEnum, Serializable {
    public static final ActivityAccessLevel CONTROL = new ActivityAccessLevel(1);
    public static final ActivityAccessLevel PRIVATE = new ActivityAccessLevel(2);
    public static final ActivityAccessLevel READ = new ActivityAccessLevel(0);
    private final int value;

    private ActivityAccessLevel(int value) {
        this.value = value;
    }

    public int getValue() {
        return this.value;
    }

    public static ActivityAccessLevel findByValue(int value) {
        switch (value) {
            case 0:
                return READ;
            case 1:
                return CONTROL;
            case 2:
                return PRIVATE;
            default:
                return null;
        }
    }

    /**
     * Matching is case-sensitive, so "read" yields null, and a null name also yields null because
     * equals is called on the literal.
     */
    public static ActivityAccessLevel findByName(String name) {
        if ("READ".equals(name)) {
            return READ;
        }
        if ("CONTROL".equals(name)) {
            return CONTROL;
        }
        if ("PRIVATE".equals(name)) {
            return PRIVATE;
        }
        return null;
    }
}
