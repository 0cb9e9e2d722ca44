/*
 * Defines a fixed set of integer-coded security levels as a Thrift TEnum, with lookups from a wire
 * integer or from a constant's name. The private constructor keeps other code from making new
 * values, and both lookups return null when nothing matches.
 */
package com.amazon.whisperlink.service;

import org.apache.thrift.TEnum;

import java.io.Serializable;

public class Security
implements TEnum,
Serializable {
    /**
     * The codes are 0 and powers of two, except 9, which equals 8 | 1, the codes of AUTHENTICATED
     * and EXTERNAL_ENCRYPTION combined.
     */
    public static final Security NO_ENCRYPTION = new Security(0);
    public static final Security EXTERNAL_ENCRYPTION = new Security(1);
    public static final Security SERVICE_ENCRYPTION = new Security(2);
    public static final Security INTERNAL_ENCRYPTION = new Security(4);
    public static final Security AUTHENTICATED = new Security(8);
    public static final Security AUTHENTICATED_EXTERNAL_ENCRYPTION = new Security(9);
    private final int value;

    private Security(int n) {
        this.value = n;
    }

    @Override
    public int getValue() {
        return this.value;
    }

    /**
     * Matches exact codes only and does not break combinations apart, so 3 or 10 returns null, as
     * does any other code outside the six defined.
     */
    public static Security findByValue(int n) {
        if (n == 0) return NO_ENCRYPTION;
        if (n == 1) {
            return EXTERNAL_ENCRYPTION;
        }
        if (n == 2) {
            return SERVICE_ENCRYPTION;
        }
        if (n == 4) {
            return INTERNAL_ENCRYPTION;
        }
        if (n == 8) {
            return AUTHENTICATED;
        }
        if (n != 9) return null;
        return AUTHENTICATED_EXTERNAL_ENCRYPTION;
    }

    /**
     * Matching is exact and case-sensitive; a null or unknown name returns null, because equals on
     * a string literal returns false for null.
     */
    public static Security findByName(String string) {
        if ("NO_ENCRYPTION".equals(string)) {
            return NO_ENCRYPTION;
        }
        if ("EXTERNAL_ENCRYPTION".equals(string)) {
            return EXTERNAL_ENCRYPTION;
        }
        if ("SERVICE_ENCRYPTION".equals(string)) {
            return SERVICE_ENCRYPTION;
        }
        if ("INTERNAL_ENCRYPTION".equals(string)) {
            return INTERNAL_ENCRYPTION;
        }
        if ("AUTHENTICATED".equals(string)) {
            return AUTHENTICATED;
        }
        if ("AUTHENTICATED_EXTERNAL_ENCRYPTION".equals(string)) {
            return AUTHENTICATED_EXTERNAL_ENCRYPTION;
        }
        return null;
    }

}
