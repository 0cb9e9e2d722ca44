/*
 * Keeps discovered network services and the devices they form in memory, saves them per network
 * id, and tells listeners when the list of allowed devices changes. Discovery results, and
 * services read back during initialize(), enter through updateService(), which filters, merges or
 * adds each one. It then adjusts the sibling services of the same device and re-evaluates that
 * device. Devices in devicesByMapId are re-keyed to their live address when a service is active
 * and moved to their SMI_ alternate id when none is. Devices that pass the config check are held
 * in allowedDevices, and each change there queues a sorted snapshot and a local broadcast on the
 * UI thread. initialize() must run before any update is accepted, and storage is read or written
 * only while a network id is set.
 */
package app.discovery2;

import android.content.Intent;

import androidx.annotation.VisibleForTesting;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import app.device.DeviceInstance;
import app.device.DeviceType;
import app.metrics.MetricsReporter;
import app.poweron.PowerOnManager;
import app.settings.LocalPreferences;
import device2.BaseService;
import device2.GoogleCastDevice;
import device2.SamsungMsfDevice;
import device2.ServiceStatus;
import device2.ServiceType;
import device2.SsdpService;

import tv.belsario.api.BelsarioContext;
import tv.belsario.config.api.ConfigManager;
import tv.belsario.environment.Environment;
import tv.belsario.utils.Async.AsyncManager;
import tv.belsario.utils.Logger;

/**
 * <p>
 * Caches discovered services and the devices they belong to. On initialization, the services
 * stored for the current network are read back and passed through updateService(). Whenever the
 * services in the cache change, the owning DeviceInstance is updated. Whenever the allowed
 * devices change, interested parties are notified by a local broadcast.
 * </p>
 */
public class DeviceCache {

    public static final String LOG_TAG = "a";

    //=============================================================================================
    // Singleton
    //=============================================================================================

    /**
     * Singleton instance variable
     */
    public static DeviceCache instance = null;

    /**
     * updateService looks a service up here to choose between merging and adding, and
     * countServicesOfType scans it for the WAN and WIFI limits.
     */
    public ConcurrentHashMap<String, BaseService> servicesByAddress; // service uuid, service
    /**
     * A device is keyed either by its live address or by its SMI_ alternate id;
     * updateMapIdForDeviceNotOff and updateMapIdForDeviceOff move the entry between the two.
     */
    public ConcurrentHashMap<String, DeviceInstance> devicesByMapId; // savedIp, device
    /**
     * Holds devices allowed by config; updateAllowedDevice keeps an off device here only if it can
     * be powered on. notifyDeviceCacheChanged copies this list while other calls may still change
     * it.
     */
    public CopyOnWriteArrayList<DeviceInstance> allowedDevices;
    /**
     * notifyDeviceCacheChanged replaces this reference, rather than changing the list, on the UI
     * thread, so it lags allowedDevices until that task runs.
     */
    public ArrayList<DeviceInstance> sortedDevices;
    /**
     * When null or empty, isBssidAvailable is false and stored services are neither read nor
     * written.
     */
    public String networkId;
    public PowerOnManager powerOnManager;
    /**
     * Cleared at the start of each updateService call and also raised by
     * updateOtherServicesOfDevice; it decides whether that call writes storage.
     */
    public boolean servicesChanged = false;
    public boolean initialized = false;
    /**
     * Counts the storeServices runs that passed the network id check, only to number their log
     * lines.
     */
    public static int storeCount = 0;

    /**
     * When true, the per-service log lines are written only for verboseServiceType and the
     * per-device ones only for defaultDeviceType; when false, all of them are written.
     */
    public boolean verboseLogging = true;
    public ServiceType verboseServiceType = ServiceType.MEDIA_RENDERER;
    /**
     * Also picks the device type whose failed connection setup is logged in updateDeviceInstance.
     */
    public DeviceType defaultDeviceType = DeviceType.LG_NETCAST;

    /**
     * Default constructor
     */
    @VisibleForTesting
    public DeviceCache() {
        // All four collections start empty and initialized starts false, so updates are ignored
        // until initialize runs.
        servicesByAddress = new ConcurrentHashMap<>();
        devicesByMapId = new ConcurrentHashMap<>();
        allowedDevices = new CopyOnWriteArrayList<>();
        sortedDevices = new ArrayList<>();
    }

    /**
     * Singleton accessor
     *
     * @return DeviceCache instance
     */
    public static DeviceCache getInstance() {
        // Created lazily on the first call; a test can install its own object beforehand through
        // setInstance.
        if (null == instance) {
            instance = new DeviceCache();
        }

        return instance;
    }

    /**
     * This method is to be used for unit testing only
     */
    @VisibleForTesting
    public static void setInstance(DeviceCache testInstance) {
        instance = testInstance;
    }

    //=============================================================================================
    // Public API
    //=============================================================================================

    /**
     * Initializes the DeviceCache
     */
    public void initialize() {
        // Must be set before readStoredServices, because updateService drops every service while
        // initialized is false, including the ones read back from storage.
        initialized = true;
        // The network id selects which stored service set is read now and written later.
        networkId = Environment.getNetworkManager().getDefaultNetworkId();
        Logger.v(LOG_TAG, "[" + networkId + "] Device Cache Initializing");
        readStoredServices();
        Logger.v(LOG_TAG, "[" + networkId + "] Logging state after initial read of stored services");
        logState();
    }

