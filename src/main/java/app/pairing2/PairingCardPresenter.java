/*
 * Runs the pairing card for the currently selected device. tryStart skips the card when the
 * device's connection does not support pairing. Otherwise it asks the device whether it is already
 * paired, and PairingCheckCallback then finishes, shows the card, or resets the instructions,
 * depending on that answer and on whether a card is already up. A PIN entered by the user goes
 * through submitPin to confirmPairing, and PinConfirmCallback finishes on success or re-checks
 * after 500 ms on a wrong PIN. A device-state broadcast fails the card once the connection state
 * reads DISCONNECTED.
 */
package app.pairing2;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.widget.Toast;

import activity.LayoutsHolder;
import cardcontroller.ControllerNode;
import cardcontroller.DismissableController;
import ui.cards.CardType;
import app.device.DeviceInstance;
import app.devicecache.DeviceStateManager;
import app.devicecache.DeviceStateManagerHolder;
import device.BaseDeviceController;
import device.PairingActions;
import pairing.ui.PairingContract;
import tv.belsario.utils.Async.AsyncManager;
import tv.belsario.utils.ICommandCallback;
import tv.belsario.utils.Logger;
import tv.belsario.utils.BelsarioError;

/**
 *
 * Manages pairing lifecycle
 */
public class PairingCardPresenter extends DismissableController implements PairingContract.PairingPresenter {

    /**
     * Pending delayed re-check posted by scheduleShowPairing. It is held here so failCard can
     * cancel it before it runs showPairing(true) against a failed card.
     */
    public Runnable delayedRunnable;


    public PairingCardPresenter(ControllerNode parent) {
        super(parent);
    }

    @Override
    public boolean showCard() {
        // If the base class refuses to show the card, no fragment is created and no workflow
        // listener is added.
        boolean passed = super.showCard();
        if (!passed) {
            return false;
        }
        // Callbacks later cast fragment to PairingContract.PairingView before calling
        // showMessage2, showConfirmed or resetInstructions on it.
        fragment = LayoutsHolder.getSettings().showPairing(this);
        LayoutsHolder.getPrimaryManager().getWorkflowStatusFor(this).addListener(CardType.PAIRING);
        return true;
    }

    @Override
    public boolean tryStart(ControllerNode parent) {
        boolean started = super.tryStart(parent);
        if (!started) {
            return false;
        }

        // First see if this device even needs pairing
        DeviceInstance device = DeviceStateManagerHolder.getInstance().getCurrentDevice();
        if (device != null) {
            BaseDeviceController connectionInfo = device.connectionInfo;
            if (connectionInfo != null) {
                // A device without pairing support skips the card. The state moves straight to
                // SCREEN_PAIRING_STARTED and the presenter finishes, yet tryStart still reports
                // true.
                if (!connectionInfo.isPairingSupported()) {
                    DeviceStateManagerHolder.getInstance().setState(DeviceStateManager.ConnectionState.SCREEN_PAIRING_STARTED);
                    finish();
                    return true;
                }
            }
        }

        // Only show pairing if the device supports it
        showPairing(false);
        return true;
    }


    @Override
    public void failCard() {
        // Cancels a wrong-PIN retry that is still waiting, so it cannot re-check pairing after the
        // card has failed.
        if (delayedRunnable != null) {
            AsyncManager.cancelUIRunnable(delayedRunnable);
            delayedRunnable = null;
        }
        super.failCard();
    }

