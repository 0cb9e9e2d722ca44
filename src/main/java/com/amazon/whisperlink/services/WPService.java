package com.amazon.whisperlink.services;

import com.amazon.whisperlink.service.Registrar;

import org.apache.thrift.TException;

import java.util.List;

/**
 * The service interface in the WhisperLink framework
 * 
 */
public interface WPService extends WPProcessor {
    /**
     * Allows you to register your service with the Registrar.
     * 
     * @param client
     *            The Registrar.Iface the service is registered with.
     * @param transports
     *            A list of transports registered with this service.
     * @throws TException
     *             If the registration fails.
     */
    void register(Registrar.Iface client, List<String> transports) throws TException;
}
