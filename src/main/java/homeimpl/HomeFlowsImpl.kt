/*
 * Starts the cast home flow. startFlow checks that the SDK is active and that the options carry an
 * Activity, and hands over to runFlow only for the CAST type. runFlow refuses to start while a
 * screen device is set or connecting. Otherwise it records the requested flow state and, for
 * SELECT_DEVICE, preselects the matching cached device before the cast icon action runs.
 */
package homeimpl

import android.app.Activity

import activity.LayoutsHolder

import app.device.DeviceInstance
import app.discovery2.DeviceCache
import app.devicecache.DeviceStateManager
import app.devicecache.DeviceStateManagerHolder

import device.selection.AutoSelector

import tv.belsario.api.BelsarioContext
import tv.belsario.homeos.discovery.HomeDevice
import tv.belsario.homeos.flows.HomeFlowOptions
import tv.belsario.homeos.flows.HomeFlowState
import tv.belsario.homeos.flows.HomeFlowType
import tv.belsario.homeos.flows.HomeFlows
import tv.belsario.utils.Logger

internal class HomeFlowsImpl : HomeFlows() {

	companion object {
		private val TAG = "HomeFlowsAndroidImpl"
	}

	override fun startFlow(type: HomeFlowType, state: HomeFlowState, options: HomeFlowOptions) {
		// An inactive SDK and a non-Activity context both end in a logged early return; the caller
		// gets no other signal.
		if (!BelsarioContext.getInstance().isActive) {
			Logger.i(TAG, "startFlow invoked while SDK was inactive")
			return
		}

		val activity = options.context as? Activity
		if (activity == null) {
			Logger.e(TAG, "VZBSDK: startFlow - must have valid Activity context")
			return
		}
		// Flow types other than CAST pass the checks but do nothing.
		if (type == HomeFlowType.CAST) {
			runFlow(activity, state, options)
		}
	}


	private fun runFlow(activity: Activity, state: HomeFlowState, options: HomeFlowOptions) {
		if (DeviceStateManagerHolder.getInstance().getScreenDevice() != null || DeviceStateManagerHolder.getInstance().isConnectingState()) {
			Logger.e(TAG, "VZBSDK: selectDevice - device is already selected.")
			return
		}

		val entryPointManager = LayoutsHolder.getPrimaryManager().createEntryPointManager()
		val workflowState = entryPointManager.getSessionState()
		workflowState.setFlowState(state)
		val device = options.device

		when (state) {
			HomeFlowState.SELECT_DEVICE -> {
				// If the device is null or not among the allowed devices, nothing is preselected,
				// and the cast icon action still runs below.
				val foundDevice = findDevice(device)
				if (foundDevice != null) {
					val autoSelector = workflowState.getTracker()
					autoSelector.setPolicy(AutoSelector.SelectionPolicy.SpecificDeviceInstance, false)
					autoSelector.setSpecificDevice(foundDevice)
					DeviceStateManagerHolder.getInstance().changeState(DeviceStateManager.ConnectionState.DISCONNECTED, null)
				}
			}
			else -> {

			}
		}
		// Reached for every state that passes the guard, with or without a preselected device.
		entryPointManager.onCastIcon(activity);
	}

	/**
	 * Searches the allowed devices linearly by deviceId and returns the first match. A null device
	 * or an id with no match gives null.
	 */
	fun findDevice(device: HomeDevice?): DeviceInstance? {
		if (device == null) {
			return null
		}

		val deviceInstances : List<DeviceInstance> = DeviceCache.getInstance().allowedDevices

		var foundDevice : DeviceInstance? = null

		for (deviceInstance in deviceInstances) {
			if (deviceInstance.deviceId == device.deviceId) {
				foundDevice = deviceInstance
				break
			}
		}
		return foundDevice
	}


}
