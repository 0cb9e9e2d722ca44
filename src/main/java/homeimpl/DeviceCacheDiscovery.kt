/*
 * Exposes the app's device cache as home discovery. getDevices converts the cache's allowed
 * devices into HomeDevice values. subscribe and unsubscribe attach and detach a local broadcast
 * receiver that tells discovery listeners when the cache changes. The same receiver instance is
 * registered and removed, so subscribe and unsubscribe calls should be paired.
 */
package homeimpl

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter

import androidx.localbroadcastmanager.content.LocalBroadcastManager

import app.discovery2.DeviceCache

import tv.belsario.homeos.discovery.HomeDevice
import tv.belsario.homeos.discovery.HomeDeviceType
import tv.belsario.homeos.discovery.HomeDiscoveryCommon

internal class DeviceCacheDiscovery(context: Context) : HomeDiscoveryCommon() {

	/**
	 * The application context is kept, so this object does not hold on to the context it was
	 * given.
	 */
	private val appContext = context.applicationContext

	override fun getDevices(): MutableList<HomeDevice> {
		val deviceInstances = DeviceCache.getInstance().allowedDevices
		val homeDevices = deviceInstances.map { deviceInstance ->
			HomeDevice(deviceInstance.deviceId, deviceInstance.friendlyName, deviceInstance.modelName, deviceInstance.modelNumber, deviceInstance.manufacturer, HomeDeviceType.ofValue(deviceInstance.deviceType.mConfigName))
		}
		return homeDevices.toMutableList()
	}

	override fun subscribe() {
		LocalBroadcastManager.getInstance(appContext).registerReceiver(receiver,
				IntentFilter("tv.belsario.action.DEVICE_CACHE_CHANGED"))
	}

	override fun unsubscribe() {
		LocalBroadcastManager.getInstance(appContext).unregisterReceiver(receiver)
	}

	// Notifies the discovery listeners whenever the device cache changes
	private val receiver: BroadcastReceiver = object : BroadcastReceiver() {
		// The intent's contents are ignored; any broadcast of the action triggers a notification
		// to listeners.
		override fun onReceive(context: Context?, intent: Intent?) {
			notifyDiscoveryListeners()
		}
	}

}