    /**
     * Resets DeviceCache by clearing out the services and devices.
     */
    public void reset() {
        // Clearing networkId makes isBssidAvailable false, so storage stays untouched until
        // initialize runs again. The null argument sends the broadcast without a device id extra.
        initialized = false;
        networkId = "";
        servicesByAddress.clear();
        allowedDevices.clear();
        devicesByMapId.clear();
        sortedDevices.clear();
        notifyDeviceCacheChanged(null);
    }

    /**
     * Clears out the services and devices and stores the emptied state
     */
    public void clearAll() {
        // Unlike reset, this keeps networkId and initialized, so storeServices below writes empty
        // maps for the current network and later updates are still accepted.
        Logger.v(LOG_TAG, "Clearing all devices and services and storage!");
        servicesByAddress.clear();
        allowedDevices.clear();
        devicesByMapId.clear();
        sortedDevices.clear();
        notifyDeviceCacheChanged(null);
        storeServices();
    }

    /**
     * @return Collection of DeviceInstance instances
     */
    public Collection<DeviceInstance> getDevices() {
        // Returns a live view of the map values, so it reflects later adds and removals.
        return devicesByMapId.values();
    }

    /**
     * @return Total count of DeviceInstance instances in cache
     */
    public int getDeviceCount() {
        return devicesByMapId.size();
    }

    /**
     * @return ArrayList of DeviceInstance instances which are allowed and sorted
     */
    public ArrayList<DeviceInstance> getSortedDevices() {
        // Returns the list last published by notifyDeviceCacheChanged; a later notification swaps
        // in a new list instead of changing this one.
        return sortedDevices;
    }

    /**
     * @return Total count of DeviceInstance instances which are 'allowed' in cache
     */
    public int getSortedDeviceCount() {
        return sortedDevices.size();
    }

    /**
     * Merge existing service with new instance based on uuid and status
     *
     * @param newService Service from detector/storage
     * @return true if a matching existing service has the same ON or OFF state, false otherwise
     */
    public boolean mergeService(BaseService newService) {
        // Returns true only when a service with the same uuid is cached, isSameServiceAs holds,
        // and both are ON or both are OFF. For example, an ON update that isSameServiceAs rejects
        // gives false even when the cached one is ON. Only the ON case calls markCreated.
        BaseService existingService = servicesByAddress.get(newService.serviceUuid);

        if (existingService != null) {
            // The flag is cleared on any uuid hit, even when the method then returns false.
            existingService.clearFlag();

            boolean sameService =
                    existingService.isSameServiceAs(newService);

            if (newService.isOn() && existingService.isOn() && sameService) {
                existingService.markCreated();
                return true;
            } else if (newService.isOff() && existingService.isOff() && sameService) {
                return true;
            }
        }

        return false;
    }

    /**
     * Counts the number of services in list matching servicetype
     *
     * @param type type of the service
     * @return int counting the number of services of given service type
     */
    @VisibleForTesting
    public int countServicesOfType(ServiceType type) {
        // Scans every cached service; only services already in servicesByAddress are counted.
        int count = 0;
        for (BaseService service : servicesByAddress.values()) {
            if (service.serviceType == type) {
                count++;
            }
        }
        return count;
    }

    /**
     * Checks if number of services have reached the limit for given service type
     * The limits are read from the config manager
     *
     * @param type type of the service
     * @return true if service type limit is reached, false otherwise
     */
    public boolean isServiceLimitReached(ServiceType type) {
        String configKey;

        // Only WAN_DEVICE and WIFI_DEVICE have a config key, so every other type is never limited.
        if (type == ServiceType.WAN_DEVICE) {
            configKey = "discoveryModule.cache.wanServicesLimit";
        } else if (type == ServiceType.WIFI_DEVICE){
            configKey = "discoveryModule.cache.wifiServicesLimit";
        } else { //only WAN and WIFI services are throttled
            return false;
        }

        long limit = ConfigManager.getInstance().getFeatureIntegerConfig(configKey, 10);
        int count = countServicesOfType(type);

        // updateService runs this check only before adding a new service. With a limit of 10 and
        // 10 cached WIFI services, the eleventh new WIFI service is refused, while updates to
        // cached services never reach this check.
        if (count >= limit) {
            Logger.w(LOG_TAG, "Service type limit reached for " + type + " with " + count);
            return true;
        } else {
            return false;
        }
    }