    @Override
    public void addListeners() {
        // Every SELECTED_DEVICE_STATE_CHANGED broadcast goes to onConnectionLost, which ignores
        // all states except DISCONNECTED.
        registerReceiver2(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                onConnectionLost();
            }
        }, new IntentFilter("tv.belsario.action.SELECTED_DEVICE_STATE_CHANGED"));
    }

    @Override
    public void submitPin(String pin) {
        DeviceInstance device = DeviceStateManagerHolder.getInstance().getCurrentDevice();
        if (device == null) {
            return;
        }
        BaseDeviceController connectionInfo = device.connectionInfo;
        if (connectionInfo == null) {
            return;
        }

        // Shows an interim message while the device verifies the PIN; the real result arrives
        // later in PinConfirmCallback.
        if (fragment != null) {
            ((PairingContract.PairingView) fragment).showMessage2("Checking...");
        }

        // The callback keeps the pin only so it can log which value was accepted.
        connectionInfo.confirmPairing(pin, new PinConfirmCallback(this, pin));
    }

    @Override
    public void refreshCode() {
        // Passes true because the card is already showing, so an "unpaired" result resets the
        // instructions in place instead of calling showCard again.
        AsyncManager.runOnUI(new Runnable() {
            @Override
            public void run() {
                showPairing(true);
            }
        });
    }

    public final void onConnectionLost() {
        DeviceStateManager.ConnectionState state = DeviceStateManagerHolder.getInstance().getState();
        if (!state.equals(DeviceStateManager.ConnectionState.DISCONNECTED)) {
            return;
        }
        fail();
    }

    /**
     * shouldHaveFragment picks the branch taken in PairingCheckCallback: false on the first check
     * from tryStart, true on refreshCode and on wrong-PIN retries.
     */
    public final void showPairing(boolean shouldHaveFragment) {
        DeviceInstance device = DeviceStateManagerHolder.getInstance().getCurrentDevice();
        if (device == null) {
            return;
        }
        PairingActions pairing = device.connectionInfo;
        if (pairing == null) {
            return;
        }
        pairing.checkPairing(new PairingCheckCallback(this, shouldHaveFragment));
    }

    public final void scheduleShowPairing(long delayMillis) {
        // Only the latest runnable is kept in delayedRunnable, and that is the one failCard can
        // cancel.
        delayedRunnable = new Runnable() {
            @Override
            public void run() {
                showPairing(true);
            }
        };
        AsyncManager.runOnUIDelayed(delayedRunnable, delayMillis);
    }

    /**
     * Maps the checkPairing answer to an action. Paired with a card: showConfirmed, then finish on
     * the UI thread. Paired without a card: finish at once. Unpaired without a card: showCard on
     * the UI thread. Unpaired with a card: resetInstructions on the UI thread.
     */
    public static class PairingCheckCallback implements ICommandCallback<Boolean> {
        public final PairingCardPresenter presenter;
        public final boolean fragmentExists;

        public PairingCheckCallback(PairingCardPresenter presenter, boolean fragmentExists) {
            this.presenter = presenter;
            this.fragmentExists = fragmentExists;
        }
        @Override
        public void onSuccess(Boolean didPairSuccessfully) {

            if (didPairSuccessfully) {
                if (fragmentExists) {

                    AsyncManager.runOnUI(new Runnable() {
                        @Override
                        public void run() {
                            if (presenter.fragment != null) {
                                ((PairingContract.PairingView) presenter.fragment).showConfirmed();
                            }
                            presenter.finish();
                        }
                    });
                } else {
                    // The device was paired before any card was created, so the presenter finishes
                    // without touching the UI.
                    Logger.d(presenter.className, "Device is already paired");
                    presenter.finish();
                }
            } else {
                if (!fragmentExists) {
                    Logger.d(presenter.className, "Device requires pairing: starting new Pairing Fragment");
                    AsyncManager.runOnUI(new Runnable() {
                        @Override
                        public void run() {
                            presenter.showCard();
                        }
                    });
                } else {
                    Logger.d(presenter.className, "Device requires pairing: updating existing Pairing Fragment");
                    AsyncManager.runOnUI(new Runnable() {
                        @Override
                        public void run() {
                            if (presenter.fragment != null) {
                                ((PairingContract.PairingView) presenter.fragment).resetInstructions();
                            }
                        }
                    });
                }
            }
        }

        @Override
        public void onFailure(BelsarioError error) {
            // A pairing-in-progress error only adds a toast, and only when the settings layout has
            // an activity. The code below still fails the presenter.
            if (error != null && "COMMAND_FAILED_PAIRING_IN_PROGRESS".equals(error.getError())) {
                Logger.w(presenter.className, "Start pairing failed because pairing is already in progress");

                final Activity activity = LayoutsHolder.getSettings().getActivity();
                if (activity != null) {
                    // Display a toast to inform user to try again later
                    AsyncManager.runOnUI(new Runnable() {
                        @Override
                        public void run() {
                            Logger.v(presenter.className, "Showing pairing already in progress toast");
                            Toast.makeText(activity,
                                    "Pairing is already in progress. Try again later.",
                                    Toast.LENGTH_SHORT).show();
                        }
                    });

                }
            }

            // Every failure ends in fail(). Without a card it is called directly on the callback's
            // thread; with a card it is posted to the UI thread.
            if (!fragmentExists) {
                Logger.d(presenter.className,
                        "Cannot check pairing. No ClassicPairingCardFragment created. Error=" + ((Throwable)error).getMessage());
                presenter.fail();

            } else {
                Logger.d(presenter.className,
                        "Cannot check pairing. Closing ClassicPairingCardFragment. Error=" + ((Throwable)error).getMessage());



                AsyncManager.runOnUI(new Runnable() {
                    @Override
                    public void run() {
                        presenter.fail();
                    }
                });
            }
        }
    }

    /**
     * Handles the device's answer to confirmPairing for one submitted PIN.
     */
    public static class PinConfirmCallback implements ICommandCallback<Boolean> {
        public final PairingCardPresenter presenter;
        public final String pin;

        public PinConfirmCallback(PairingCardPresenter presenter, String pin) {
            this.presenter = presenter;
            this.pin = pin;
        }

        @Override
        public void onSuccess(Boolean success) {
            if (success) {
                AsyncManager.runOnUI(new Runnable() {
                    @Override
                    public void run() {
                        Logger.d(presenter.className, "Finished (success) - pin=" + pin + " was accepted.");
                        // ownsCard is cleared and the fragment is queued for pending dismissal
                        // before showConfirmed and finish run.
                        presenter.ownsCard = false;
                        if (presenter.fragment != null) {
                            Logger.v(presenter.className, "Mark card for dismissal");
                            LayoutsHolder.getSettings().addPendingDismissal(presenter.fragment);
                        }
                        if (presenter.fragment != null) {
                            ((PairingContract.PairingView) presenter.fragment).showConfirmed();
                        }
                        presenter.finish();
                    }
                });

            } else {
                // Wrong pin
                Logger.d(presenter.className, "Entered incorrect PIN, try again");
                // On a wrong PIN, showPairing(true) runs after 500 ms. An "unpaired" answer then
                // resets the instructions on the existing card.
                presenter.scheduleShowPairing(500);
            }
        }

        @Override
        public void onFailure(BelsarioError error) {
            Logger.d(presenter.className,
                    "Confirm pairing failed with error=" + error.getMessage());
            AsyncManager.runOnUI(new Runnable() {
                @Override
                public void run() {
                    // A transport or device error during confirmation fails the card on the UI
                    // thread.
                    presenter.fail();
                }
            });
        }
    }
}
