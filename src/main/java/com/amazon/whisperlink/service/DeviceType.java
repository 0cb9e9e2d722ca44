/*
 * A fixed set of named device-type constants, each carrying the integer that Thrift sends for it.
 * Lookups go from an integer or from a constant's name back to the shared instance, and both
 * return null for anything they don't recognise.
 */
package com.amazon.whisperlink.service;

import org.apache.thrift.TEnum;

import java.io.Serializable;

public class DeviceType implements TEnum, Serializable {
    public static final DeviceType DIAL_SERVER = new DeviceType(6);
    public static final DeviceType HEADLESS = new DeviceType(4);
    public static final DeviceType KINDLE_EREADER = new DeviceType(3);
    public static final DeviceType KINDLE_TABLET = new DeviceType(2);
    public static final DeviceType PHONE = new DeviceType(1);
    public static final DeviceType SET_TOP_BOX = new DeviceType(7);
    public static final DeviceType STREAMING_STICK = new DeviceType(8);
    public static final DeviceType UNKNOWN = new DeviceType(0);
    public static final DeviceType WHISPERCAST_DISPLAY = new DeviceType(5);
    private final int value;

    /**
     * A private constructor means the static constants are the only instances made in this class.
     */
    private DeviceType(int value2) {
        this.value = value2;
    }

    /**
     * Covers the values 0 through 8. Anything else, such as 9 or -1, returns null rather than
     * UNKNOWN.
     */
    public static DeviceType findByValue(int i) {
        if (i == 0) {
            return UNKNOWN;
        }
        if (i == 1) {
            return PHONE;
        }
        if (i == 2) {
            return KINDLE_TABLET;
        }
        if (i == 3) {
            return KINDLE_EREADER;
        }
        if (i == 4) {
            return HEADLESS;
        }
        if (i == 5) {
            return WHISPERCAST_DISPLAY;
        }
        if (i == 6) {
            return DIAL_SERVER;
        }
        if (i == 7) {
            return SET_TOP_BOX;
        }
        if (i != 8) {
            return null;
        }
        return STREAMING_STICK;
    }

    /**
     * Matching is exact and case-sensitive, so "phone" returns null. A null argument also returns
     * null, because equals on a string literal is false for null.
     */
    public static DeviceType findByName(String str) {
        if ("UNKNOWN".equals(str)) {
            return UNKNOWN;
        }
        if ("PHONE".equals(str)) {
            return PHONE;
        }
        if ("KINDLE_TABLET".equals(str)) {
            return KINDLE_TABLET;
        }
        if ("KINDLE_EREADER".equals(str)) {
            return KINDLE_EREADER;
        }
        if ("HEADLESS".equals(str)) {
            return HEADLESS;
        }
        if ("WHISPERCAST_DISPLAY".equals(str)) {
            return WHISPERCAST_DISPLAY;
        }
        if ("DIAL_SERVER".equals(str)) {
            return DIAL_SERVER;
        }
        if ("SET_TOP_BOX".equals(str)) {
            return SET_TOP_BOX;
        }
        if ("STREAMING_STICK".equals(str)) {
            return STREAMING_STICK;
        }
        return null;
    }

    @Override
    public int getValue() {
        return this.value;
    }
}