    /**
     * Update existing services or add new service. Any service that is already added to cache is
     * considered to be an existing service. And new service is any service that is not in cache
     * but just discovered by some discovery mechanism
     * @param newService service from discovery/storage
     * @param fromStorage if this service was stored on device
     */
    public void updateService(BaseService newService, final boolean fromStorage) {

        // Logs when verboseLogging is off or the service is of verboseServiceType; the same test
        // gates the other verbose lines of this class.
        if(verboseLogging  && newService.serviceType != verboseServiceType) {
            // not verbose
        } else {
            Logger.v(LOG_TAG, "updateService " + (fromStorage ? "from storage = " : "from discovery = ") + newService.toStatusLine());
        }

        // Until initialize runs, every update is dropped, which is why initialize sets the flag
        // before reading storage.
        if(!initialized) {
            if(verboseLogging  && newService.serviceType != verboseServiceType) {
                // not verbose
            } else {
                Logger.v(LOG_TAG, "Skipping service update, DeviceCache is not initialized!");
            }
            return;
        }

        // An ON discovery result is expected to carry internalMapId equal to its ipAddress; a
        // mismatch is reported, but processing continues.
        if (!fromStorage && newService.isOn()) {
            if (!newService.ipAddress.equals(newService.internalMapId)) {
                Logger.e(LOG_TAG, "Trying to update device cache with the service instance whose internalIP and deviceMapID are not same");
                Logger.wtf();
            }
        }

        // Only discovery results are filtered by device requirements; stored services skip this
        // check.
        if (!fromStorage && !isRequiredServiceUpdate2(newService)) {
            if(verboseLogging  && newService.serviceType != verboseServiceType) {
                // not verbose
            } else {
                Logger.v(LOG_TAG, "Filtering out service that is not required -"
                    + newService.friendlyName + " " + newService.ipAddress + " " + newService.serviceType);
            }

            return;
        }

        // Cleared here so that the store decision at the end reflects only this update and the
        // sibling changes it causes.
        servicesChanged = false;
        
        BaseService existingService = servicesByAddress.get(newService.serviceUuid);

        if (existingService == null) {
            // With the limit reached, a new WAN or WIFI service is dropped before anything is
            // cached.
            if (isServiceLimitReached(newService.serviceType)) {
                Logger.w(LOG_TAG, "TOO MANY SERVICES: dropping service update due to limit on total services " + newService);
                return;
            }
            newService.clearFlag();
            // A discovery result for an unknown uuid must not be OFF or INVALID. Stored services,
            // which readStoredServices always marks OFF or INVALID, are let through.
            if (!fromStorage &&
                    (ServiceStatus.OFF == newService.status || ServiceStatus.INVALID == newService.status)) {
                Logger.w(LOG_TAG, "SHOULD NOT HAPPEN: Received service update with OFF/INVALID status for new service!");
                return;  // just discard
            }

            Logger.v(LOG_TAG, "Adding new service = " + newService.toStatusLine());

            // A false return means the device already has a service of this type, or its known
            // type does not list this one; nothing has been cached in that case.
            if (!createOrAttachToFoundDevice(newService)) return;
            servicesChanged = true;;
        } else {
            existingService.clearFlag();
            // A differing update with a status other than OFF or INVALID replaces the cached data;
            // a differing OFF or INVALID update only changes the status.
            if (!existingService.isSameServiceAs(newService))
            {
                if (newService.status != ServiceStatus.OFF && newService.status != ServiceStatus.INVALID)
                {
                    if(verboseLogging  && newService.serviceType != verboseServiceType) {
                        // not verbose
                    } else {
                        Logger.v(LOG_TAG, "Updating existing service [" + existingService.toStatusLine() + "] with  new service: [" + newService.toStatusLine() + "]");
                    }

                    // A name change under the same uuid is only logged; the update still goes
                    // ahead.
                    if (!existingService.friendlyName.equalsIgnoreCase(newService.friendlyName)) {
                        Logger.v(LOG_TAG, "SHOULD NOT HAPPEN!");
                        Logger.v(LOG_TAG, existingService.toDetailString());
                        Logger.v(LOG_TAG, newService.toDetailString());
                    }

                    // the copy below must not change the storage map id
                    String tempSavedStorageMapId = existingService.storageMapId;

                    // copyFrom is chosen by the concrete class both objects share. Mixed classes
                    // under one uuid are logged, and the update is dropped before the cached
                    // service is touched.
                    if (existingService instanceof GoogleCastDevice &&
                            newService instanceof  GoogleCastDevice) {

                        ((GoogleCastDevice) existingService).copyFrom((GoogleCastDevice) newService);

                    } else if (existingService instanceof SsdpService &&
                            newService instanceof  SsdpService) {

                        ((SsdpService) existingService).copyFrom((SsdpService) newService);

                    } else if (existingService instanceof SamsungMsfDevice &&
                            newService instanceof  SamsungMsfDevice) {

                        ((SamsungMsfDevice) existingService).copyFrom((SamsungMsfDevice) newService);

                    } else {
                        Logger.d(LOG_TAG, "SHOULD NOT HAPPEN - unknown service type");
                        return;
                    }

                    // Restoring the saved id keeps the storage key that storeServices and
                    // updateMapIdForDeviceOff rely on, whatever copyFrom did to it.
                    existingService.storageMapId = tempSavedStorageMapId;

                    existingService.markCreated();

                    servicesChanged = true ;
                } else {
                    // OFF or INVALID status is taken over as turning the service off
                    if(verboseLogging  && newService.serviceType != verboseServiceType) {
                        // not verbose
                    } else {
                        Logger.v(LOG_TAG, "Turning off service = " + existingService.toStatusLine());
                    }

                    // The cached data stays. servicesChanged is not raised here, so storage is
                    // written only if the sibling updates raise it.
                    existingService.status = newService.status;
                }
            } else {
                // The cast route and device handles are refreshed before the status check, so even
                // a redundant cast update replaces them.
                if (existingService instanceof GoogleCastDevice &&
                        newService instanceof  GoogleCastDevice) {

                    ((GoogleCastDevice) existingService).routeInfo = ((GoogleCastDevice) newService).routeInfo;
                    ((GoogleCastDevice) existingService).castDevice = ((GoogleCastDevice) newService).castDevice;
                }

                // An identical status leaves nothing to pass on, so the method returns before the
                // sibling updates, the device update and storage.
                if(existingService.status == newService.status) {
                    Logger.w(LOG_TAG, "Received unnecessary service update!");
                    logState();
                    return;
                }

                existingService.status = newService.status;
                // Only a switch to ON calls markCreated; any other switch just records the status,
                // again without raising servicesChanged.
                if (ServiceStatus.ON == newService.status) {
                    existingService.markCreated();
                }
            }

            // From here on the cached object is the one passed along, so the sibling and device
            // updates see the merged state.
            newService = existingService;
        }

        // createOrAttachToFoundDevice sets serviceInfo when it caches a service; without that
        // device link nothing further is done.
        if(newService.serviceInfo == null) {
            Logger.w(LOG_TAG, "SHOULD NOT HAPPEN: null pointer for service.mDeviceInstance!");
            return;
        }

        // Siblings are adjusted first, so updateDeviceInstance evaluates the device with their new
        // statuses and addresses.
        updateOtherServicesOfDevice(newService);
        updateDeviceInstance(newService.serviceInfo);

        // Stored services are never written back while readStoredServices runs; a discovery update
        // is written only when this call changed a service.
        if(servicesChanged && !fromStorage) {
            storeServices();
        }
    }

