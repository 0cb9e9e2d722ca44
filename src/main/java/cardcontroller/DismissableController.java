/*
 * Forces start, resume and finish onto the main thread. On that thread each override runs the
 * inherited logic and returns true whatever that logic returned; elsewhere it posts a task that
 * repeats the call on the UI thread and returns false at once. The tasks hold only weak
 * references, so a controller collected before its task runs is skipped, and a collected child
 * becomes null. On start the controller also listens for a local card-dismissed broadcast, which
 * finishes it with a ValidatingStep while its card is showing.
 */
package cardcontroller;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import java.lang.ref.WeakReference;

import app.help.validation.ValidatingStep;
import tv.belsario.utils.Async.AsyncManager;
import tv.belsario.utils.Logger;

public class DismissableController extends ControllerNode {

    public DismissableController(ControllerNode parent) {
        super(parent);
    }

    @Override
    public boolean tryStart(ControllerNode child) {
        if (AsyncManager.isMain()) {
            super.tryStart(child);
        } else {
            AsyncManager.runOnUI(new StartTask(this, child));
            return false;
        }
        return true;
    }

    @Override
    public boolean tryResume(ControllerNode child) {
        if (AsyncManager.isMain()) {
            super.tryResume(child);
        } else {
            AsyncManager.runOnUI(new ResumeTask(this, child));
            return false;
        }
        return true;
    }

    @Override
    public boolean finish() {
        if (AsyncManager.isMain()) {
            super.finish();
        } else {
            // The posted task calls tryFinish(null), which is what finish() reaches on the main
            // thread.
            AsyncManager.runOnUI(new FinishTask(this, null));
            return false;
        }
        return true;
    }

    @Override
    public boolean tryFinish(ControllerNode child) {
        if (AsyncManager.isMain()) {
            super.tryFinish(child);
        } else {
            AsyncManager.runOnUI(new FinishTask(this, child));
            return false;
        }
        return true;
    }

    @Override
    public void addListeners() {
        super.addListeners();

        // Runs from ReceiverController.doStart once the state is STARTED; the receiver is
        // unregistered again on a successful stop, finish or fail.
        registerReceiver2(new DismissReceiver(this), new IntentFilter("tv.belsario.action.CARD_DISMISSED"));
    }

    public final void stopOnCardDismissed() {
        if (fragment != null) {
            // Only a showing card with an attached fragment is finished; in any other case the
            // broadcast is ignored.
            if (cardState == CardState.SHOWING) {
                Logger.d(className, "Stopping because card controller was dismissed");
                // The ValidatingStep argument can make a ChildHostController parent finish too, so
                // the dismissal can close enclosing hosts.
                tryFinish(new ValidatingStep(this));
            }
        }
    }

    /**
     * Base for the posted tasks; because the references are weak, a queued task does not keep its
     * controller or child reachable.
     */
    public static class WeakRefTask implements Runnable {
        public final WeakReference<DismissableController> controllerRef;
        public final WeakReference<ControllerNode> childRef;

        public WeakRefTask(DismissableController controller, ControllerNode child) {
            this.controllerRef = new WeakReference<>(controller);
            this.childRef = new WeakReference<>(child);
        }

        @Override
        public void run() {
            // no-op
        }
    }

    public static class StartTask extends WeakRefTask {
        public StartTask(DismissableController controller, ControllerNode child) {
            super(controller, child);
        }

        @Override
        public void run() {
            DismissableController controller = controllerRef.get();
            ControllerNode child = childRef.get();
            if (controller != null) {
                // A cleared or null child falls back to start(), which is tryStart(null).
                if (child != null) {
                    controller.tryStart(child);
                } else {
                    controller.start();
                }
            }
        }
    }

    public static class ResumeTask extends WeakRefTask {
        public ResumeTask(DismissableController controller, ControllerNode child) {
            super(controller, child);
        }

        @Override
        public void run() {
            DismissableController controller = controllerRef.get();
            ControllerNode child = childRef.get();
            if (controller != null) {
                controller.tryResume(child);
            }
        }
    }

    public static class FinishTask extends WeakRefTask {
        public FinishTask(DismissableController controller, ControllerNode child) {
            super(controller, child);
        }

        @Override
        public void run() {
            DismissableController controller = controllerRef.get();
            ControllerNode child = childRef.get();
            if (controller != null) {
                controller.tryFinish(child);
            }
        }
    }

    /**
     * Holds the controller weakly, so once the controller is collected a broadcast does nothing.
     */
    public static class DismissReceiver extends BroadcastReceiver {

        public final WeakReference<DismissableController> controllerRef;

        public DismissReceiver(DismissableController controller) {
            this.controllerRef = new WeakReference<>(controller);
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            DismissableController controller = controllerRef.get();
            if (controller != null) {
                controller.stopOnCardDismissed();
            }
        }
    }
}
