/*
 * Maps a base workflow class to the class used for the configured workflow type, CLASSIC or
 * CHROMECAST. Only four base classes are mapped. The result is read from LayoutsConfig on every
 * call, so it follows changes made inside that config object.
 */
package app.workflow;

import app.deeplink.DeeplinkWorkflow;
import app.pairing2.SmartPlayState;
import app.player.PlayerCardPresenter;
import app.player.VideoStatusHandler;
import app.playercard.PlayerCardState;
import app.playercard.PlayerControlsPresenter;
import app.playercard2.FilteringVideoManager;
import app.playercard2.SmartPlayFlowController;
import app.entrypoint.EntryPointHandler;

import tv.belsario.api.LayoutsConfig;

public class WorkflowClassResolver {
    public LayoutsConfig layoutsConfig;

    public WorkflowClassResolver(LayoutsConfig layoutsConfig) {
        this.layoutsConfig = layoutsConfig;
    }

    /**
     * Example: for EntryPointHandler with CHROMECAST, the result is SmartPlayFlowController. Any
     * other class, or a workflow type that is neither CLASSIC nor CHROMECAST, gives back the input
     * class unchanged. A null layoutsConfig throws a NullPointerException here.
     */
    public Class resolveWorkflowClass(Class clazz) {
        LayoutsConfig.WorkflowType workflowType = layoutsConfig.getWorkflowType();
        Class result = clazz;

        if (EntryPointHandler.class == clazz) {
            if (LayoutsConfig.WorkflowType.CLASSIC.equals(workflowType)) {
                result = DeeplinkWorkflow.class;
            } else if (LayoutsConfig.WorkflowType.CHROMECAST.equals(workflowType)) {
                result = SmartPlayFlowController.class;
            }
        }

        if (SmartPlayState.class == clazz) {
            // The two selection cards share a simple name, so both are fully qualified.
            if (LayoutsConfig.WorkflowType.CLASSIC.equals(workflowType)) {
                result = app.selection.DeviceSelectionCard.class;
            } else if (LayoutsConfig.WorkflowType.CHROMECAST.equals(workflowType)) {
                result = app.playercard2.DeviceSelectionCard.class;
            }
        }

        // Both workflow types resolve to the same presenter here.
        if (PlayerCardState.class == clazz) {
            if (LayoutsConfig.WorkflowType.CLASSIC.equals(workflowType)) {
                result = PlayerCardPresenter.class;
            } else if (LayoutsConfig.WorkflowType.CHROMECAST.equals(workflowType)) {
                result = PlayerCardPresenter.class;
            }
        }

        if (PlayerControlsPresenter.class == clazz) {
            if (LayoutsConfig.WorkflowType.CLASSIC.equals(workflowType)) {
                result = VideoStatusHandler.class;
            } else if (LayoutsConfig.WorkflowType.CHROMECAST.equals(workflowType)) {
                result = FilteringVideoManager.class;
            }
        }

        return result;
    }
}