    /**
     * Pushes new devices meant for 2.0 client API
     */
    public void pushDevicesToAllowed() {
        Logger.v(LOG_TAG, "START: Pushing found devices to allowed devices");
        // Values are copied first because updateDeviceInstance can re-key entries in
        // devicesByMapId while the loop runs. Each device is then re-evaluated, which adds it to
        // allowedDevices when the SDK is active and the device qualifies.
        Collection<DeviceInstance> foundDevices = devicesByMapId.values();
        ArrayList<DeviceInstance> copyList = new ArrayList<>();
        for(DeviceInstance foundDevice : foundDevices) {
            copyList.add(foundDevice);
        }

        for(DeviceInstance foundDevice : copyList) {
            updateDeviceInstance(foundDevice);
        }
        Logger.v(LOG_TAG, "END: Pushing found devices to allowed devices");

    }

    /**
     * @param device DeviceInstance added when service changes
     */
    @VisibleForTesting
    public void updateAllowedDevice(DeviceInstance device) {
        // A device not allowed by config is left alone and no notification is sent; only logState
        // runs.
        if (device.isAllowedByConfig2()) {
            // An off device is dropped from every collection unless the power-on manager can power
            // it on; otherwise the contains check adds it at most once.
            if (device.isOff() && !shouldSaveDevice(device)) {
                removeDevice(device);
            } else if (!allowedDevices.contains(device)) {
                allowedDevices.add(device);
            }

            // Listeners are notified after a removal, after an addition, and also when the device
            // was already present.
            notifyDeviceCacheChanged(device);
        }

        logState();
    }

    /**
     * Store existing services in cache to local preferences
     */
    public void storeServices() {

        // Without a network id there is no key to store under, so nothing is written.
        if (!isBssidAvailable()) {
            Logger.w(LOG_TAG, "Unable to store services, BSSID is unavailable");
            return;
        }

        Logger.d("BelsarioStorage", "=== Begin StoreServices ["+(++storeCount) +"]  BSSID = " + networkId + "===");

        // Both maps use serviceUuid as key: one holds each service's JSON and the other its type
        // name, and both are handed to LocalPreferences together.
        HashMap<String,String> hashMap = new HashMap<String,String>();
        HashMap<String,String> uuidAndServiceTypes = new HashMap<String,String>();
        for (DeviceInstance deviceInstance : devicesByMapId.values()) {
            // Only devices the power-on manager can power on are saved, with every service they
            // hold; services of other devices are left out of the written maps.
            if (shouldSaveDevice(deviceInstance)) {
                Logger.d("BelsarioStorage", "SAVING device : " + deviceInstance.deviceType.toString() + " | " + deviceInstance.friendlyName + " | " + deviceInstance.alternateIp);
                for (BaseService service : deviceInstance.services.values()) {
                    String serviceJSON = service.toJsonString();
                    hashMap.put(service.serviceUuid, serviceJSON);
                    uuidAndServiceTypes.put(service.serviceUuid, service.serviceType.toString());
                    Logger.d("BelsarioStorage", "SAVING service: " + service.serviceType.toString() + " | " + service.storageMapId);
                }
            } else {
                Logger.d("BelsarioStorage", "SKIPPING device : " + deviceInstance.deviceType.toString() + " | " + deviceInstance.friendlyName + " | " + deviceInstance.alternateIp);
            }
        }

        LocalPreferences.putServiceTypesAndDetails(networkId, hashMap, uuidAndServiceTypes);

        Logger.d("BelsarioStorage", "=== End StoreServices [" + storeCount + "]  BSSID = " + networkId + "===");
    }

