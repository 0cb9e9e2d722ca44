/*
 * Builds an AirPlay device whose manufacturer is fixed to Apple and fills it from three TXT keys.
 * Each key is read only when present, so a missing key leaves the service-name value (or the unset
 * field) in place.
 */
package discovery.devices;

import android.os.Build;

import androidx.annotation.NonNull;
import androidx.annotation.RequiresApi;

import java.util.Map;

import device2.ServiceType;
import device2.VizioCastDevice;

/**
 * A {@link ServiceParser} for {@code AirPlay} services.
 */
public class AirPlayParser extends AbstractDeviceParser<VizioCastDevice> {

	/**
	 * TXT attribute keys; lookups are exact-case map lookups.
	 */
	public static final String KEY_DEVICE_ID = "deviceid";
	public static final String KEY_MODEL = "model";
	public static final String KEY_OS_VERSION = "osvers";

	@NonNull
	@Override
	public VizioCastDevice createDevice() {
		final VizioCastDevice device = new VizioCastDevice();

		device.serviceType = ServiceType.AIRPLAY;
		device.deviceServiceType = ServiceType.AIRPLAY.name();
		device.manufacturer = "Apple";

		return device;
	}

	@RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
	@Override
	public void populateAttributes(@NonNull final Map<String, byte[]> mapOfBytes, @NonNull final VizioCastDevice device) {

		if (mapOfBytes.containsKey(KEY_DEVICE_ID)) {
			// One value becomes the id, MAC address and UUID, replacing the service name that
			// populateFromService put in deviceId and serviceUuid.
			final String deviceId = getAttribute(KEY_DEVICE_ID, mapOfBytes);

			device.deviceId = deviceId;
			device.macAddress = deviceId;
			device.serviceUuid = deviceId;
		}

		if (mapOfBytes.containsKey(KEY_MODEL)) {
			// The same model string fills both modelName and modelNumber.
			final String model = getAttribute(KEY_MODEL, mapOfBytes);

			device.modelName = model;
			device.modelNumber = model;
		}

		if (mapOfBytes.containsKey(KEY_OS_VERSION)) {
			device.deviceVersion = getAttribute(KEY_OS_VERSION, mapOfBytes);
		}
	}

}
