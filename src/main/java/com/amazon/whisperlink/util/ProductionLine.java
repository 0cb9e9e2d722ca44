package com.amazon.whisperlink.util;

import java.util.LinkedList;

/**
 * Utility class for Producing tasks to be run on a single background thread and cooperates with
 * ProductionLine.Worker
 */
public class ProductionLine {

    /**
     * Runs queued Runnables one at a time on a single thread it starts itself. All queue access
     * goes through synchronized methods on this Worker, and those methods also serve as the
     * monitor that run() waits on.
     */
    public class Worker implements Runnable {
        private LinkedList<Runnable> work = new LinkedList<Runnable>();

        /**
         * Set to false once the worker has been stopped, which ends its run loop.
         */
        private volatile boolean mRunning = true;

        private Worker() {
        }

        /**
         * Flush the work items of the specified class from the queue
         */
        private synchronized void flushAllWorkItemsOfType(Class<Runnable> clazz) {
            Object[] arr = work.toArray();
            for (Object item : arr) {
                if (clazz == null || item.getClass() == clazz) work.remove(item);
            }
        }

        /** Add a work item to the queue */
        private synchronized void pushWorkItem(Runnable r) {
            work.add(r);
            // Wakes the worker thread if it is blocked in wait() inside run().
            notifyAll();
        }

        /** Add a work item to the top of the queue */
        private synchronized void pushFirstWorkItem(Runnable r) {
            work.addFirst(r);
            notifyAll();
        }

        /** Removes all items from the queue */
        private synchronized void flushQueue() {
            work.clear();
        }

        /** Gets the next work item in the queue, or null if the queue is empty */
        private synchronized Runnable getNextWorkItem() {
            // This never blocks. run() is the one that waits, so it can release the monitor it
            // holds.
            if (work.isEmpty()) return null; // Don't block and wait for work
            return work.removeFirst();
        }

        /**
         * Starts the Worker's thread running.
         */
        private synchronized void start() {
            // Each call starts another thread on this same Worker. ProductionLine calls it once,
            // on a Worker it has just created.
            new Thread(this).start();
        }

        /** Clears the queue and tells the worker it is no longer needed */
        private synchronized void stop() {
            // Pending work is discarded, not run. Only an item already taken by run() can still
            // finish.
            flushQueue(); // No more useful work
            // The stop item goes to the front so it is the next thing taken. An item pushed with
            // doWorkFirst after this could still run ahead of it.
            pushFirstWorkItem( // Pushes to front so it takes affect immediately
                    new Runnable() {
                        @Override
                        public void run() {
                            synchronized (this) {
                                mRunning = false;
                            }
                        }
                    });
        }

        /**
         * Runs all work items in a single serial thread, waiting when there is no work. Stops after
         * ten consecutive interrupted waits.
         */
        @Override
        public void run() {
            int yieldCount = 0;
            // The loop ends when the stop item has run, or after ten interrupted waits in a row.
            while (mRunning) {
                Runnable r;
                // Taking an item and waiting both happen under the Worker monitor. A push's
                // notifyAll therefore cannot fall between the empty check and wait().
                synchronized (this) {
                    mRunning = true;
                    r = getNextWorkItem();
                    if (r == null)
                        try {
                            wait();
                            // Only an uninterrupted wait resets the count, so the limit of ten
                            // counts consecutive interrupts.
                            yieldCount = 0; // Reset yield count because it waited successfully
                        } catch (InterruptedException e) {
                            Thread.yield(); // if wait is interrupted, yield before trying again
                            yieldCount++;
                            if (yieldCount >= 10) mRunning = false;
                        }
                }
                // Run the work task outside of synchronization, allows adding to the queue while doing
                // work
                if (r != null) {
                    // A runtime exception thrown here is caught, so the worker thread keeps
                    // running the items still queued.
                    try {
                        r.run(); // Does not start a new thread, just calls the run method of the object given
                        // to it
                    } catch (RuntimeException e) {
                        // Skip the failed item and continue with the next one
                    }
                    Thread.yield(); // Will give this thread an opportunity to completely finish one
                    // task before starting another
                }
            }
        }
    }

    /**
     * Flushes all work items of specific type of work item
     *
     * @param clazz Class type of work item to be flushed, leave null to flush all work items
     */
    public synchronized void flushWorkItems(Class<Runnable> clazz) {
        // A null clazz flushes everything. When no worker is running there is nothing to flush.
        if (mWorker != null) mWorker.flushAllWorkItemsOfType(clazz);
    }

    /**
     * Flushes all work items.
     */
    public synchronized void flushWorkItems() {
        if (mWorker != null) flushWorkItems(null);
    }

    private Worker mWorker;

    /** Returns the current worker, or null if not working. */
    private synchronized Worker getWorker() {
        return mWorker;
    }

    /**
     * The worker is read under the ProductionLine lock, but the push happens after the lock is
     * released. Work submitted during a concurrent stopWorking may land on the old worker. Returns
     * false when not started, and the Runnable is then dropped.
     */
    private boolean goDoWork(Runnable r, boolean first) {
        Worker w = getWorker();
        if (w != null) {
            if (first)
                w.pushFirstWorkItem(r);
            else w.pushWorkItem(r);
            return true;
        }

        return false;
    }

    /** Adds a work item to the front of the queue */
    public boolean doWorkFirst(Runnable r) {
        return goDoWork(r, true);
    }

    /** Adds a work item to the end of the work queue, the "line" */
    public boolean doWork(Runnable r) {
        return goDoWork(r, false);
    }

    /**
     * Starts a new worker, stopping any existing one.
     */
    public synchronized void startWorking() {
        // The old worker gets its stop item, but its thread may still be finishing its current
        // item while the new worker's thread starts.
        if (mWorker != null) mWorker.stop();
        mWorker = new Worker();
        getWorker().start(); // Runs the worker asynchronously on a single new thread
    }

    /** Stops the worker when it is no longer needed */
    public synchronized void stopWorking() {
        if (mWorker != null) {
            // Only the item the worker is running now completes. Queued items are flushed.
            mWorker.stop();
            mWorker = null;
        }
    }
}
