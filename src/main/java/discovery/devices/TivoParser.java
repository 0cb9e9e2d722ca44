/*
 * Builds a TiVo device with a fixed manufacturer and fills it from two TXT keys. Each key is read
 * only when present, so a missing key leaves the earlier value.
 */
package discovery.devices;

import android.os.Build;

import androidx.annotation.NonNull;
import androidx.annotation.RequiresApi;

import java.util.Map;

import device2.ServiceType;
import device2.VizioCastDevice;

/**
 * A {@link ServiceParser} for {@code Tivo} services.
 */
public class TivoParser extends AbstractDeviceParser<VizioCastDevice> {

	public static final String KEY_PLATFORM_NAME = "platformName";
	public static final String KEY_TSN = "TSN";

	@NonNull
	@Override
	public VizioCastDevice createDevice() {
		final VizioCastDevice device = new VizioCastDevice();

		device.serviceType = ServiceType.TIVO;
		device.deviceServiceType = ServiceType.TIVO.name();
		device.manufacturer = "Tivo";

		return device;
	}

	@RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
	@Override
	public void populateAttributes(@NonNull final Map<String, byte[]> mapOfBytes, @NonNull final VizioCastDevice device) {

		if (mapOfBytes.containsKey(KEY_TSN)) {
			// The TSN value becomes deviceId, serialNumber and serviceUuid, overriding the
			// service-name defaults.
			final String deviceId = getAttribute(KEY_TSN, mapOfBytes);

			device.deviceId = deviceId;
			device.serialNumber = deviceId;
			device.serviceUuid = deviceId;
		}

		if (mapOfBytes.containsKey(KEY_PLATFORM_NAME)) {
			device.modelName = getAttribute(KEY_PLATFORM_NAME, mapOfBytes);
		}
	}

}
