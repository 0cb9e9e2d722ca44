/*
 * Forwards incoming sync event messages to the current session's event manager, then hands every
 * message, whether an event or not, to the base extension's own handling.
 */
package eventrouting

import app.sync.base.BaseSyncClient

import sync.ext.SyncClientExtension

import tv.belsario.api.BelsarioContext
import tv.belsario.api.session.BelsarioEvent
import tv.belsario.sync.message.SyncMessage
import tv.belsario.sync.message.SyncMessageEvent
import tv.belsario.utils.Logger

class EventRoutingExtension(client: BaseSyncClient?) : SyncClientExtension(client) {

    companion object {
        private val TAG = "VZBSDK_EventRoutingExtension"
    }

    override fun onReceive(message: SyncMessage) {
        // Only SyncMessageEvent instances are dispatched. Any other message goes straight to
        // super.onReceive.
        if (message is SyncMessageEvent) {
            val currentSession = BelsarioContext.getInstance().sessionManager?.currentSession
            Logger.d(TAG,
                    "Received event message = " + message + " when current session is " + currentSession)

            // dispatching
            val belsarioEvent = BelsarioEvent(message.eventName, message.eventData)
            // The session is looked up again here with null-safe calls. If there is no session
            // manager, session or event manager, the event is logged and then dropped without
            // error.
            BelsarioContext.getInstance().sessionManager?.currentSession?.belsarioEventManager?.dispatchEvent(belsarioEvent)
        }

        //call super class to process the message
        super.onReceive(message)
    }
}
