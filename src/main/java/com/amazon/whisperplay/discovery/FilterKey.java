package com.amazon.whisperplay.discovery;

import java.util.Set;

/**
 * A key of a discovery filter, with the way its values are written to the discovery service.
 */
public interface FilterKey {
    String getName();

    /**
     * Writes the accepted values as the single string the discovery service takes for this key.
     */
    String valueToString(Set<String> values);
}
