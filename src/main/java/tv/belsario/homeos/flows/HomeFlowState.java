package tv.belsario.homeos.flows;

/**
 * Where a flow starts: DEFAULT shows the device picker, SELECT_DEVICE connects to the device given
 * in the options when it is found.
 */
public enum HomeFlowState {
    DEFAULT, SELECT_DEVICE
}
