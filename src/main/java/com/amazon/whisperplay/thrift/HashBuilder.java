/*
 * Wraps commons-lang HashCodeBuilder: each add appends one value to the running hash and returns
 * this for chaining, and build returns toHashCode.
 */
package com.amazon.whisperplay.thrift;

import org.apache.commons.lang.builder.HashCodeBuilder;

/**
 * HashCodeBuilder that also reads as {@code add(..)} and {@code build()}.
 */
public class HashBuilder extends HashCodeBuilder {
    public HashBuilder add(boolean value) {
        append(value);
        return this;
    }

    public HashBuilder add(int value) {
        append(value);
        return this;
    }

    public HashBuilder add(long value) {
        append(value);
        return this;
    }

    public HashBuilder add(Object value) {
        append(value);
        return this;
    }

    public int build() {
        return toHashCode();
    }
}
