/*
 * Hosts one child controller at a time and reacts when that child resumes it. The child is built
 * by reflection from a workflow class that the primary manager resolves. startChild pauses this
 * host and starts the child; when the child finishes or fails, ControllerNode calls the host's
 * tryResume, which switches on the stored child's state. A finished child plus a ValidatingStep
 * argument makes the host finish too, passing the step upward. A failed child makes the host drop
 * it and fail, which resumes and fails hosts further up in the same way.
 */
package cardcontroller;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.VisibleForTesting;

import java.lang.reflect.InvocationTargetException;

import app.help.validation.ValidatingStep;
import activity.LayoutsHolder;
import tv.belsario.utils.Logger;

public class ChildHostController extends DismissableController {

    public ChildHostController(ControllerNode parent) {
        super(parent);
    }

    @Override
    public boolean tryResume(ControllerNode child) {
        // Off the main thread, the DismissableController override posts a task and returns false,
        // so the state check below runs later, when that task calls this method again on the main
        // thread.
        if (!super.tryResume(child)) {
            return false;
        }

        if (this.child == null) {
            Logger.d(className, "Resume called when child is nil!");
            return false;
        }

        // A STARTED or PAUSED child matches no case and is left alone.
        switch (this.child.state) {
            case IDLE:
                this.child.start();
                break;
            case FINISHED:
                // Passes the argument, not the stored child: a plain finish() arrives here with
                // null, so onChildFinished returns true and the host stays resumed.
                onChildFinished(child);
                break;
            case FAILED:
                clearChildAndFail();
                break;
            case RESUMED:
                Logger.d(className, "Resume called when child is resumed!");
                break;
            case STOPPED:
                Logger.d(className, "Resume called when child is stopped!");
                break;
        }
        return true;
    }

    public void startChild(Class manager) {
        pause();
        ControllerNode newChild = createChild(manager);

        if (newChild != null) {
            this.child = newChild;
            this.child.start();
        } else {
            Logger.e(className, "Error starting child");
            // Resumed first: a paused node cannot fail, and its parent would never be resumed.
            doResume();
            fail();
        }
    }

    @Nullable
    @VisibleForTesting
    public ControllerNode createChild(@NonNull Class manager) {
        ControllerNode controllerNode = null;

        Class implementationClass = LayoutsHolder.getPrimaryManager().resolveWorkflowClass(manager);

        // Only the four reflective exceptions are caught and turned into a null result; others,
        // such as a failed cast, propagate to the caller.
        try {
            controllerNode =
                    (ControllerNode) implementationClass.getDeclaredConstructor(ControllerNode.class).newInstance(this);
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (InstantiationException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        }

        return controllerNode;
    }

    /**
     * Returns false when the argument is a ValidatingStep, after finishing this host with that
     * same step so its own parent can react the same way; any other argument, including null,
     * returns true.
     */
    public boolean onChildFinished(ControllerNode child) {
        boolean isChildFinalized = true;

        if (child instanceof ValidatingStep) {
            tryFinish(child);
            isChildFinalized = false;
        }
        return isChildFinalized;
    }

    public void clearChildAndFail() {
        this.child = null;
        fail();
    }
}
