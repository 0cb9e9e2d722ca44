/*
 * Turns an NsdServiceInfo into a device object in three ordered steps: createDevice builds a
 * subclass-specific instance, populateFromService fills address and name fields (API 16+), then
 * populateAttributes reads TXT attributes (API 21+). Because attributes are applied last, any
 * value a subclass takes from them overwrites the service-name defaults. On older API levels the
 * device keeps only the createDevice defaults.
 */
package discovery.devices;

import android.net.nsd.NsdServiceInfo;
import android.os.Build;

import androidx.annotation.NonNull;
import androidx.annotation.RequiresApi;

import java.nio.charset.StandardCharsets;
import java.util.Map;

import device2.BaseService;

public abstract class AbstractDeviceParser<T extends BaseService> implements ServiceParser {

	@NonNull
	@Override
	public T parse(@NonNull final NsdServiceInfo serviceInfo) {
		final T baseService = createDevice();

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
			populateFromService(baseService, serviceInfo);
		}
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			// getAttributes needs API 21, and its absent result is skipped so subclasses always
			// receive a non-null map.
			@SuppressWarnings("unchecked") final Map<String, byte[]> attributes = serviceInfo.getAttributes();

			if (attributes != null) {
				populateAttributes(attributes, baseService);
			}
		}

		return baseService;
	}

	@NonNull
	public abstract T createDevice();

	@RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN)
	public void populateFromService(@NonNull final BaseService device, @NonNull final NsdServiceInfo serviceInfo) {
		// Set basic fields
		device.ipAddress = serviceInfo.getHost().getHostAddress();
		device.resetInternalMapId();

		device.deviceId = serviceInfo.getServiceName();
		device.friendlyName = serviceInfo.getServiceName();
		device.serviceUuid = serviceInfo.getServiceName();
	}

	@RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
	public abstract void populateAttributes(@NonNull final Map<String, byte[]> mapOfBytes, @NonNull final T device);

	@RequiresApi(api = Build.VERSION_CODES.KITKAT)
	public String getAttribute(@NonNull final String key, @NonNull final Map<String, byte[]> mapOfBytes) {
		try {
			// If the key is missing or maps to a null value, the String constructor throws and the
			// catch returns "UNKNOWN". So a key that is present but has no value yields "UNKNOWN",
			// not null.
			return new String(mapOfBytes.get(key), StandardCharsets.UTF_8);
		} catch (Exception e) {
			return "UNKNOWN";
		}
	}

}
