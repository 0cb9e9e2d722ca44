/*
 * Builds and keeps the entry-point handler for the current layout configuration, and answers
 * questions about the current session state. Classes are chosen by a WorkflowClassResolver, which
 * is created lazily from layoutsConfig. The handler is created by reflection, with a fallback if
 * that fails. It is stored as the current handler, which the status getters then read.
 */
package app.workflow;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.VisibleForTesting;

import cardcontroller.ControllerNode;
import app.deeplink.DeeplinkWorkflow;
import app.entrypoint.EntryPointHandler;
import session.state.SessionState;

import java.lang.reflect.InvocationTargetException;

import tv.belsario.api.LayoutsConfig;
import tv.belsario.utils.Logger;

public class UiWorkflowManager {
    public static final String TAG = "UIWorkflowManager";

    /**
     * Stays null when the no-argument constructor is used. Resolving a class then fails with a
     * NullPointerException inside the resolver, unless the field is set first.
     */
    public LayoutsConfig layoutsConfig;
    public WorkflowClassResolver classResolver;
    public EntryPointHandler entryPointManager;

    public UiWorkflowManager() {
    }

    public UiWorkflowManager(LayoutsConfig layoutsConfig) {
        this.layoutsConfig = layoutsConfig;
    }

    /* Maps the given base class to its implementation for the configured workflow type; the resolver is created on first use. */
    public Class resolveWorkflowClass(Class clazz) {
        // The resolver captures layoutsConfig on its first use. Reassigning the field afterwards
        // does not change the class it resolves.
        if (classResolver == null) {
            classResolver = new WorkflowClassResolver(layoutsConfig);
        }

        return classResolver.resolveWorkflowClass(clazz);

    }

    /**
     * Resolves the handler class, then calls its public no-argument constructor. Exceptions other
     * than the four caught types propagate, and the stored handler is left unchanged: a
     * ClassCastException from the cast is one example.
     */
    public EntryPointHandler createEntryPointManager() {
        Class entryPointManagerClass = resolveWorkflowClass(EntryPointHandler.class);
        EntryPointHandler entryPointManager = null;
        try {
            entryPointManager = (EntryPointHandler) entryPointManagerClass.getConstructor().newInstance();
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (InstantiationException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        }

        Logger.v(TAG, "Setting LastEntryPointManager");

        // If any reflective step failed, a DeeplinkWorkflow is used instead, so this method never
        // returns null and always replaces the stored handler.
        if (entryPointManager != null) {
            this.entryPointManager = entryPointManager;
        } else {
            Logger.e(TAG, "Error constructing EntryPointManager");
            entryPointManager = new DeeplinkWorkflow();
            this.entryPointManager = entryPointManager;
        }
        return entryPointManager;
    }

    /**
     * Assumes the node's root is a EntryPointHandler. Any other root type makes the cast throw
     * ClassCastException.
     */
    @NonNull
    public SessionState getWorkflowStatusFor(@NonNull ControllerNode entryPointManager) {
        return ((EntryPointHandler) entryPointManager.getRoot()).getSessionState();
    }

    @Nullable
    public SessionState getWorkflowStatus() {
        SessionState workflowStatus = null;

        EntryPointHandler entryPointManager = this.entryPointManager;
        if (entryPointManager != null) {
            workflowStatus = entryPointManager.getSessionState();
        }

        return workflowStatus;
    }

    /**
     * Falls back to UNKNOWN when there is no handler or it has no session state. Otherwise it
     * returns whatever getStatus() reports.
     */
    @NonNull
    public EntryPointHandler.Trigger getWorkflowState() {
        EntryPointHandler.Trigger workflowState = EntryPointHandler.Trigger.UNKNOWN;


        SessionState workflowStatus;
        if ((workflowStatus = getWorkflowStatus()) != null) {
            workflowState = workflowStatus.getStatus();
        }

        return workflowState;
    }

    @Nullable
    public EntryPointHandler getEntryPointManager() {

        return entryPointManager;
    }

    /**
     * Replaces the handler without creating one and without touching the resolver. Passing null
     * makes the status getters fall back to null and UNKNOWN.
     */
    @VisibleForTesting
    public void setEntryPointManager(@Nullable EntryPointHandler entryPointManager) {
        this.entryPointManager = entryPointManager;

    }
}
