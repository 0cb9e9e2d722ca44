package tv.belsario.api.session

import androidx.annotation.VisibleForTesting
import device.SyncDeviceController
import org.json.JSONObject
import tv.belsario.utils.Logger

/**
 * Class that handles custom events: sends them through the device controller and
 * dispatches received ones to the handlers registered by event name.
 */
class BelsarioEventManager(val mDeviceController: SyncDeviceController?) {

    companion object {
        const val TAG = "VZBSDK_EventManager"
    }

    @VisibleForTesting(otherwise = VisibleForTesting.PRIVATE)
    val eventHandlers: MutableMap<String, MutableSet<BelsarioEventHandler>?> = HashMap()

    fun sendEventWithName(name: String, data: JSONObject) {
        // With no device controller the event is dropped without notice.
        mDeviceController?.sendEvent(name, data)
    }

    fun registerForEvent(eventName: String, belsarioEventHandler: BelsarioEventHandler) {
        Logger.d(TAG, "Register event handler = $belsarioEventHandler for event = $eventName")
        // The first registration for a name creates its set. Adding the same handler twice keeps
        // one entry, so it is called once per event.
        val handlers = if (eventHandlers.containsKey(eventName)) {
            eventHandlers[eventName]
        } else {
            HashSet()
        }
        handlers?.add(belsarioEventHandler)
        eventHandlers[eventName] = handlers
    }

    fun unregisterForEvent(eventName: String, belsarioEventHandler: BelsarioEventHandler) {
        Logger.d(TAG, "Unregister event handler = $belsarioEventHandler for event = $eventName")
        val handlers = eventHandlers[eventName]
        if (eventHandlers.containsKey(eventName) && handlers != null) {
            // An emptied set stays in the map, so a name once registered never leaves it.
            handlers.remove(belsarioEventHandler)
        }
    }

    /**
     * Locates handlers by event name and calls their `onEvent` methods.
     */
    fun dispatchEvent(event: BelsarioEvent) {
        Logger.d(TAG, "onEvent invoked with event = $event")
        val handlers = eventHandlers[event.name]
        if (handlers != null) {
            for (handler in handlers.toList()) {
                Logger.d(TAG, "onEvent - propagating onEvent to handler = $handler")
                // Handlers are called in set order, which a HashSet does not fix. If onEvent
                // registers or unregisters for the same name, the loop still runs over the
                // handlers copied before the first call.
                handler.onEvent(event)
            }
        }
    }
}
