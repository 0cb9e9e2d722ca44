package tv.belsario.metrics.workers.disable;

/** The app's switch to turn all metrics events off. */
public final class MetricsDisableWorker {

    /**
     * Volatile, so a change made on one thread is seen by the next log on any thread.
     */
    public static volatile boolean disableAllEvents = false;
}
