package com.amazon.whisperlink.filetransfer;

import org.apache.thrift.TEnum;

import java.io.Serializable;

/**
 * Class-based enum whose integer values go on the wire; the constructor is private, so READ and
 * WRITE are the only instances.
 */
public class OpenMode implements TEnum, Serializable {
    /**
     * Read-only access will be granted to the caller.
     */
    public static final OpenMode READ = new OpenMode(0);
    /**
     * Read-write access will be granted to the caller.
     */
    public static final OpenMode WRITE = new OpenMode(1);
    private final int value;

    private OpenMode(int value) {
        this.value = value;
    }

    /**
     * Find the enum type by its integer value. @return null if the value is not found.
     */
    public static OpenMode findByValue(int value) {
        // Maps 0 to READ and 1 to WRITE; any other value returns null, so callers must check the
        // result.
        switch (value) {
            case 0:
                return READ;
            case 1:
                return WRITE;
            default:
                return null;
        }
    }

    /**
     * Find the enum type by its name. @return null if the name is not found.
     */
    public static OpenMode findByName(String name) {
        // Matching is exact and case-sensitive; a null or unknown name returns null.
        if ("READ".equals(name)) {
            return READ;
        } else {
            if ("WRITE".equals(name)) {
                return WRITE;
            }
        }
        return null;
    }

    @Override
    public int getValue() {
        return value;
    }
}
