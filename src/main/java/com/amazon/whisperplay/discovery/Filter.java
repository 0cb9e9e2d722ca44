package com.amazon.whisperplay.discovery;

import java.util.Map;
import java.util.Set;

/**
 * What a discovery listener looks for: the accepted values of each key.
 */
public interface Filter {
    Map<FilterKey, Set<String>> getFilterMap();
}
