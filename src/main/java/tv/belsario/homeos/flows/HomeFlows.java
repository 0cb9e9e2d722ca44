package tv.belsario.homeos.flows;

/**
 * Starts the SDK's flows from the app's own screens.
 */
public abstract class HomeFlows {

    /**
     * The options carry the Activity that shows the cards, and the device for SELECT_DEVICE.
     */
    public abstract void startFlow(HomeFlowType type, HomeFlowState state, HomeFlowOptions options);
}
