/*
 * Counts the host application's started activities through the platform's lifecycle callbacks and
 * reports each step between zero and non-zero to registered listeners. The one shared instance
 * counts nothing until init hands it the Application, and until then isAppInForeground is false.
 * Listeners sit in a copy-on-write list, so one may be added while a notification loop runs.
 */
package tv.belsario.utils.appstatemonitor;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Tells whether the host app is in the foreground (one of its activities is started) and tells
 * the listeners when that changes.
 */
public class AppStateMonitor implements Application.ActivityLifecycleCallbacks {

    private static final AppStateMonitor instance = new AppStateMonitor();

    private final List<AppStateListener> listeners = new CopyOnWriteArrayList<>();
    private Application application;
    private int startedActivities;

    public static AppStateMonitor getInstance() {
        return instance;
    }

    public synchronized void init(Application application) {
        // Only the first init registers the callbacks; later calls, even with another Application,
        // are ignored, so callbacks are never registered twice.
        if (this.application == null) {
            this.application = application;
            application.registerActivityLifecycleCallbacks(this);
        }
    }

    public void addListener(AppStateListener listener) {
        // Duplicates are skipped, so each listener is told once per change.
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public boolean isAppInForeground() {
        return startedActivities > 0;
    }

    @Override
    public void onActivityStarted(Activity activity) {
        // Post-increment: only the step from 0 to 1 notifies onForeground; a second activity
        // starting (1 to 2) stays silent.
        if (startedActivities++ == 0) {
            for (AppStateListener l : listeners) {
                l.onForeground();
            }
        }
    }

    @Override
    public void onActivityStopped(Activity activity) {
        // The guard keeps the count from going below zero when a stop comes without a counted
        // start, such as an activity started before init; only the step from 1 to 0 notifies.
        if (startedActivities > 0 && --startedActivities == 0) {
            for (AppStateListener l : listeners) {
                l.onBackground();
            }
        }
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
    }

    @Override
    public void onActivityResumed(Activity activity) {
    }

    @Override
    public void onActivityPaused(Activity activity) {
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
    }
}
