package com.amazon.whisperlink.util;

import com.amazon.whisperlink.core.platform.PlatformCoreManager;
import com.amazon.whisperlink.internal.Explorer;

import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

/**
 * Maps the platform's explorers to the channels (transports) they discover on, and back.
 */
public final class TransportUtil {
    private TransportUtil() {
    }

    /** Ids of the explorers that discover on any of the channels. */
    public static Set<String> getExplorerIdsByTransportIds(List<String> transportIds) {
        // Keeps the platform's explorer order and drops repeated ids. A null list gives an empty
        // set, never null.
        Set<String> explorerIds = new LinkedHashSet<String>();
        if (transportIds != null) {
            for (Explorer explorer : PlatformCoreManager.getPlatformManager().getExplorers()) {
                // An explorer counts when its channel is any of the given ids.
                if (transportIds.contains(explorer.getTransportIdentifier())) {
                    explorerIds.add(explorer.getExplorerIdentifier());
                }
            }
        }
        return explorerIds;
    }

    /** The channel the explorer discovers on, or null for an unknown explorer. */
    public static String getTransportIdByExplorerId(String explorerId) {
        // A null id gives null without asking the platform manager.
        Explorer explorer = explorerId == null ? null : PlatformCoreManager.getPlatformManager().getExplorer(explorerId);
        return explorer == null ? null : explorer.getTransportIdentifier();
    }
}
