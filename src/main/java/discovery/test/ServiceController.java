/*
 * Abstract base for discovery controllers. Each instance keeps its own protocol, but the run state
 * is one static value shared by every controller and read through the static helpers. Subclasses
 * must supply start2, stop and restart; the pause, resume and destroy hooks do nothing unless
 * overridden.
 */
package discovery.test;

public abstract class ServiceController {

    public static final String TAG = "g1.a";

    public Protocol protocol;
    /**
     * Static, so setState called through any subclass changes what isActive, isPassive and
     * stateName report for all of them; it starts as STOPPED.
     */
    public static State state = State.STOPPED;

    public ServiceController(Protocol protocol) {
        this.protocol = protocol;
    }

    public static void setState(State state) {
        ServiceController.state = state;
    }

    public static boolean isActive() {
        if (state == State.ACTIVE) {
            return true;
        }
        return false;
    }

    public static boolean isPassive() {
        if (state == State.PASSIVE) {
            return true;
        }

        return false;
    }

    public static String stateName() {
        switch (state) {
            case ACTIVE:
                return "ACTIVE";
            case PASSIVE:
                return "PASSIVE";
            case STOPPED:
                return "STOPPED";
            // No current constant reaches this branch; a null state throws in the switch instead
            // of landing here.
            default:
                return "UNKNOWN";
        }
    }

    public abstract void start2();
    public abstract void stop();
    public abstract void restart();
    public void onPause() {}
    public void onResume() {}
    public void onDestroy() {}

    public enum State {
        ACTIVE,
        PASSIVE,
        STOPPED;

        public static State[] allStates() {
            return new State[]{ACTIVE, PASSIVE, STOPPED};
        }
    }
}
