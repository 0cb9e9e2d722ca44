/*
 * Receives the registrar's thrift callbacks and passes each on to the DefaultDeviceDataSource
 * given at construction, which does all the bookkeeping. That reference is the only state kept. A
 * finished search reaches the source without its explorer id.
 */
package com.amazon.whisperlink.devicepicker.android;

import com.amazon.whisperlink.service.Description;
import com.amazon.whisperlink.service.Device;
import com.amazon.whisperlink.service.RegistrarCb;
import com.amazon.whisperlink.services.DefaultCallback;

import org.apache.thrift.TException;
import org.apache.thrift.TProcessor;

/**
 * The registrar's callback for a device data source: services found and lost reach the source.
 */
class RegistrarCB extends DefaultCallback implements RegistrarCb.Iface {
    private final DefaultDeviceDataSource dataSource;

    RegistrarCB(DefaultDeviceDataSource dataSource) {
        this.dataSource = dataSource;
    }

    @Override
    public TProcessor createProcessor() {
        // The processor dispatches incoming RegistrarCb calls to this object's methods.
        return new RegistrarCb.Processor<RegistrarCB>(this);
    }

    @Override
    public Object getProcessorImpl() {
        return this;
    }

    @Override
    public void serviceAdded(Device device, Description service, String explorerId) throws TException {
        dataSource.serviceAdded(device, service, explorerId);
    }

    @Override
    public void serviceRemoved(Device device, Description service, String explorerId) throws TException {
        dataSource.serviceRemoved(device, service, explorerId);
    }

    @Override
    public void searchComplete(String explorerId) throws TException {
        dataSource.searchComplete();
    }

    /**
     * A completed discovery is not passed to the data source.
     */
    @Override
    public void discoveryComplete(String discoveryId) throws TException {
    }
}
