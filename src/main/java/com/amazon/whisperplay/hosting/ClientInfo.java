package com.amazon.whisperplay.hosting;

/**
 * The client of a call to a hosted service.
 */
public interface ClientInfo {
    String getUuid();

    String getAccountHint();

    String getAppId();

    /**
     * @return "LOCAL_NETWORK", "cloud" or the id of another channel
     */
    String getChannel();
}
