/*
 * Ties local broadcast receivers to the lifecycle. A successful start calls addListeners. A
 * successful stop, finish or fail unregisters every receiver recorded through registerReceiver2
 * and forgets them all. Receivers that subclasses register in addListeners therefore stay
 * registered until one of those transitions succeeds; pausing leaves them in place.
 */
package cardcontroller;

import android.content.BroadcastReceiver;
import android.content.IntentFilter;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import java.util.HashMap;

import tv.belsario.api.BelsarioContext;
import tv.belsario.utils.Logger;

public abstract class ReceiverController extends LifecycleController {
    /**
     * Receivers registered through registerReceiver2, keyed by receiver; removeListeners walks the
     * keys.
     */
    public HashMap<BroadcastReceiver, IntentFilter> receivers = new HashMap<>();

    @Override
    public boolean doStart() {
        if (super.doStart()) {
            addListeners();
            return true;
        }
        return false;
    }

    @Override
    public boolean doStop() {
        if (super.doStop()) {
            removeListeners();
            return true;
        }
        return false;
    }

    @Override
    public boolean doFinish() {
        if (super.doFinish()) {
            removeListeners();
            return true;
        }
        return false;
    }

    @Override
    public boolean doFail() {
        if (super.doFail()) {
            removeListeners();
            return true;
        }
        return false;
    }

    public void addListeners() {
        Logger.d(className, "Adding listeners");
    }

    public void registerReceiver2(BroadcastReceiver receiver, IntentFilter intentFilter) {
        receivers.put(receiver, intentFilter);
        // Registers with the local broadcast manager for the app context, so only broadcasts sent
        // through that manager in this process arrive.
        LocalBroadcastManager.getInstance(BelsarioContext.getInstance().getContext()).registerReceiver(receiver, intentFilter);
    }

    public void removeListeners() {
        Logger.d(className, "Removing listeners");
        for (BroadcastReceiver receiver : receivers.keySet()) {
            LocalBroadcastManager.getInstance(BelsarioContext.getInstance().getContext()).unregisterReceiver(receiver);
        }
        // Cleared after the loop, so a later start registers fresh receivers into an empty map.
        receivers.clear();
    }

}
