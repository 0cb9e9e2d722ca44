package discovery.devices;

import android.net.nsd.NsdServiceInfo;

import androidx.annotation.NonNull;

import device2.BaseService;

/**
 * Given a {@link NsdServiceInfo} instance, parse it into a {@link BaseService}.
 *
 * Implementations of this class will parse a {@link NsdServiceInfo} into a {@link BaseService}
 * based on the parser's type. The parser's type is also its {@link ParserRegistry} key.
 *
 * @param <T> The type of {@link BaseService}.
 */
public interface ServiceParser<T extends BaseService> {

	/**
	 * Parses a service.
	 *
	 * @param serviceInfo The {@link NsdServiceInfo} to parse.
	 * @return The parsed service.
	 */
	@NonNull
	T parse(@NonNull final NsdServiceInfo serviceInfo);

}
