package com.amazon.whisperlink.util;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executor;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.RejectedExecutionException;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * An Executor that wraps a ThreadPoolExecutor, gives every task an id, and counts the tasks that
 * are running. The running count is what rejectWhenFull uses.
 */
public class TaskExecutor implements Executor {
    private static final int DEFAULT_THREAD_KEEP_ALIVE_TIME_IN_SECONDS = 60;

    private List<Task> activeTasks;
    private ThreadPoolExecutor underlyingExecutor;
    private String logTag = "TaskExecutor.";
    private int executorTaskId = 1;
    private TaskExecutionListener taskListener;

    /**
     * This counts tasks between taskStarted and taskCompleted, not tasks waiting in the queue.
     */
    private AtomicInteger numThreadsInUse;
    private int totalThreads;
    private boolean initialized = false;
    private boolean rejectWhenFull;

    // Guards activeTasks and numThreadsInUse.
    private final Object activeTasksLock = new Object();

    public TaskExecutor(String name) {
        underlyingExecutor = null;
        logTag += name;
    }

    private ThreadPoolExecutor createDefaultExecutor(int numThreads) {
        // Core and max sizes are equal, and the queue is unbounded. The pool never grows past
        // numThreads, and the pool itself never rejects work while running.
        ThreadPoolExecutor executor = new ThreadPoolExecutor(numThreads, numThreads,
                DEFAULT_THREAD_KEEP_ALIVE_TIME_IN_SECONDS, TimeUnit.SECONDS,
                new LinkedBlockingQueue(), new ThreadUtils.TaggingThreadFactory(logTag));
        // Idle threads, core threads included, exit after 60 seconds and are recreated on demand.
        executor.allowCoreThreadTimeOut(true);
        return executor;
    }

    /**
     * Adds a task to the list of active tasks.
     * @param task
     */
    private void addTask(Task task) {
        synchronized (activeTasksLock) {
            // activeTasks is null after shutdown. Tasks that start afterwards are then neither
            // tracked nor counted.
            if (activeTasks == null) {
                Log.debug(logTag, "Executor shutdown already. Could not execute task: " + task.getId()
                        + ". " + "#Threads in use :" + numThreadsInUse + ". #Total threads :"
                        + totalThreads);
                return;
            }
            numThreadsInUse.incrementAndGet();
            activeTasks.add(task);
        }
    }

    /**
     * Removes the task from the list of active tasks.
     * @param task
     */
    private void removeTask(Task task) {
        // Remove the task.
        synchronized (activeTasksLock) {
            // After shutdown the count is not decremented. That matches addTask also skipping it,
            // so the count stays balanced.
            if (activeTasks == null) {
                Log.debug(logTag, "Executor shutdown already. Not removing task : " + task.getId()
                        + ". #Threads in use :" + numThreadsInUse + ". #Total threads :"
                        + totalThreads);
                return;
            }
            numThreadsInUse.decrementAndGet();
            activeTasks.remove(task);
        }
    }

    /**
     * Initialize this task executor. This creates a new ThreadPoolExecutor to serve as the
     * underlying executor.
     * @param numThreads
     */
    public synchronized void initialize(int numThreads) {
        initialize(numThreads, null, false);
    }

    /**
     * Initialize this task executor using the given ThreadPoolExecutor as underlying executor.
     *
     * @param threadPoolExecutor     The underlying executor to use.
     * @param rejectWhenFull return a reject when full flag.
     */
    public synchronized void initialize(ThreadPoolExecutor threadPoolExecutor,
            boolean rejectWhenFull) {
        // The capacity used for rejection is taken from the pool's maximum size.
        initialize(threadPoolExecutor.getMaximumPoolSize(), threadPoolExecutor, rejectWhenFull);
    }

    @Deprecated
    public synchronized void initialize(int numThreads, ThreadPoolExecutor underlyingExecutor) {
        initialize(numThreads, underlyingExecutor, false);
    }

    @Deprecated
    public synchronized void initialize(int numThreads, ThreadPoolExecutor underlyingExecutor,
            boolean rejectWhenFull) {
        // Calling initialize again has no effect until shutDown or shutdownNow clears the
        // initialized flag.
        if (initialized) {
            Log.debug(logTag, "Task Executor already initialized. Skipping initialization");
            return;
        }

        if (underlyingExecutor != null) {
            this.underlyingExecutor = underlyingExecutor;
        } else {
            this.underlyingExecutor = createDefaultExecutor(numThreads);
        }
        // With a supplied executor, numThreads only sets the rejection limit. It does not resize
        // the pool.
        this.totalThreads = numThreads;
        synchronized (activeTasksLock) {
            this.activeTasks = new ArrayList<Task>();
            this.numThreadsInUse = new AtomicInteger(0);
        }
        this.taskListener = new TaskListener();
        this.initialized = true;

        this.rejectWhenFull = rejectWhenFull;
    }

