package com.amazon.whisperlink.annotation;

/** The value may be null. */
public @interface Nullable {
}
