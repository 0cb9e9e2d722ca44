package com.amazon.whisperlink.util;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * WhisperLink's threads: the one "WP thread" that runs posted tasks in order, a pool of worker
 * threads, and executors whose threads are named after their owner. All are daemon threads of the
 * WP thread group, and each task runs under its name (see {@link #setupDecoration}).
 */
public final class ThreadUtils {

    private static final ThreadGroup WP_GROUP = new ThreadGroup("WP");

    /**
     * A single thread, so posted tasks run one at a time in posting order. A long task delays
     * every later one, including delayed tasks.
     */
    private static final ScheduledExecutorService wpThread =
            Executors.newSingleThreadScheduledExecutor(new TaggingThreadFactory("WP_thread"));

    /**
     * The cached pool grows with the number of concurrent tasks and reuses idle threads.
     */
    private static final ExecutorService workers = Executors.newCachedThreadPool(new TaggingThreadFactory("WP_worker"));

    private ThreadUtils() {
    }

    public static ThreadGroup getWPGroup() {
        return WP_GROUP;
    }

    public static void postToWPThread(String name, Runnable r) {
        wpThread.execute(named(name, r));
    }

    public static void postDelayedToWPThread(String name, Runnable r, long delayMs) {
        // The delay is in milliseconds, and the task still queues behind earlier WP thread work.
        wpThread.schedule(named(name, r), delayMs, TimeUnit.MILLISECONDS);
    }

    /**
     * Runs without a name decoration.
     */
    public static void runInWorker(Runnable r) {
        workers.execute(r);
    }

    public static void runInWorker(String name, Runnable r) {
        workers.execute(named(name, r));
    }

    public static ExecutorService newSingleThreadExecutor(String name) {
        return Executors.newSingleThreadExecutor(new TaggingThreadFactory(name));
    }

    /**
     * Executors rejects a thread count below 1 with IllegalArgumentException.
     */
    public static ExecutorService newFixedThreadPool(String name, int threads) {
        return Executors.newFixedThreadPool(threads, new TaggingThreadFactory(name));
    }

    /** Appends the decoration to the current thread's name; returns the name it had. */
    public static String setupDecoration(String decoration) {
        Thread t = Thread.currentThread();
        String old = t.getName();
        // Decorations stack. Nested calls give names like "WP_worker-1_a_b", and only the returned
        // name restores the original.
        t.setName(old + "_" + decoration);
        return old;
    }

    /** Gives the current thread back the name it had before {@link #setupDecoration}. */
    public static void cleanupDecoration(String decoration, String oldName) {
        // Restores from oldName alone.
        Thread.currentThread().setName(oldName);
    }

    private static Runnable named(final String name, final Runnable r) {
        return new Runnable() {
            @Override
            public void run() {
                String old = setupDecoration(name);
                try {
                    r.run();
                } finally {
                    // Runs in finally so the name is restored even if the task throws. Otherwise a
                    // pooled thread would carry a stale name into its next task.
                    cleanupDecoration(name, old);
                }
            }
        };
    }

    /** Makes daemon threads of the WP group named "tag-n". */
    public static class TaggingThreadFactory implements ThreadFactory {

        private final String tag;
        private final AtomicInteger count = new AtomicInteger();

        public TaggingThreadFactory(String tag) {
            this.tag = tag;
        }

        @Override
        public Thread newThread(Runnable r) {
            // Each factory counts from 1, so the first WP thread is "WP_thread-1".
            Thread t = new Thread(WP_GROUP, r, tag + "-" + count.incrementAndGet());
            // Daemon threads do not keep the JVM from exiting.
            t.setDaemon(true);
            return t;
        }
    }
}
