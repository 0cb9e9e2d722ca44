/*
 * Serves the device manager Thrift interface for the local device, answering queries about it and
 * its registered services and passing remote device and service reports into the discovery
 * manager. Local service lists are read from the platform registrar on each call. Incoming reports
 * name an explorer by id; that explorer is looked up in the discovery manager and used for every
 * found or lost report that follows.
 */
package com.amazon.whisperlink.internal;

import com.amazon.whisperlink.core.platform.DefaultSystemService;
import com.amazon.whisperlink.core.platform.PlatformCoreManager;
import com.amazon.whisperlink.service.Description;
import com.amazon.whisperlink.service.Device;
import com.amazon.whisperlink.service.DeviceCallback;
import com.amazon.whisperlink.service.DeviceManager;
import com.amazon.whisperlink.service.DeviceServices;
import com.amazon.whisperlink.service.UserInfo;
import com.amazon.whisperlink.util.Log;
import com.amazon.whisperlink.util.StringUtil;
import com.amazon.whisperlink.util.ThreadUtils;
import com.amazon.whisperlink.util.WhisperLinkUtil;

import org.apache.thrift.TException;
import org.apache.thrift.TProcessor;

import java.util.ArrayList;
import java.util.List;

public class DeviceManagerService extends DefaultSystemService implements DeviceManager.Iface {
    private static final String TAG = "DeviceManagerService";
    /**
     * Supplied at construction and used only to resolve explorer ids and to receive found and lost
     * reports.
     */
    private final DiscoveryManager discoveryManager;

    public DeviceManagerService(final DiscoveryManager discoveryManager) {
        Log.info(TAG, "DeviceManagerService instantiating");
        this.discoveryManager = discoveryManager;
    }

    @Override
    public void onServerStart() {
        // Stub code
    }

    @Override
    public void onServerStop() {
        // Stub code
    }

    @Override
    public TProcessor createProcessor() {
        // The generated processor dispatches each incoming call to the matching Iface method on
        // this instance.
        return new DeviceManager.Processor(this);
    }

    @Override
    public Device getFullDeviceInfo() throws TException {
        // Passes true, whereas getDeviceServices and exchangeDeviceServices pass false;
        // getDeviceServicesBySid uses this form for its device.
        return WhisperLinkUtil.getLocalDevice(true);
    }

    @Override
    public void registerUserListener(DeviceCallback callback, boolean retrieveDeviceInfo) throws TException {
        // Stub code
    }

    @Override
    public void deregisterUserListener(DeviceCallback callback) throws TException {
        // Stub code
    }

    @Override
    public UserInfo getCurrentUserInfo(boolean retrieveDeviceInfo) throws TException {
        return null;
    }

    @Override
    public Object getProcessorImpl() {
        return this;
    }

    /**
     * Returns the Description for the locally published Service identified by
     * sid. If there is no local Service published with the specified sid, null
     * is returned.
     */
    @Override
    public Description getLocalService(String sid) throws TException {
        // A null or empty sid returns before the registrar is queried, so no service is ever
        // matched on an empty id.
        if (StringUtil.isEmpty(sid)) {
            return null;
        }
        // Linear scan over the registrar's list; if two entries share a sid, the first one in list
        // order is returned.
        for (Description desc : this.getLocalServices()) {
            if (sid.equals(desc.getSid())) {
                return desc;
            }
        }
        return null;
    }

    private List<Description> getLocalServices() throws TException {
        return PlatformCoreManager.getPlatformManager().getRegistrar().getLocalRegisteredServices();
    }

    @Override
    public DeviceServices exchangeDeviceServices(final DeviceServices device, final String explorerId) throws TException {
        // Rejecting here makes the remote caller see a TException, rather than letting a null
        // reach the worker, where errors are only logged.
        if (device == null || device.getDevice() == null || device.getServices() == null) {
            throw new TException("Illegal Arguments. Device/Services cannot be null :" + device);
        }

        // The report is processed on a worker thread, so the reply below is sent without waiting
        // for discovery updates; any TException raised there is logged and never reaches the
        // caller.
        ThreadUtils.runInWorker("DeviceManagerService_SvcExchng", new Runnable() {
            @Override
            public void run() {
                try {
                    remoteServicesFound(device.getDevice(), device.getServices(), explorerId);
                } catch (TException e) {
                    Log.error(TAG, "Exception when adding services from device :" + WhisperLinkUtil.printDeviceUuid(device.getDevice()), e);
                }
            }
        });

        // The reply carries the local device and its registered services, built regardless of how
        // the worker's processing turns out.
        DeviceServices ds = new DeviceServices(WhisperLinkUtil.getLocalDevice(false),
                PlatformCoreManager.getPlatformManager().getRegistrar().getLocalRegisteredServices());
        return ds;
    }

    @Override
    public DeviceServices getDeviceServices() throws TException {
        return new DeviceServices(WhisperLinkUtil.getLocalDevice(false), getLocalServices());
    }

    @Override
    public DeviceServices getDeviceServicesBySid(String sid) throws TException {
        List<Description> services = new ArrayList<Description>();
        // An unknown or empty sid still yields a reply holding the device with an empty service
        // list, not null.
        Description d = getLocalService(sid);
        if (d != null) {
            services.add(d);
        }
        return new DeviceServices(getFullDeviceInfo(), services);
    }

    @Override
    public void remoteServicesFound(Device device,
                                    List<Description> services, String explorerId) throws TException {
        if (services == null || explorerId == null || device == null) {
            throw new TException("None of the arguments can be null");
        }
        // An empty list is only logged; the device is still reported found below.
        if (services.isEmpty()) {
            Log.debug(TAG, "Number of services advertised device :" + WhisperLinkUtil.printDeviceUuid(device) + " is empty");
        }

        Explorer explorer = discoveryManager.getExplorerById(explorerId);
        // An unknown explorer ends the call without throwing, so the remote caller sees it as
        // having succeeded.
        if (explorer == null) {
            Log.error(TAG, "Explorer with Id :" + explorerId + ", could not be found");
            return;
        }

        // Report the device found before its services.
        discoveryManager.deviceFound(explorer, device);

        // Each description is reported against the same explorer and device, in list order.
        for (Description d : services) {
            discoveryManager.serviceFound(explorer, d, device);
        }
    }

    @Override
    public void remoteServicesLost(Device device,
                                   List<Description> services, String explorerId) throws TException {
        if (services == null || explorerId == null || device == null) {
            throw new TException("None of the arguments can be null");
        }
        if (services.isEmpty()) {
            Log.debug(TAG, "Number of services advertised device :" + WhisperLinkUtil.printDeviceUuid(device) + " is 0");
        }

        Explorer explorer = discoveryManager.getExplorerById(explorerId);
        if (explorer == null) {
            Log.error(TAG, "Explorer with Id :" + explorerId + ", could not be found");
            return;
        }

        // Only services are reported lost; the device itself is not reported lost here, unlike the
        // found path, which reports the device first.
        for (Description d : services) {
            discoveryManager.serviceLost(explorer, d, device);
        }
    }

    @Override
    public DeviceCallback getDataExporterFor(String hostProviderName) {
        // Pairs the local device with whatever the registrar store returns as the exporter for the
        // given provider name.
        DeviceCallback dc = new DeviceCallback(WhisperLinkUtil
                .getLocalDevice(false), RegistrarStore.getRegistrarStore()
                .getDataExporterFor(hostProviderName));
        return dc;
    }

    @Override
    public Description getSystemServiceDescription() {
        return WhisperLinkUtil.getDeviceManagerServiceDescription();
    }
}