    /**
     * Dumps the services, all devices and the allowed devices as tables, then a timing table for
     * the allowed devices. It runs after initialization, after every updateAllowedDevice call and
     * on each redundant service update.
     */
    public void logState() {
        Logger.i(LOG_TAG, "=================================");
        Logger.i(LOG_TAG, "Device Cache: SDKActive=" + BelsarioContext.getInstance().isActive());
        Logger.i(LOG_TAG, "=================================");

        Logger.i(LOG_TAG, String.format("%-2s %-3s %-20s %-12s %-20s %-20s %-15s %-15s %-15s %-15s %-20s\n",
                "#", "STA", "FRIENDLY NAME", "TYPE", "MANUFACTURER", "MODEL NAME", "MODEL NUMBER", "IP ADDRESS","STORAGE ID", "MAP ID","Service UUID"));
        Logger.i(LOG_TAG, "-----------------------------------------------------------------");
        Logger.i(LOG_TAG, "Services (" + servicesByAddress.size() + ")");
        Logger.i(LOG_TAG, "-----------------------------------------------------------------");

        int serviceCounter = 0;
        for(BaseService service : servicesByAddress.values()) {
            Logger.i(LOG_TAG, String.format("%02d %s", ++serviceCounter, service.toTableRow()));
        }

        Logger.i(LOG_TAG, "---------------------------------");
        Logger.i(LOG_TAG, "All Devices (" + devicesByMapId.size() + ")");
        Logger.i(LOG_TAG, "---------------------------------");

        int allDeviceCounter = 0;
        for(DeviceInstance foundDevice : devicesByMapId.values()) {
            Logger.i(LOG_TAG, String.format("%02d %s",
                    ++allDeviceCounter, foundDevice.formatTable()));
        }

        Logger.i(LOG_TAG, "---------------------------------");
        Logger.i(LOG_TAG, "Allowed Devices (" + allowedDevices.size() + ")");
        Logger.i(LOG_TAG, "---------------------------------");

        int allowedDevicesCounter = 0;
        for(DeviceInstance foundDevice : allowedDevices) {
            Logger.i(LOG_TAG, String.format("%02d %s",
                    ++allowedDevicesCounter, foundDevice.formatTable()));
        }

        Logger.i(LOG_TAG, "=================================");
        Logger.i(LOG_TAG, "\n");

        Logger.i("PerformanceTesting", "---------------------------------------------------------");
        Logger.i("PerformanceTesting", "Device Cache Performance (" + allowedDevices.size() + ")");
        Logger.i("PerformanceTesting", "---------------------------------------------------------");

        Logger.i("PerformanceTesting", String.format("%-3s %-20s %-8s %-8s %-8s %-8s %-12s %-12s\n",
                "STA", "FRIENDLY NAME", "T2ON_W", "T2ON_S", "T2OFF_W", "T2OFF_S", "T2OFF_BELKIN", "T2ON_BELKIN"));
        Logger.i("PerformanceTesting", "---------------------------------------------------------");

        for (DeviceInstance device : allowedDevices) {
            Logger.i("PerformanceTesting", device.toDisplayString());
        }

        Logger.i("PerformanceTesting", "---------------------------------------------------------");
        Logger.i("PerformanceTesting", "\n");
    }

    //=============================================================================================
    // Internal methods
    //=============================================================================================

    public final boolean createOrAttachToFoundDevice(BaseService service) {

        if(verboseLogging  && service.serviceType != verboseServiceType) {
            // not verbose
        } else {
            Logger.v(LOG_TAG, "IN createOrAttachToFoundDevice");
        }

        if(verboseLogging  && service.serviceType != verboseServiceType) {
            // not verbose
        } else {
            Logger.v(LOG_TAG, "DeviceMapID = " + service.internalMapId );
        }

        // The service's internalMapId is looked up as a device key; a miss creates a new device
        // under that key.
        DeviceInstance deviceInstance = devicesByMapId.get(service.internalMapId);
        if(deviceInstance == null) {
            deviceInstance = new DeviceInstance();
            if (service.internalMapId.contains("SMI_")) {
                deviceInstance.alternateIp = service.internalMapId;
            } else {
                deviceInstance.alternateIp = "SMI_" + service.serviceUuid;
            }

            deviceInstance.savedIp = service.internalMapId;
            deviceInstance.ipAddress = service.ipAddress;

            // storageMapId is set to the device's alternate id on every attach path, which is the
            // match areIdsConsistent checks.
            service.storageMapId = deviceInstance.alternateIp;

            service.serviceInfo = deviceInstance;
            deviceInstance.services.put(service.serviceType, service);
            servicesByAddress.put(service.serviceUuid, service);
            devicesByMapId.put(deviceInstance.savedIp, deviceInstance);

            if(verboseLogging  && service.serviceType != verboseServiceType) {
                // not verbose
            } else {
                Logger.v(LOG_TAG, "==> UPDATE: NEW SERVICE FOR NEW DEVICE");
            }

        } else {
            // A device holds one service per ServiceType, so a second service of the same type
            // under another uuid is refused.
            BaseService duplicateService = deviceInstance.services.get(service.serviceType);
            if(duplicateService != null) {
                if(verboseLogging  && service.serviceType != verboseServiceType) {
                    // not verbose
                } else {
                    Logger.w(LOG_TAG, "SHOULD RARELY HAPPEN: Found duplicate service!" + deviceInstance.toDetailedString());
                }

                return false;
            } else {
                DeviceType deviceType = deviceInstance.deviceType;
                // A known device type accepts only the service types it lists; an UNKNOWN device
                // accepts any type.
                if (deviceType != DeviceType.UNKNOWN) {
                    boolean serviceExpected = false;
                    for(ServiceType serviceType : deviceType.getServiceTypes()) {
                        if(service.serviceType == serviceType) {
                            serviceExpected = true;
                            break;
                        }
                    }

                    if(!serviceExpected) {
                        if(verboseLogging  && service.serviceType != verboseServiceType) {
                            // not verbose
                        } else {
                            Logger.d(LOG_TAG, "SHOULD RARELY HAPPEN: Found unexpected device for service!" + deviceInstance.formatTable());
                            Logger.d(LOG_TAG, "ABORTING add of service!" + service.toTableRow());
                        }

                        return false;
                    }

                    // Attaching follows the new-device path (storage id, back link and service map
                    // entries), except that the device is already in devicesByMapId.
                    service.storageMapId = deviceInstance.alternateIp;

                    service.serviceInfo = deviceInstance;
                    deviceInstance.services.put(service.serviceType, service);
                    servicesByAddress.put(service.serviceUuid, service);

                    if(verboseLogging  && service.serviceType != verboseServiceType) {
                        // not verbose
                    } else {
                        Logger.v(LOG_TAG, "==> UPDATE: NEW SERVICE FOR EXISTING DEVICE");
                    }

                } else {
                    service.storageMapId = deviceInstance.alternateIp;

                    deviceInstance.services.put(service.serviceType, service);
                    service.serviceInfo = deviceInstance;
                    servicesByAddress.put(service.serviceUuid, service);
                    if(verboseLogging  && service.serviceType != verboseServiceType) {
                        // not verbose
                    } else {
                        Logger.v(LOG_TAG, "==> UPDATE: NEW SERVICE FOR EXISTING DEVICE of UNKNOWN TYPE");
                    }
                }
            }
        }
        return true;
    }