    /**
     * @return true if this executor is initialized, false if it is not yet initialized or was shut down.
     */
    public synchronized boolean isInitialized() {
        return initialized;
    }

    /**
     * @return the number of threads which are not free.
     */
    public synchronized int getNumThreadsInUse() {
        return numThreadsInUse.get();
    }

    /**
     * Executes the given task.
     * @param task
     * @throws RejectedExecutionException if rejectWhenFull flag is set and there are no free threads
     *             for execution.
     */
    public synchronized void execute(Task task) {
        if (!initialized) {
            throw new IllegalStateException("Task Executor not initialized");
        }

        // Reject when all threads are busy, if so configured.
        synchronized (activeTasksLock) {
            // Only running tasks are counted. A task that has been submitted but not yet started
            // does not count. Several quick submits can therefore all pass this check and queue up
            // behind busy threads.
            if (rejectWhenFull && numThreadsInUse.get() >= totalThreads) {
                throw new RejectedExecutionException("No free threads for execution. #Threads in use :" + numThreadsInUse.get() + ". #Total threads :"
                    + totalThreads);
            }
        }

        // Ids go up by one under the executor lock, starting at 1, and are not reset on shutdown.
        int id = executorTaskId++;
        task.setId(id);
        task.setTaskListener(taskListener);
        task.setLogTag(logTag);
        Log.debug(logTag, "Setting up task# " + id + " to execute. #Threads in use :"
                + numThreadsInUse.get() + ". #Total threads :" + totalThreads);

        // The Task's own listener keeps the running count, so counting starts only once a pool
        // thread runs it.
        underlyingExecutor.execute(task);
    }

    @Override
    public synchronized void execute(Runnable runnable) {
        execute(new Task(runnable));
    }

    public synchronized void execute(String taskTag, Runnable runnable) {
        execute(new Task(taskTag, runnable));
    }

    /**
     * Execute only the given runnable and remove other tasks from executor queue.
     * @param runnable
     */
    public synchronized void clearQueueAndExecute(Runnable runnable) {
        clearQueueAndExecute(null, runnable);
    }

    public synchronized void clearQueueAndExecute(String taskTag, Runnable runnable) {
        if (runnable == null) {
            Log.debug(logTag, "Cannot execute a null runnable");
            return;
        }
        // Removes tasks still waiting in the pool queue. Tasks that are already running are left
        // alone.
        for (Runnable iterRunnable : underlyingExecutor.getQueue()) {
            underlyingExecutor.remove(iterRunnable);
            Log.debug(logTag, "Clearing queue - removed task: " + iterRunnable);
        }

        execute(taskTag, runnable);
    }

    /**
     * Attempts a graceful shutdown of this task executor. Waits upto <code>timeBeforeForce</code>
     * milliseconds for currently executing tasks to complete. Forces a shutdown after that and
     * interrupts any remaining tasks. Blocks for up to <code>totalTimeout</code> milliseconds.
     *
     * @param timeBeforeForce     Time wait before trying to shutdown forcefully.
     * @param totalTimeout Total timeout.
     */
    public synchronized void shutDown(long timeBeforeForce, long totalTimeout) {
        // This runs only once per initialization. A second call just logs.
        if (underlyingExecutor != null && !underlyingExecutor.isShutdown()) {
            underlyingExecutor.shutdown();

            // Phase one lets running and queued tasks finish for up to timeBeforeForce ms.
            if (timeBeforeForce > 0) {
                try {
                    underlyingExecutor.awaitTermination(timeBeforeForce, TimeUnit.MILLISECONDS);
                } catch (InterruptedException e) {
                    Log.warning(logTag, "Interrupted waiting for Server termination", e);
                    Thread.currentThread().interrupt();
                }
            }

            // Phase two interrupts tracked tasks. Setting activeTasks to null stops any further
            // tracking.
            if (!underlyingExecutor.isTerminated()) {
                synchronized (activeTasksLock) {
                    if (activeTasks != null && !activeTasks.isEmpty()) {
                        for (Task task : activeTasks) {
                            task.interrupt();
                        }
                    }
                    activeTasks = null;
                }

                underlyingExecutor.shutdownNow();

                // Whatever is left of the total. For example, totalTimeout 5000 and
                // timeBeforeForce 2000 wait 3000 more ms. If the result is 0 or less, the method
                // does not wait.
                long terminationWaitTime = totalTimeout - timeBeforeForce;
                // When the thread is already interrupted, the method skips waiting and still goes
                // on to clear its state.
                if (terminationWaitTime > 0 && !Thread.currentThread().isInterrupted()) {
                    try {
                        underlyingExecutor.awaitTermination(terminationWaitTime,
                                TimeUnit.MILLISECONDS);
                    } catch (InterruptedException e) {
                        Log.warning(logTag, "Interrupted waiting for Server termination", e);
                        Thread.currentThread().interrupt();
                    }
                }
            }

            // After this, execute throws IllegalStateException until initialize is called again.
            underlyingExecutor = null;
            initialized = false;
        } else {
            Log.info(logTag, "Executor Service was already shutdown");
        }
    }

