/*
 * Controller stage that starts the cast introduction rule check, shows the introduction card once
 * the check succeeds, and hands a device picked on that card to a DeviceSelectionFlow. The
 * fragment set by showCard is shared with onDeviceSelected and refreshDevices, which skip it while
 * it is null. A matching device cache broadcast refreshes the fragment's device list.
 */
package app.cast;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import app.cast.intro.CastIntroductionContract;
import app.discovery2.DeviceCache;
import app.metrics.MetricsReporter;
import app.smarthelp.CastIntroductionRule;
import app.smarthelp.SmartHelpChecker;
import activity.LayoutsHolder;
import app.device.DeviceInstance;
import cardcontroller.ControllerNode;
import cardcontroller.DismissableController;
import device.selection.AutoSelector;
import device.selection.DeviceSelectionFlow;
import ui.cards.CardType;

import tv.belsario.utils.Logger;

/**
 * DeviceCacheStage shows the cast introduction card and hands the picked device on to device selection
 */
public class DeviceCacheStage extends DismissableController implements CastIntroductionContract.DeviceSelectionListener {

    public DeviceCacheStage(ControllerNode aParent) {
        super(aParent);
    }

    @Override
    public boolean tryStart(ControllerNode aParent) {
        // If the parent refuses the start, no rule check runs and the caller gets false.
        if (!super.tryStart(aParent)) {
            return false;
        }

        SmartHelpChecker helpChecker = new SmartHelpChecker();
        helpChecker.check(
                new CastIntroductionRule(),
                new DeviceCacheCallback(this)
        );
        // Returns true before the check reports back; the card appears later, only through
        // DeviceCacheCallback.
        return true;
    }

    @Override
    public boolean showCard() {
        if (!super.showCard()) {
            return false;
        }

        fragment = LayoutsHolder.getSettings().showCastIntroduction(this);
        // A null fragment means no card is on screen, so the stage fails rather than wait on a
        // card that cannot report back.
        if (fragment == null) {
            fail(); // abandon ship
            return false;
        }

        LayoutsHolder.getPrimaryManager().getWorkflowStatusFor(this).addListener(CardType.CAST_INTRODUCTION);
        MetricsReporter.logCastIntroCardShown();
        return true;
    }

    @Override
    public void addListeners() {
        super.addListeners();

        registerReceiver2(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                Logger.d(
                        className,
                        "DEVICE_CACHE_ALLOWED_DEVICES_CHANGED_EVENT received"
                );
                refreshDevices();
            }
        }, new IntentFilter("tv.belsario.action.DEVICE_CACHE_CHANGED"));
    }

    @Override
    public void onDeviceSelected(DeviceInstance aDevice) {
        ownsCard = false;
        if (fragment != null) {
            LayoutsHolder.getCardManager().removeCard(fragment);
        }
        // The tracker is set to the SpecificDeviceInstance policy and given aDevice before
        // tryFinish hands over to DeviceSelectionFlow.
        LayoutsHolder.getPrimaryManager().getWorkflowStatusFor(this).getTracker().setPolicy(
                AutoSelector.SelectionPolicy.SpecificDeviceInstance,
                false
        );
        LayoutsHolder.getPrimaryManager().getWorkflowStatusFor(this).getTracker().setSpecificDevice(aDevice);
        tryFinish(new DeviceSelectionFlow(this));
    }


    /**
     * *
     * * Helper methods
     * *
     **/

    public final void refreshDevices() {
        // Broadcasts that arrive before showCard sets a fragment are ignored; the cast requires
        // the fragment to implement IntroductionView.
        if (fragment != null) {

            ((CastIntroductionContract.IntroductionView)fragment).showDevices(
                    DeviceCache.getInstance().getSortedDevices()
            );

        }
    }


}
