/*
 * Keeps a controller's lifecycle state and guards the transitions between states. Each doX method
 * returns whether its transition happened, and subclasses add side effects only on true, so these
 * guards decide what the whole hierarchy does. Start, resume and pause always succeed; stop and
 * fail need an active state; finish also accepts STOPPED. Every state change is logged with the
 * padded description.
 */
package cardcontroller;

import androidx.annotation.VisibleForTesting;

import tv.belsario.utils.Logger;

public abstract class LifecycleController {
    public static final String TAG = "a";

    @VisibleForTesting
    public enum LifecycleState {
        IDLE,
        STARTED,
        RESUMED,
        PAUSED,
        STOPPED,
        FINISHED,
        FAILED;

        public static LifecycleState[] all() {
            return new LifecycleState[]{IDLE, STARTED, RESUMED, PAUSED, STOPPED, FINISHED, FAILED};
        }

        @Override
        public String toString() {
            return String.format("%16s", name().substring(0, Math.min(name().length(), 16)));
        }
    }

    // state
    public final String className = getClass().getSimpleName();
    /**
     * Defaults to the runtime class's simple name and can be replaced; describe prints it.
     */
    public String label = getClass().getSimpleName();
    public LifecycleState state = LifecycleState.IDLE;

    public void setState(LifecycleState state) {
        this.state = state;
        Logger.d(TAG, String.format("%s %s", state.toString(), describe()));
    }

    public String describe() {
        // Left-aligns the label in 30 columns and truncates longer labels.
        return String.format("%-30s", label.substring(0, Math.min(label.length(), 30)));
    }

    /**
     * PAUSED is not active, so a paused node cannot stop or fail until it is resumed.
     */
    public boolean isActive() {
        return (state == LifecycleState.STARTED || state == LifecycleState.RESUMED);
    }

    public boolean isStartedOrStopped() {
        return (isActive() || state == LifecycleState.STOPPED);
    }

    public boolean isStartedPausedOrStopped() {
        return (state == LifecycleState.STARTED || state == LifecycleState.PAUSED || state == LifecycleState.STOPPED);
    }

    // Lifecycle control methods
    public boolean doStart() {
        setState(LifecycleState.STARTED);
        return true;
    }

    public boolean start() {
        return doStart();
    }

    public boolean doResume() {
        setState(LifecycleState.RESUMED);
        return true;
    }

    public boolean resume() {
        return doResume();
    }

    public boolean doPause() {
        setState(LifecycleState.PAUSED);
        return true;
    }

    public boolean pause() {
        return doPause();
    }

    public boolean doStop() {
        if (isActive()) {
            setState(LifecycleState.STOPPED);
            return true;
        }
        return false;
    }

    public boolean stop() {
        return doStop();
    }

    /**
     * From IDLE, PAUSED, FINISHED or FAILED this returns false and the state is unchanged.
     */
    public boolean doFinish() {
        if (isStartedOrStopped()) {
            setState(LifecycleState.FINISHED);
            return true;
        }
        return false;
    }

    public boolean finish() {
        return doFinish();
    }

    public boolean doFail() {
        if (isActive()) {
            setState(LifecycleState.FAILED);
            return true;
        }
        return false;
    }

    public boolean fail() {
        return doFail();
    }
}
