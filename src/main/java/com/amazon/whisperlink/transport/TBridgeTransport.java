package com.amazon.whisperlink.transport;

import com.amazon.whisperlink.service.Device;

import org.apache.thrift.transport.TTransport;

/**
 * A transport that reaches a service on behalf of another device, the target device.
 */
public abstract class TBridgeTransport extends TTransport {
    /**
     * The device the connection is for, not the one it passes through.
     */
    public abstract Device getTargetDevice();
}
