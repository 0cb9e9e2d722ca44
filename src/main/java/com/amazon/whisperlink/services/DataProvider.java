package com.amazon.whisperlink.services;

/**
 * A processor that may serve data files by key.
 */
public interface DataProvider {
    /**
     * Returns the path of the data stored under the key, or null if there is none.
     */
    String getDataPath(String dataKey);

    /**
     * Whether this processor serves data files through getDataPath.
     */
    boolean isDataProvider();
}
