/*
 * Builds a Vizio cast device from five TXT keys and also rewrites the IP address after the base
 * population step. Each key is read only when present, and a present key with no value is stored
 * as "UNKNOWN".
 */
package discovery.devices;

import android.net.nsd.NsdServiceInfo;
import android.os.Build;

import androidx.annotation.NonNull;
import androidx.annotation.RequiresApi;

import java.util.Map;

import device2.BaseService;
import device2.ServiceType;
import device2.VizioCastDevice;

/**
 * A {@link ServiceParser} for {@code Vizio} services.
 */
public class VizioParser extends AbstractDeviceParser<VizioCastDevice> {

	/**
	 * Attribute keys, matched with exact case; cid is the id, eth the MAC address, wifi the serial
	 * number, mdl the model and mver the version.
	 */
	public static final String KEY_CID = "cid";
	public static final String KEY_ETH = "eth";
	public static final String KEY_WIFI = "wifi";
	public static final String KEY_MODEL = "mdl";
	public static final String KEY_MVER = "mver";

	@NonNull
	@Override
	public VizioCastDevice createDevice() {
		final VizioCastDevice device = new VizioCastDevice();

		device.serviceType = ServiceType.VIZIOCAST;
		device.deviceServiceType = ServiceType.VIZIOCAST.name();
		device.manufacturer = "Vizio";

		return device;
	}

	@RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN)
	@Override
	public void populateFromService(@NonNull final BaseService device, @NonNull final NsdServiceInfo serviceInfo) {
		// The base call has to run first because it sets ipAddress, and the suffix below is
		// appended to that value.
		super.populateFromService(device, serviceInfo);

		// A fixed suffix is appended to the address, and resetInternalMapId is called again
		// afterwards, in the same set-then-reset order the base method uses.
		device.ipAddress += "-VIZIO_PELMENIX";
		device.resetInternalMapId();
	}

	@RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
	@Override
	public void populateAttributes(@NonNull final Map<String, byte[]> mapOfBytes, @NonNull final VizioCastDevice device) {

		if (mapOfBytes.containsKey(KEY_CID)) {
			// A "mdns:" prefix is added, so cid "abc" gives "mdns:abc", and a cid with no value
			// gives "mdns:UNKNOWN".
			final String deviceId = "mdns:" + getAttribute(KEY_CID, mapOfBytes);

			device.deviceId = deviceId;
			device.serviceUuid = deviceId;
		}

		if (mapOfBytes.containsKey(KEY_ETH)) {
			device.macAddress = getAttribute(KEY_ETH, mapOfBytes);
		}

		if (mapOfBytes.containsKey(KEY_WIFI)) {
			// The wifi value is stored as the serial number, not as a MAC address.
			device.serialNumber = getAttribute(KEY_WIFI, mapOfBytes);
		}

		if (mapOfBytes.containsKey(KEY_MODEL)) {
			device.modelName = getAttribute(KEY_MODEL, mapOfBytes);
		}

		if (mapOfBytes.containsKey(KEY_MVER)) {
			device.deviceVersion = getAttribute(KEY_MVER, mapOfBytes);
		}
	}

}
