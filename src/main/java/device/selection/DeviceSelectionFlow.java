/*
 * Runs the device-selection step of a card flow: on start it tries the AutoSelector and moves on
 * at once when it can, otherwise it may wait for discovery with a DeviceCacheWaiter while showing
 * a finding card. When the waiter reports, the card is removed and the flow moves on to
 * SmartPlayState, deferred until setVisible when a shown card has not yet been reported visible.
 * Confirming from the card instead selects the local device and moves to ModeSwitchHandler.
 * Failing or finishing stops any waiter so its timeout and receiver do not outlive the flow.
 */
package device.selection;

import activity.LayoutsHolder;
import app.config.ConfigProxy;
import app.device.DeviceInstance;
import app.devicecache.DeviceStateManagerHolder;
import app.discovery2.DeviceCache;
import app.discovery2.DiscoveryManager2;
import app.flow.state.ModeSwitchHandler;
import app.pairing2.SmartPlayState;
import cardcontroller.ChildHostController;
import cardcontroller.ControllerNode;
import tv.belsario.utils.Logger;
import tv.belsario.utils.appstatemonitor.AppStateMonitor;
import ui.finding.FindingContract;

public class DeviceSelectionFlow extends ChildHostController implements DeviceSelectionHost, FindingContract.Callbacks
{
    public DeviceCacheWaiter deviceWaiter;

    /**
     * Last value passed to setVisible; cleared when invokeOnFinish finishes straight away.
     */
    public boolean devicesReady = false;
    /**
     * Set when a finish had to wait for setVisible; the next setVisible call consumes it.
     */
    public boolean finishPending = false;

    public DeviceSelectionFlow(ControllerNode node)
    {
        super(node);
    }

    @Override
    public boolean showCard()
    {
        if (!super.showCard())
            return false;

        fragment = LayoutsHolder.getSettings().showFinding(this);

        return true;
    }

    @Override
    public boolean tryStart(ControllerNode node)
    {
        if (!super.tryStart(node))
            return false;

        // Same tracker that getAutoSelector hands to the waiter, so policy and selection are
        // shared between them.
        AutoSelector autoSelector = LayoutsHolder.getPrimaryManager().getWorkflowStatusFor(this).getTracker();

        autoSelector.autoSelect();

        // Invoke onFinish if a device was already auto-selected
        // Invoke onFinish if the policy is none and there are devices available
        if (null != autoSelector.getSelectedDevice())
        {
            Logger.v(className, "invoking OnFinish as getAutomaticallySelectedDeviceInstance is not null");
            finish();

            return true;
        }
        else if (autoSelector.getPolicy() == AutoSelector.SelectionPolicy.None && DeviceCache.getInstance().getSortedDeviceCount() > 0)
        {
            Logger.v(className, "invoking OnFinish as AutomaticDeviceSelectionPolicy is none and there are available devices");
            finish();

            return true;
        }
        // we don't have a device of the preferred type
        else
        {
            // Waiting happens only when the policy asks for it and discovery time remains;
            // otherwise the flow moves on without a device.
            if (autoSelector.isWaitForDiscovery())
            {
                // Remaining wait is getMaxCardCount minus the seconds the scan has run, e.g. 30 -
                // 12 = 18 seconds; at 30 or more elapsed seconds the result is zero or negative
                // and no wait starts.
                long currentTimeInSeconds = ConfigProxy.getInstance().getMaxCardCount() - DiscoveryManager2.getInstance().getScanElapsedSeconds();

                if (currentTimeInSeconds > 0)
                {
                    Logger.v(className, "Wait for devices to be discovered remainingTime=" + currentTimeInSeconds);

                    // Wait for devices to be discovered - pass in the remaining time in seconds
                    deviceWaiter = new DeviceCacheWaiter(this);
                    deviceWaiter.startWaiting(currentTimeInSeconds);

                    // The card is shown only while the app is in the foreground; otherwise the
                    // waiter runs without a card being shown here.
                    if (AppStateMonitor.getInstance().isAppInForeground())
                    {
                        Logger.v(className, "Show finding device card");
                        showCard();
                    }

                    return true;
                }
            }

            Logger.d(className, "Invoking onFinish as we don't have to wait for the devices to be discovered");
            finish2();
        }

        return true;
    }

    @Override
    public boolean doFail()
    {
        // Stops the waiter so its timeout and receiver cannot call back into a flow that has
        // ended.
        if (deviceWaiter != null)
            deviceWaiter.stopWaiting();

        return super.doFail();
    }

    @Override
    public boolean doFinish()
    {
        if (deviceWaiter != null)
            deviceWaiter.stopWaiting();

        return super.doFinish();
    }

    @Override
    public AutoSelector getAutoSelector()
    {
        return LayoutsHolder.getPrimaryManager().getWorkflowStatusFor(this).getTracker();
    }

    @Override
    public void onDeviceSelected(DeviceInstance deviceInstance) // DeviceCacheWaiter
    {
        // The device argument is not used; the choice is already held in the shared AutoSelector.
        invokeOnFinish();
    }

    @Override
    public void onConfirm()
    {
        // Confirming picks the local device and switches mode instead of going on to
        // SmartPlayState.
        DeviceStateManagerHolder.getInstance().selectDevice(DeviceInstance.getLocalDevice());
        tryFinish(new ModeSwitchHandler(this));
    }

    /**
     * Finishing is deferred until this reports visible, so finish2 never runs before a card that
     * was shown has been reported visible.
     */
    @Override
    public void setVisible(boolean visible)
    {
        devicesReady = visible;
        if (finishPending)
        {
            finishPending = false;
            finish2();
        }
    }

    public final void invokeOnFinish()
    {
        Logger.d(className, "invokeOnFinish");

        ownsCard = false;
        if (fragment != null)
            LayoutsHolder.getCardManager().removeCard(fragment);

        // Finish now if the card was reported visible or never shown, otherwise once it is
        if (devicesReady || fragment == null)
        {
            devicesReady = false;
            finish2();
        }
        else
            finishPending = true;
    }

    public final void finish2()
    {
        tryFinish(new SmartPlayState(this));
    }
}
