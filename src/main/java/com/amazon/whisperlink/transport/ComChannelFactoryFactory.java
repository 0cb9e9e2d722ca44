package com.amazon.whisperlink.transport;

/**
 * A plug-in's source of communication channels.
 */
public interface ComChannelFactoryFactory {
    /**
     * One plug-in may supply several channels at once.
     */
    TCommunicationChannelFactory[] createFactories();
}