    /**
     * Interrupts all running tasks and returns a list of runnable tasks that were submitted but not
     * executed. Blocks for <code>timeoutInMilliseconds</code> to attempt cleanup.
     *
     * @param timeoutInMilliseconds     Duration to wait for cleanup.
     * @return the runnable.
     */
    public synchronized List<Runnable> shutdownNow(long timeoutInMilliseconds) {
        // Returns the queued tasks that never started. Tracked tasks are not given Task.interrupt
        // here, so only the pool's thread interrupts reach them.
        List<Runnable> tasks = underlyingExecutor.shutdownNow();
        synchronized (activeTasksLock) {
            activeTasks = null;
        }
        if (timeoutInMilliseconds > 0 && !Thread.currentThread().isInterrupted()) {
            try {
                underlyingExecutor.awaitTermination(timeoutInMilliseconds, TimeUnit.MILLISECONDS);
            } catch (InterruptedException e) {
                Log.warning(logTag, "shutdownNow() interrupted.");
                Thread.currentThread().interrupt();
            }
        }
        underlyingExecutor = null;
        initialized = false;
        return tasks;
    }

    /**
     * Allows users to set some additional data along with the runnable. Monitors task events and
     * can be interrupted.
     */
    public static class Task implements Runnable {
        /**
         * Tasks built with only a tag and no runnable do nothing unless a subclass overrides
         * doRun.
         */
        private Runnable runnable;
        private int taskId;
        private String logTag;
        private String taskTag;
        private TaskExecutionListener listener;

        public Task() {
        }

        public Task(Runnable runnable) {
            this.runnable = runnable;
        }

        public Task(String taskTag, Runnable runnable) {
            this.runnable = runnable;
            this.taskTag = taskTag;
        }

        public Task(String taskTag) {
            this.taskTag = taskTag;
        }

        private int getId() {
            return taskId;
        }

        private void setId(int id) {
            taskId = id;
        }

        private void setLogTag(String logTag) {
            this.logTag = logTag;
        }

        private void setTaskListener(TaskExecutionListener listener) {
            this.listener = listener;
        }

        public String getTaskTag() {
            // The tag gets an underscore prefix for thread naming. With no tag it is empty, so for
            // example task 7 tagged "x" is decorated "#7_x".
            return taskTag == null ? "" : "_" + taskTag;
        }

        public void doRun() {
            if (runnable != null) {
                runnable.run();
            }
        }

        @Override
        public void run() {
            // The thread's previous name is saved so it can be restored in finally.
            String oldName = ThreadUtils.setupDecoration("#" + taskId + getTaskTag());
            // taskStarted runs inside the try. If adding to the tracking list throws, the error
            // path and taskCompleted still run.
            try {
                if (listener != null) {
                    listener.taskStarted(this);
                }
                doRun();
            } catch (Exception e) {
                Log.error(logTag, "Exception when executing task with ID :" + taskId, e);
                if (listener != null) {
                    listener.taskError(this, 0);
                }
            } finally {
                // Completion is always reported so the running count drops even after a failure.
                // Listener exceptions are logged rather than thrown, so the thread name is still
                // restored.
                try {
                    if (listener != null) {
                        listener.taskCompleted(this);
                    }
                } catch (Exception e) {
                    Log.error(logTag, "Exception when completing task with ID :" + taskId, e);
                }
                ThreadUtils.cleanupDecoration(getTaskTag(), oldName);
            }
        }

        /**
         * Interrupts this task
         */
        public void interrupt() {
            // Do nothing by default.
        }
    }

    /**
     * This ties each task's start and completion to the executor's running-task count.
     */
    public class TaskListener implements TaskExecutionListener {
        private TaskListener() {
        }

        @Override
        public void taskStarted(Task task) {
            addTask(task);
        }

        @Override
        public void taskCompleted(Task task) {
            removeTask(task);
        }

        @Override
        public void taskError(Task task, int errorCode) {
            Log.error(logTag, "Error executing task :" + task.getId() + ". Error Code :"
                    + errorCode);
        }
    }

    public interface TaskExecutionListener {
        void taskStarted(Task task);
        void taskCompleted(Task task);
        void taskError(Task task, int errorCode);
    }
}
