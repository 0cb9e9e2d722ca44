package com.amazon.whisperlink.util;

import org.apache.thrift.TEnum;

/**
 * Thrift enums whose values are bits, combined into one int.
 */
public final class ThriftEnumBitFieldUtil {
    private ThriftEnumBitFieldUtil() {
    }

    /**
     * An empty array gives 0; values share bits by OR, so a repeated value changes nothing.
     */
    public static int newBitfield(TEnum[] values) {
        int bits = 0;
        for (TEnum value : values) {
            bits |= value.getValue();
        }
        return bits;
    }

    public static boolean contains(int bits, TEnum value) {
        // True only when every bit of the value is set; a value of 0 is always contained.
        return (bits & value.getValue()) == value.getValue();
    }
}