    public final void updateOtherServicesOfDevice(final BaseService service) {
        if(verboseLogging  && service.serviceType != verboseServiceType) {
            // not verbose
        } else {
            Logger.v(LOG_TAG, "IN updateOtherServicesOfDevice");
        }

        // The address of the service that triggered the change becomes the device's address before
        // the siblings are compared with it.
        DeviceInstance deviceInstance = service.serviceInfo;
        deviceInstance.ipAddress = service.ipAddress;

        for(BaseService existingService : deviceInstance.services.values()) {
            // The uuid comparison ignores case, so the triggering service itself is skipped.
            if(existingService.serviceUuid.equalsIgnoreCase(service.serviceUuid)) {
                continue;
            }

            // A sibling service with a different IP address becomes invalid and takes over the new address
            if (!existingService.ipAddress.equalsIgnoreCase(service.ipAddress)) {
                existingService.setStatusInvalid();
                existingService.internalMapId = service.internalMapId;
                existingService.ipAddress = service.ipAddress;
                // Raising the flag here makes updateService store an update that by itself changed
                // nothing that would be stored.
                servicesChanged = true;
            } else if (service.isOn() && (existingService.isOff() || existingService.isVerifying())) {
                // the other service is OFF or VERIFYING, so turn it ON along with this one
                existingService.setStatusOn();
                if(verboseLogging  && service.serviceType != verboseServiceType) {
                    // not verbose
                } else {
                    Logger.v(LOG_TAG, "Fast turn on for device=" +
                            service.serviceInfo.friendlyName + " | ST=" + existingService.serviceType.toString() +
                            " due to ST=" + service.serviceType.toString());
                }
            } else if (service.isOff() && existingService.isOn()) {
                // sending other services for verification just in case
                existingService.setStatusVerifying();
            }
        }
    }

    /**
     * Recomputes a device's state after one of its services changed and re-keys it. The device
     * reaches the allowed list only when its type is known, it has all required services, and the
     * SDK is active.
     */
    public final void updateDeviceInstance(DeviceInstance instance) {
        if(verboseLogging  && instance.deviceType != defaultDeviceType) {
            // not verbose
        } else {
            Logger.v(LOG_TAG, "START updateDeviceInstance");
        }


        // Type and primary fields are refreshed first, because every branch below tests the device
        // type.
        instance.resolveDeviceType();
        instance.copyFromPrimaryService();

        // An active service moves the device to its live address key; otherwise it goes back to
        // its alternate id.
        if(instance.hasActiveService()) {

            updateMapIdForDeviceNotOff(instance);

            // A device of UNKNOWN type is only reported to metrics and never reaches the allowed
            // list.
            if(DeviceType.UNKNOWN == instance.getDeviceType()) {
                if (BelsarioContext.getInstance().isActive()) {
                    MetricsReporter.logDeviceDiscovered(instance);
                }

            } else {
                if(verboseLogging  && instance.deviceType != defaultDeviceType) {
                    // not verbose
                } else {
                    Logger.v(LOG_TAG, "UpdateDeviceInstance: for " + instance.toDetailedString());

                }

                if (instance.hasAllRequiredServices()) {
                    if(verboseLogging  && instance.deviceType != defaultDeviceType) {
                        // not verbose
                    } else {
                        Logger.v(LOG_TAG, "UpdateDeviceInstance: hasRequiredServices=true");
                    }

                    instance.copyServiceDetails();

                    // If the required services are present but not all valid, the device is shut
                    // down, yet it still goes through updateAllowedDevice, where being off may
                    // remove it.
                    if (instance.hasAllServicesValid()) {
                        if(verboseLogging  && instance.deviceType != defaultDeviceType) {
                            // not verbose
                        } else {
                            Logger.v(LOG_TAG, "UpdateDeviceInstance: requiredServicesAreValid=true");
                        }

                        instance.setOn();
                        if (BelsarioContext.getInstance().isActive()) {
                            boolean connectionInfoSet = instance.ensureConnectionInfo();

                            // Discovery metrics are sent while onCount is at most 3, for example
                            // at 1, 2 and 3 but not at 4.
                            if (instance.onCount <= 3) {
                                MetricsReporter.logDeviceDiscovered(instance);
                            }

                            // Without connection info the method returns before the allowed list
                            // is touched, so an ON device is published only once
                            // ensureConnectionInfo succeeds on a later update.
                            if (!connectionInfoSet) {
                                if (instance.deviceType == defaultDeviceType) {
                                    Logger.v(LOG_TAG, "updateDeviceInstance: setController returned false");
                                }

                                return;
                            }
                        }
                    } else {
                        shutDownDevice(instance);
                    }

                    if (BelsarioContext.getInstance().isActive()) {
                        if(verboseLogging  && instance.deviceType != defaultDeviceType) {
                            // not verbose
                        } else {
                            Logger.v(LOG_TAG, "updateDeviceInstance: adding to allowed devices");
                        }

                        updateAllowedDevice(instance);
                    }
                }
            }
        } else {
            // With no active service, the device is keyed by its alternate id, and only a known
            // type with all required services is shut down and republished.
            updateMapIdForDeviceOff(instance);

            if(DeviceType.UNKNOWN != instance.getDeviceType()) {
                if (instance.hasAllRequiredServices()) {
                    instance.copyServiceDetails();

                    shutDownDevice(instance);

                    if (BelsarioContext.getInstance().isActive()) {
                        updateAllowedDevice(instance);
                    }
                }
            }
        }

        // Not reached on the early return above.
        Logger.v(LOG_TAG, "END updateDeviceInstance");
    }

