/*
 * Publishes an application's CustomMediaPlayer as a hosted service under the given service id.
 * Incoming SimplePlayer calls are decoded by a processor and run directly on that player object.
 */
package com.amazon.whisperplay.fling.media.receiver.impl;

import android.content.Context;

import com.amazon.whisperlink.service.fling.media.SimplePlayer;
import com.amazon.whisperlink.services.DefaultService;
import com.amazon.whisperplay.fling.media.service.CustomMediaPlayer;

import org.apache.thrift.TProcessor;

/**
 * Hosts an application's media player as a service: the player's calls go to it.
 */
public class ProxyPlayerService extends DefaultService {
    private final CustomMediaPlayer player;

    /**
     * The service id goes to DefaultService; the player is kept so that both the processor and
     * getProcessorImpl hand out the same instance.
     */
    public ProxyPlayerService(Context context, String serviceId, CustomMediaPlayer player) {
        super(serviceId);
        this.player = player;
    }

    @Override
    public TProcessor createProcessor() {
        // A new processor is built on each call, but each one dispatches to the one stored player.
        return new SimplePlayer.Processor<CustomMediaPlayer>(player);
    }

    @Override
    public Object getProcessorImpl() {
        return player;
    }
}
