package com.amazon.whisperlink.util;

import com.amazon.whisperlink.service.Device;
import com.amazon.whisperlink.service.DeviceManager;
import com.amazon.whisperlink.service.DeviceServices;
import com.amazon.whisperlink.service.Registrar;

import java.util.Collections;
import java.util.Iterator;

import org.apache.thrift.TException;

/**
 * Connection helpers beyond a single service call.
 */
public final class ConnectionUtil {
    private static final String TAG = "ConnectionUtil";

    private ConnectionUtil() {
    }

    /**
     * Swaps service lists with the remote device's device manager over the channel, so that each
     * side knows the other's services (a service that requires symmetric discovery refuses callers
     * it does not know). The remote services are added to the local registrar's view.
     *
     * @return true if the exchange took place.
     */
    public static boolean exchangeServices(Device device, String channel) {
        // Only the first explorer found for the channel is used, and any others are ignored.
        Iterator<String> explorers = TransportUtil.getExplorerIdsByTransportIds(Collections.singletonList(channel)).iterator();
        if (!explorers.hasNext()) {
            Log.warning(TAG, "No explorer on channel " + channel + " to exchange services with");
            return false;
        }
        String explorerId = explorers.next();
        // Stays null until the registrar connection is obtained. The finally block checks for null
        // because that call may throw.
        Connection<Registrar.Iface, Registrar.Client> registrar = null;
        // Both device-manager connections are created before the try block, so the finally block
        // always closes them.
        Connection<DeviceManager.Iface, DeviceManager.Client> remote = new Connection<DeviceManager.Iface, DeviceManager.Client>(
                device, WhisperLinkUtil.getDeviceManagerServiceDescription(), new DeviceManager.Client.Factory());
        Connection<DeviceManager.Iface, DeviceManager.Client> local = new Connection<DeviceManager.Iface, DeviceManager.Client>(
                WhisperLinkUtil.getDeviceManagerServiceDescription(), new DeviceManager.Client.Factory());
        try {
            registrar = WhisperLinkUtil.getRegistrarConnection();
            DeviceServices mine = new DeviceServices(WhisperLinkUtil.getLocalDevice(false),
                    registrar.getClient().getLocalRegisteredServices());
            DeviceServices theirs = remote.connect(channel).exchangeDeviceServices(mine, explorerId);
            // An incomplete reply counts as failure, and nothing is passed to the local device
            // manager.
            if (theirs == null || theirs.getDevice() == null || theirs.getServices() == null) {
                return false;
            }
            // This connection was built without a device, so remote services are reported to the
            // local side under the same explorer id.
            local.connect().remoteServicesFound(theirs.getDevice(), theirs.getServices(), explorerId);
            return true;
        } catch (TException e) {
            Log.warning(TAG, "Service exchange with " + WhisperLinkUtil.getFormattedDeviceUuid(device) + " failed", e);
            return false;
        } finally {
            if (registrar != null) {
                registrar.close();
            }
            remote.close();
            local.close();
        }
    }
}
