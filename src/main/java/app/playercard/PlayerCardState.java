/*
 * Child controller that PlayerCardSwitcher starts after the switch-video presenter ends. It hosts
 * children through ChildHostController and drops every sync message it receives.
 */
package app.playercard;

import tv.belsario.sync.channel.base.SyncMessageEmitter;
import tv.belsario.sync.message.SyncMessage;
import cardcontroller.ChildHostController;
import cardcontroller.ControllerNode;

public class PlayerCardState extends ChildHostController implements SyncMessageEmitter.SyncMessageReceiver {

    public PlayerCardState(ControllerNode parent) {
        super(parent);
    }


    @Override
    public void onReceive(SyncMessage syncMessage) {
        // Sync messages are ignored in this state
    }
}
