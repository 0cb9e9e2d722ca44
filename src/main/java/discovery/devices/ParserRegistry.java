package discovery.devices;

import android.net.nsd.NsdServiceInfo;
import android.os.Build;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.RequiresApi;
import androidx.annotation.VisibleForTesting;

import java.util.HashMap;
import java.util.Map;

import device2.BaseService;
import device2.ServiceType;

/**
 * A registry for {@link ServiceParser} instances.
 *
 * This registry supports lazy-loading using the most basic of factories. Parsers that are created
 * by calling {@link #parse(NsdServiceInfo)} are added to the registry.
 */
@RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN)
public class ParserRegistry {

	/**
	 * Keyed by the raw NSD service type string; every access below goes through the synchronized
	 * getParser or registerParser.
	 */
	@VisibleForTesting
	public static final Map<String, ServiceParser> PARSERS = new HashMap<>();

	/**
	 * Parses a service.
	 *
	 * @param serviceInfo The {@link NsdServiceInfo} to parse.
	 * @return The {@link BaseService} or {@code null} if the {@link NsdServiceInfo} isn't supported.
	 */
	@Nullable
	public static BaseService parse(@NonNull final NsdServiceInfo serviceInfo) {
		// The lookup and the later registration are separate locked calls, so two threads may both
		// create a parser for one type; the last put wins and both results still parse.
		final String serviceType = serviceInfo.getServiceType();
		ServiceParser parser = getParser(serviceType);

		if (parser != null) {
			return parser.parse(serviceInfo);
		}

		// Parser creation runs only on a registry miss; a type with no parser returns null and
		// nothing is stored, so it is retried on every call.
		parser = createParser(serviceType);

		if (parser != null) {
			registerParser(serviceType, parser);

			return parser.parse(serviceInfo);
		}

		return null;
	}

	/**
	 * Gets a {@link ServiceParser} from the registry based on the service type.
	 *
	 * @param serviceType The service type of the {@link ServiceParser}.
	 * @return The {@link ServiceParser} or {@code null} if the registry doesn't have a {@link ServiceParser} for the service type.
	 */
	@Nullable
	public static synchronized ServiceParser getParser(@NonNull final String serviceType) {
		return PARSERS.get(serviceType);
	}

	/**
	 * Registers a {@link ServiceParser} with the registry.
	 *
	 * @param serviceType The service type of the {@link ServiceParser}
	 * @param parser The {@link ServiceParser} to register.
	 */
	public static synchronized void registerParser(@NonNull final String serviceType, @NonNull final ServiceParser parser) {
		PARSERS.put(serviceType, parser);
	}

	/**
	 * Creates a parser based on the given service type.
	 *
	 * @param serviceType The service type of the {@link ServiceParser}
	 * @return The {@link ServiceParser} or {@code null} if the {@code serviceType} isn't supported.
	 */
	@Nullable
	@VisibleForTesting
	public static ServiceParser createParser(@NonNull final String serviceType) {

		// The incoming type must equal the enum value exactly; case or trailing-dot differences
		// fall through to null.
		if (ServiceType.AIRPLAY.value.equals(serviceType)) {
			return new AirPlayParser();
		}
		if (ServiceType.TIVO.value.equals(serviceType)) {
			return new TivoParser();
		}
		if (ServiceType.VIZIOCAST.value.equals(serviceType)) {
			return new VizioParser();
		}

		return null;
	}

}