    /**
     * Marks the device off and then calls its update; both branches of updateDeviceInstance use
     * it.
     */
    public final void shutDownDevice(DeviceInstance instance) {

        instance.setOff();
        instance.update();
    }

    /**
     * Drops a device and all its services from the three collections without sending a broadcast;
     * updateAllowedDevice sends one after calling this, and sortedDevices changes only with that
     * broadcast.
     */
    public final void removeDevice(DeviceInstance deviceInstance) {

        allowedDevices.remove(deviceInstance);
        devicesByMapId.remove(deviceInstance.savedIp);

        for (BaseService service : deviceInstance.services.values()) {
            servicesByAddress.remove(service.serviceUuid);
        }
    }

    public final void updateMapIdForDeviceNotOff(DeviceInstance deviceInstance) {

        if(verboseLogging  && deviceInstance.deviceType != defaultDeviceType) {
            // not verbose
        } else {
            Logger.v(LOG_TAG, "IN updateMapIdForDeviceNotOff");
        }

        // The check only logs; the re-keying proceeds either way.
        if(!areIdsConsistent(deviceInstance)) {
            Logger.d(LOG_TAG, "SHOULD NOT HAPPEN - inconsistent IDs");
        }

        // The old key is dropped when savedIp no longer matches the live address, before saveIp
        // runs and the device is looked up again under savedIp.
        if(!deviceInstance.savedIp.equalsIgnoreCase(deviceInstance.ipAddress)) {
            if(devicesByMapId.containsKey(deviceInstance.savedIp)) {
                devicesByMapId.remove(deviceInstance.savedIp);
            }
        }

        deviceInstance.saveIp();

        for(BaseService service : deviceInstance.services.values()) {
            service.resetInternalMapId();
        }

        DeviceInstance existingDeviceInstance = devicesByMapId.get(deviceInstance.savedIp);
        if(existingDeviceInstance != null) {
            // The device is already stored under this key, so there is nothing to move.
            if(existingDeviceInstance == deviceInstance) {
                return;
            }

            if(verboseLogging  && deviceInstance.deviceType != defaultDeviceType) {
                // not verbose
            } else {
                Logger.v(LOG_TAG, "Dealing with collision by turning off device");
            }

            // Another device is already stored under the same map id
            existingDeviceInstance.setOff();

            // The displaced device is turned off, its services are set INVALID, and it is moved to
            // its alternate id.
            for(BaseService service : existingDeviceInstance.services.values()) {
                service.setStatusInvalid();
            }
            existingDeviceInstance.update();
            updateMapIdForDeviceOff(existingDeviceInstance); // changes its mapID
            if (BelsarioContext.getInstance().isActive()) {
                updateAllowedDevice(existingDeviceInstance);
            }
        }

        devicesByMapId.put(deviceInstance.savedIp, deviceInstance);
    }

    public final void updateMapIdForDeviceOff(DeviceInstance deviceInstance) {

        if(verboseLogging  && deviceInstance.deviceType != defaultDeviceType) {
            // not verbose
        } else {
            Logger.v(LOG_TAG, "IN updateMapIdForDeviceOff ");
        }

        if(!deviceInstance.savedIp.equalsIgnoreCase(deviceInstance.alternateIp)) {
            devicesByMapId.remove(deviceInstance.savedIp);
            deviceInstance.savedIp = deviceInstance.alternateIp;

            // Each service's map id goes back to its storage id, the same value areIdsConsistent
            // expects in storageMapId.
            for(BaseService service : deviceInstance.services.values()) {
                service.internalMapId = service.storageMapId;
            }
            devicesByMapId.put(deviceInstance.savedIp, deviceInstance);
        }
    }

    public final void notifyDeviceCacheChanged(final DeviceInstance changedDeviceInstance) {
        // The copy is taken on the calling thread, so the UI task publishes the allowed list as it
        // was at this call, even if it changes before the task runs.
        final ArrayList<DeviceInstance> snapshot = new ArrayList<>(allowedDevices);

        AsyncManager.runOnUI(new Runnable() {
            @Override
            public void run() {
                // Store the snapshot as sortedDevices and sort it
                sortedDevices = snapshot;
                // A failed sort is only logged; the snapshot, possibly unsorted, stays published
                // and the broadcast is still sent.
                try {
                    Collections.sort(sortedDevices);
                } catch (Exception e) {
                    Logger.w(LOG_TAG, e.getLocalizedMessage());
                }

                Intent intent = new Intent("tv.belsario.action.DEVICE_CACHE_CHANGED");
                // The device id extra is added only for a specific device; reset and clearAll pass
                // null.
                if (changedDeviceInstance != null) intent.putExtra("tv.belsario.EXTRA.DEVICE_CACHE_DEVICE_ID", changedDeviceInstance.deviceId);
                LocalBroadcastManager.getInstance(BelsarioContext.getInstance().getContext()).sendBroadcast(intent);
            }
        });
    }

