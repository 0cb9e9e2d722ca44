/*
 * Thrift callback service that relays endpoint discovery results to a DiscoveryManagerImpl. The
 * start of its server, each service list update and each refresh completion are forwarded to the
 * manager, and both remote calls answer true once the manager returns.
 */
package com.amazon.whisperlink.platform;

import com.amazon.whisperlink.service.ServiceDiscoveryCb;
import com.amazon.whisperlink.service.ServiceEndpointData;
import com.amazon.whisperlink.services.DefaultCallback;

import org.apache.thrift.TException;
import org.apache.thrift.TProcessor;

import java.util.List;
import java.util.Map;

/**
 * The callback through which the endpoint discovery service reports the services matching the
 * discovery manager's filters.
 */
public class ServiceDiscoveryCB extends DefaultCallback implements ServiceDiscoveryCb.Iface {
    private final DiscoveryManagerImpl discoveryManager;

    public ServiceDiscoveryCB(DiscoveryManagerImpl discoveryManager) {
        this.discoveryManager = discoveryManager;
    }

    @Override
    public TProcessor createProcessor() {
        // The processor dispatches incoming Thrift calls for this callback to this object's
        // methods.
        return new ServiceDiscoveryCb.Processor<ServiceDiscoveryCB>(this);
    }

    @Override
    public Object getProcessorImpl() {
        return this;
    }

    /**
     * The callback is registered once its server has started: discovery can begin.
     */
    @Override
    public void onServerStart() {
        // Tells the manager the callback's server is running, so it can receive discovery reports.
        discoveryManager.onCBStart();
    }

    @Override
    public boolean servicesUpdate(Map<String, String> filter, List<ServiceEndpointData> serviceEndpointList) throws TException {
        discoveryManager.servicesUpdate(filter, serviceEndpointList);
        return true;
    }

    @Override
    public boolean refreshComplete(Map<String, String> filter) throws TException {
        discoveryManager.refreshComplete(filter);
        return true;
    }
}
