package com.amazon.whisperlink.annotation;

/**
 * Markers, for the reader, of how a class or field is shared between threads.
 */
public final class Concurrency {
    private Concurrency() {
    }

    /** The field is only touched while holding the lock the value names. */
    public @interface GuardedBy {
        String value();
    }

    /** Instances may be used by several threads at once. */
    public @interface ThreadSafe {
    }

    /** Instances must not be used by several threads at once. */
    public @interface NotThreadSafe {
    }
}
