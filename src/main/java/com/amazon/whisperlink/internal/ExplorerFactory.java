package com.amazon.whisperlink.internal;

/**
 * A plug-in's source of explorers.
 */
public interface ExplorerFactory {
    /**
     * The explorers this plug-in contributes to discovery.
     */
    Explorer[] createExplorers();
}
