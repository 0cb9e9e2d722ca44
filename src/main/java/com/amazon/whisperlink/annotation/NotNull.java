package com.amazon.whisperlink.annotation;

/** The value is never null. */
public @interface NotNull {
}
