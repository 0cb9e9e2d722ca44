package com.amazon.whisperlink.services;

import com.amazon.whisperlink.service.Description;
import com.amazon.whisperlink.service.Device;
import com.amazon.whisperlink.transport.TBridgeTransport;

import org.apache.thrift.transport.TTransport;

/**
 * This class has extended functionality to enable accessing the TBridgeTransport target device.
 * 
 * @see DefaultService
 */
public abstract class DefaultBridgeService extends DefaultService {

    /**
     * Constructor which initializes the service description with SID only.
     * 
     * @param sid
     *            The SID of the service.
     */
    public DefaultBridgeService(final String sid) {
        super(sid);
    }

    /**
     * Constructor which initializes the service description with a description
     * object.
     * 
     * @param description
     *            The service description.
     */
    public DefaultBridgeService(final Description description) {
        super(description);
    }

    /**
     * Returns the target device only when the transport of the call in progress is a bridge
     * transport; any other transport, or none, gives null, so callers must handle null.
     */
    public Device getTargetDevice() {
        final TTransport transport = WPServer.getCurrentTransport();
        if (transport instanceof TBridgeTransport) {
            return ((TBridgeTransport) transport).getTargetDevice();
        }

        return null;
    }
}
