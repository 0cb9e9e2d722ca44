/*
 * Receives the status reports that remote media players send to this device and passes each one on
 * to WhisperplayControllerAdaptor.statusChange. The object serves as both the thrift processor's
 * handler and its implementation.
 */
package com.amazon.whisperplay.fling.media.controller.impl;

import com.amazon.whisperlink.service.fling.media.SimplePlayerStatus;
import com.amazon.whisperlink.service.fling.media.SimplePlayerStatusCb;
import com.amazon.whisperlink.services.DefaultCallback;

import org.apache.thrift.TException;
import org.apache.thrift.TProcessor;

/**
 * The callback through which remote players report their status to the controller adaptor.
 */
public class ProxyStatusCallback extends DefaultCallback implements SimplePlayerStatusCb.Iface {
    /**
     * Wraps this object in the status-callback processor, so each incoming onStatusChanged message
     * is decoded and dispatched to the method below.
     */
    @Override
    public TProcessor createProcessor() {
        return new SimplePlayerStatusCb.Processor<ProxyStatusCallback>(this);
    }

    @Override
    public Object getProcessorImpl() {
        return this;
    }

    @Override
    public void onStatusChanged(String deviceUuid, SimplePlayerStatus status, long position) throws TException {
        // Hands the report to the static adaptor with its device uuid, status and position
        // unchanged.
        WhisperplayControllerAdaptor.statusChange(deviceUuid, status, position);
    }
}
