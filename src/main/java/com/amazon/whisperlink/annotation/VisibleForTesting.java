package com.amazon.whisperlink.annotation;

/** The member is wider than its callers need, so that tests can reach it. */
public @interface VisibleForTesting {
}