    /**
     * Checks that each service's storageMapId equals the device's alternateIp and its ipAddress
     * equals the device's, ignoring case; a device without services counts as consistent. The
     * result is used only for a log line.
     */
    public final boolean areIdsConsistent(DeviceInstance deviceInst) {

        String s1 = deviceInst.alternateIp;
        String s2 = deviceInst.ipAddress;
        for (BaseService service : deviceInst.services.values()) {
            if(!service.storageMapId.equalsIgnoreCase(s1)) {
                return false;
            }
            if(!service.ipAddress.equalsIgnoreCase(s2)) {
                return false;
            }
        }

        return true;
    }

    /**
     * Decides whether a discovery result is kept. A service of UNKNOWN type or with a BAD_DEVICE
     * device type is rejected, an UNKNOWN device type is accepted, and any other device type keeps
     * only its required service types.
     */
    public final boolean isRequiredServiceUpdate2(BaseService bs) {
        ServiceType serviceType = bs.serviceType;
        if (serviceType == ServiceType.UNKNOWN) {
            Logger.w(LOG_TAG, "Should not happen! Received service update with unknown type!");
            return false;
        }

        DeviceType deviceType = bs.getDeviceType();

        if (deviceType.equals(DeviceType.BAD_DEVICE)) {
            Logger.w(LOG_TAG, "Discarding service with BAD_DEVICE type: " + bs.toTableRow());
            return false;
        } else if (deviceType == DeviceType.UNKNOWN) {
            Logger.w(LOG_TAG, "isRequiredServiceUpdate() - = " + bs.friendlyName
                    + " - " + serviceType);
            return true;
        } else {
            boolean rs = deviceType.isRequiredService(bs.serviceType);
            if(!rs) {
                if(verboseLogging  && bs.serviceType != verboseServiceType) {
                    // not verbose
                } else {
                    Logger.v(LOG_TAG, "Found a service not really required:" + bs.friendlyName
                            + " " + bs.manufacturer + " " + bs.ipAddress);
                    Logger.v(LOG_TAG, "Found a service not really required: DEV=" + deviceType
                            + " SERV=" + serviceType);
                }
            }
            return rs;
        }
    }


    public final void readStoredServices() {

        if (!isBssidAvailable()) {
            Logger.w(LOG_TAG, "Unable to read stored services, BSSID is unavailable");
            return;
        }

        Logger.d("BelsarioStorage", "=== Begin ReadServices: BSSID = + " + networkId + " ===");

        // Types and JSON come back as two lists matched by index, so entry idx of one must
        // describe entry idx of the other, and the details list must be at least as long.
        ArrayList<ServiceType> serviceTypes = LocalPreferences.getServiceTypes(networkId);
        ArrayList<String> serviceDetails = LocalPreferences.getServiceDetails(networkId);

        if (serviceTypes != null && serviceDetails != null) {
            for (int idx = 0; idx < serviceTypes.size(); idx++) {

                ServiceType serviceType = serviceTypes.get(idx);
                String serviceJSON = serviceDetails.get(idx);

                BaseService service = null;
                // SSDP-family types, SAMSUNG_MSF and GOOGLECAST have a class here; any other
                // stored type is skipped.
                if (serviceType.isSsdp()) {
                    service = new SsdpService();
                } else if (serviceType == ServiceType.SAMSUNG_MSF) {
                    service = new SamsungMsfDevice();
                } else if (serviceType == ServiceType.GOOGLECAST) {
                    service = new GoogleCastDevice();
                }

                if (service == null) {
                    Logger.d("BelsarioStorage", "SHOULD NOT HAPPEN -- null instance");
                    continue;
                }

                service.fromJsonString(serviceJSON);
                // Restored services start OFF, and types that are not restorable start INVALID, so
                // a restored service never starts ON. This is also why updateService lets OFF and
                // INVALID through when fromStorage is true.
                service.setStatusOff();

                if(!service.serviceType.isRestorable()) {
                    service.setStatusInvalid();
                }

                // Called after the JSON is parsed and before updateService, whose device lookup
                // uses internalMapId.
                service.useStorageMapId();

                Logger.v("BelsarioStorage", "Recovered service (" + idx + ")\n" + service.toTableRow());
                // Services older than the age limit in milliseconds are logged and skipped. The
                // rest go through updateService as stored data, so they are neither filtered by
                // requirement nor written back.
                if (service.getAgeMillis() <= 2592000000L) {
                    updateService(service, true);
                } else {
                    Logger.w("BelsarioStorage", "Ignoring service older than 60 days!" + service.toTableRow());
                }
            }
        }

        Logger.d("BelsarioStorage", "=== End ReadServices: BSSID = + " + networkId + " ===");
    }

    /**
     * Both readStoredServices and storeServices check this first; a null or empty network id gives
     * them no key.
     */
    public final boolean isBssidAvailable() {
        return networkId != null && !networkId.isEmpty();
    }

    /**
     * A device is worth keeping while it is off when the SDK can power it on. The power-on
     * manager is made once, at the first call, which comes after init has set the context.
     */
    public final boolean shouldSaveDevice(DeviceInstance device) {
        if (powerOnManager == null) {
            powerOnManager = new PowerOnManager(BelsarioContext.getInstance().getContext());
        }
        // The answer decides both whether an off device stays in allowedDevices and whether its
        // services are stored.
        return powerOnManager.canPowerOn(device);
    }
}
