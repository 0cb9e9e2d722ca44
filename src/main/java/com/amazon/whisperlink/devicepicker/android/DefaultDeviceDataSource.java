/*
 * Keeps a live list of devices that offer the filtered services over allowed, ready transports,
 * and tells observers about changes. The core state is deviceToSidMap, which maps a device uuid to
 * its matching filter sid, or to "" when there is no filter. A full refresh queries the registrar
 * on the WP thread and replaces the whole map. Registrar callbacks (serviceAdded, serviceRemoved)
 * edit the map one device at a time. setUp marks the source ready, starts the callback server and
 * runs any refresh requested earlier; tearDown stops the callbacks and clears both flags.
 */
package com.amazon.whisperlink.devicepicker.android;

import com.amazon.whisperlink.platform.PlatformManager;
import com.amazon.whisperlink.service.Description;
import com.amazon.whisperlink.service.Device;
import com.amazon.whisperlink.service.Registrar;
import com.amazon.whisperlink.services.WPProcessor;
import com.amazon.whisperlink.services.WPServer;
import com.amazon.whisperlink.transport.TExternalCommunicationChannelFactory;
import com.amazon.whisperlink.util.Connection;
import com.amazon.whisperlink.util.Log;
import com.amazon.whisperlink.util.SimpleFilter;
import com.amazon.whisperlink.util.StringUtil;
import com.amazon.whisperlink.util.ThreadUtils;
import com.amazon.whisperlink.util.TransportUtil;
import com.amazon.whisperlink.util.WhisperLinkUtil;

import org.apache.thrift.TException;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

public class DefaultDeviceDataSource implements DeviceDataSource {
   private static final String TAG = "DefaultDeviceDataSource";
   /**
    * Map value for a device kept without a specific service id, either because no filter is set or
    * because it is the local device; getDevicePrimarySid turns it into null.
    */
   private static final String NULL_SID = "";
   /**
    * Copy-on-write, so observers can be added or removed while a notification loop is iterating.
    */
   private final List<DeviceDataSourceObserver> observerList;
   /**
    * Transport ids a device route must use to count; defaults to inet and cloud.
    */
   private final Set<String> supportedTransports;
   /**
    * Device uuid to sid. A concurrent map, so getDevices and getDevicePrimarySid can read it
    * without taking the object lock that writers hold.
    */
   private final Map<String, String> deviceToSidMap;
   /**
    * Null or empty means no service filter.
    */
   private final List<String> filterSids;
   private WPServer mCallbackHandler;
   private RegistrarCB mRegistrarCB;
   private boolean showLocalDevice;
   /**
    * Set by setUp and cleared by tearDown on the WP thread; refreshDeviceDataList reads it to
    * decide whether to fill now or defer.
    */
   private volatile boolean isWhisperPlayReady;
   /**
    * Starts true so that the first setUp performs an initial fill.
    */
   private volatile boolean isFillDataListRequired;

   @Deprecated
   public DefaultDeviceDataSource() {
      throw new UnsupportedOperationException("Please use DefaultDeviceDataSourceCache.getDataSource to get DefaultDeviceDataSource instance.");
   }

   public DefaultDeviceDataSource(List<String> filterSids) {
      this.filterSids = filterSids;
      this.observerList = new CopyOnWriteArrayList();
      this.deviceToSidMap = new ConcurrentHashMap();
      this.supportedTransports = new HashSet();
      this.setUpDefaultTransports();
      this.isWhisperPlayReady = false;
      this.isFillDataListRequired = true;
   }

   /**
    * Resolves uuids to Device objects, skipping any uuid that WhisperLinkUtil no longer resolves.
    */
   private Set<Device> getDevices(Set<String> uuidSet) {
      Set<Device> devices = new HashSet();
      Iterator iterator = uuidSet.iterator();

      while(iterator.hasNext()) {
         String uuid = (String)iterator.next();
         Device uuidDevice = WhisperLinkUtil.getDevice(uuid);
         if (uuidDevice != null) {
            devices.add(uuidDevice);
         }
      }

      return devices;
   }

   private void notifyAdded(Device device) {
      Iterator iterator = this.observerList.iterator();

      while(iterator.hasNext()) {
         DeviceDataSourceObserver observer = (DeviceDataSourceObserver)iterator.next();
         observer.deviceAdded(this, device);
      }

   }

   private void notifyRemoved(Device device) {
      Iterator iterator = this.observerList.iterator();

      while(iterator.hasNext()) {
         DeviceDataSourceObserver observer = (DeviceDataSourceObserver)iterator.next();
         observer.deviceRemoved(this, device);
      }

   }

   /**
    * Runs the fill, the observer update and the connectivity check in that order on the WP thread,
    * so the check sees the freshly filled list.
    */
   private void fillDataList() {
      ThreadUtils.postToWPThread("DefaultDeviceDataSource_fill", new Runnable() {
         @Override
         public void run() {
            DefaultDeviceDataSource.this.fillDeviceList(DefaultDeviceDataSource.this.filterSids);
            DefaultDeviceDataSource.this.notifyChanged();
            WhisperLinkUtil.verifyConnectivity(DefaultDeviceDataSource.this.getDevices());
         }
      });
   }

   /**
    * The registrar query runs outside the lock; only the clear-and-replace is synchronized, so
    * serviceAdded and serviceRemoved, which hold the same lock, never run between the clear and
    * the putAll.
    */
   private void fillDeviceList(List<String> sids) {
      Log.debug("DefaultDeviceDataSource", "fillDeviceList");
      Map<String, String> newMap = this.getDeviceToServiceMapFromRegistrar(sids);
      synchronized(this) {
         this.deviceToSidMap.clear();
         this.deviceToSidMap.putAll(newMap);
         // With showLocalDevice on, the local device is added with "" even when no filtered
         // service or ready transport qualified it.
         if (this.showLocalDevice && !this.deviceToSidMap.containsKey(WhisperLinkUtil.getLocalDeviceUUID())) {
            this.deviceToSidMap.put(WhisperLinkUtil.getLocalDeviceUUID(), "");
         }
      }

      Log.debug("DefaultDeviceDataSource", "Devices running, count=" + this.deviceToSidMap.size());
   }

   /**
    * With a filter, each sid is queried in list order and a device keeps the first sid it matched:
    * with filter [a, b], a device offering both maps to a. Without a filter, all known devices are
    * read. On a TException the partly built map is returned, so a failed query can shrink the
    * list.
    */
   private Map<String, String> getDeviceToServiceMapFromRegistrar(List<String> sids) {
      Map<String, String> deviceServiceMap = new HashMap();
      Connection<Registrar.Iface, Registrar.Client> conn = null;

      try {
         conn = WhisperLinkUtil.getRegistrarConnection();
         List devices;
         Iterator deviceIterator;
         Device device;
         if (sids != null && !sids.isEmpty()) {
            Iterator sidIterator = sids.iterator();

            while(sidIterator.hasNext()) {
               String sid = (String)sidIterator.next();
               devices = ((Registrar.Iface)conn.getClient()).getKnownDevices(new SimpleFilter.ServiceIdFilter(sid));
               deviceIterator = devices.iterator();

               while(deviceIterator.hasNext()) {
                  device = (Device)deviceIterator.next();
                  if (this.shallAddDevice(deviceServiceMap, device)) {
                     deviceServiceMap.put(device.getUuid(), sid);
                  }
               }
            }
         } else {
            devices = ((Registrar.Iface)conn.getClient()).getKnownDevices(null);
            deviceIterator = devices.iterator();

            while(deviceIterator.hasNext()) {
               device = (Device)deviceIterator.next();
               if (this.shallAddDevice(deviceServiceMap, device)) {
                  deviceServiceMap.put(device.getUuid(), "");
               }
            }
         }
      } catch (TException e) {
         Log.error("DefaultDeviceDataSource", "Exception when filling device list:", e);
      } finally {
         // conn stays null if getRegistrarConnection threw, so only an opened connection is
         // closed.
         if (conn != null) {
            conn.close();
         }

      }

      return deviceServiceMap;
   }

   /**
    * Rejects devices already in the map, which makes the first match win, and devices with no
    * route on a supported, ready transport.
    */
   private boolean shallAddDevice(Map<String, String> deviceServiceMap, Device device) {
      return !deviceServiceMap.containsKey(device.getUuid()) && this.isDeviceConnectableOnSupportedTransports(device);
   }

   /**
    * Creates the callback server once and reuses it afterwards. It registers the callback with the
    * registrar only when it starts a server that is not already serving, so a second setUp on a
    * running server does not register again.
    */
   private void startRegistrarCallbackServer() {
      if (this.mCallbackHandler == null) {
         this.mRegistrarCB = new RegistrarCB(this);
         this.mCallbackHandler = WhisperLinkUtil.createDefaultServer("DefaultDeviceDataSource", new WPProcessor[]{this.mRegistrarCB});
      }

      if (!this.mCallbackHandler.isServing()) {
         try {
            Log.debug("DefaultDeviceDataSource", "setUp - starting callback:" + this.mCallbackHandler);
            this.mCallbackHandler.start();
            WhisperLinkUtil.addRegistrarCallback(this.mRegistrarCB.getRegisteredCallback());
         } catch (TException e) {
            Log.error("DefaultDeviceDataSource", "Internal Error. Registrar down after got service up notification.", e);
         }
      }

   }

   /**
    * Unregisters first so the registrar stops calling back before the server stops; if
    * unregistering fails, the error is logged and the server is still stopped.
    */
   private void stopRegistrarCallbackServer() {
      if (this.mCallbackHandler != null) {
         Log.debug("DefaultDeviceDataSource", "tearDown - regular tearDown");

         try {
            WhisperLinkUtil.removeRegistrarCallback(this.mRegistrarCB.getRegisteredCallback());
         } catch (TException e) {
            Log.error("DefaultDeviceDataSource", "exception in tearDown", e);
         }

         Log.debug("DefaultDeviceDataSource", "tearDown - stopping callback:" + this.mCallbackHandler);
         this.mCallbackHandler.stop();
      }

   }

   private void setUpDefaultTransports() {
      this.supportedTransports.add("inet");
      this.supportedTransports.add("cloud");
   }

   /**
    * A device is removed only if it is in the map, the removed service's sid passes the filter,
    * and the explorer belongs to a supported transport.
    */
   private synchronized boolean shallRemoveDevice(Device device, String sid, String explorerId) {
      return this.deviceToSidMap.containsKey(device.getUuid()) && (this.filterSids == null || this.filterSids.isEmpty() || this.filterSids.contains(sid)) && this.isExplorerSupported(explorerId);
   }

   private boolean isExplorerSupported(String explorerId) {
      String transportId = TransportUtil.getTransportIdByExplorerId(explorerId);
      return this.supportedTransports.contains(transportId);
   }

   /**
    * False when no PlatformManager exists yet or the transport has no external channel.
    */
   private boolean isTransportReadyForConnection(String transportId) {
      PlatformManager mgr = PlatformManager.getPlatformManager();
      if (mgr == null) {
         return false;
      } else {
         TExternalCommunicationChannelFactory transportFactory = mgr.getExternalChannel(transportId);
         return transportFactory != null && transportFactory.isChannelReady();
      }
   }

   @Override
   public void notifyChanged() {
      Iterator iterator = this.observerList.iterator();

      while(iterator.hasNext()) {
         DeviceDataSourceObserver observer = (DeviceDataSourceObserver)iterator.next();
         observer.update(this);
      }

   }

   /**
    * Builds a new list from the map keys and moves the local device, if present, to the front: [X,
    * L, Y] becomes [L, X, Y].
    */
   @Override
   public List<Device> getDevices() {
      List<Device> devices = new ArrayList();
      devices.addAll(this.getDevices(this.deviceToSidMap.keySet()));
      int index = -1;

      for(int i = 0; i < devices.size(); ++i) {
         if (WhisperLinkUtil.isLocalDevice((Device)devices.get(i))) {
            index = i;
            break;
         }
      }

      if (index >= 0) {
         Device localDevice = (Device)devices.remove(index);
         devices.add(0, localDevice);
      }

      return devices;
   }

   public void showLocalDevice(boolean ifShow) {
      this.showLocalDevice = ifShow;
   }

   @Override
   public void addObserver(DeviceDataSourceObserver observer) {
      if (!this.observerList.contains(observer)) {
         this.observerList.add(observer);
      }

   }

   public void removeObserver(DeviceDataSourceObserver observer) {
      this.observerList.remove(observer);
   }

   /**
    * Returns a copy, so callers cannot change the filter; the cache uses this list as its lookup
    * key.
    */
   public List<String> getServiceIds() {
      return this.filterSids == null ? null : new ArrayList(this.filterSids);
   }

   /**
    * The argument is ignored; the filter is fixed at construction, and this method only triggers a
    * refresh.
    */
   @Deprecated
   public void setServiceIds(List<String> serviceIds) {
      this.refreshDeviceDataList();
   }

   /**
    * Null and empty count as the same, so two null or empty lists give true. Otherwise the filter
    * must be non-null and equal in order, so [a, b] and [b, a] differ.
    */
   public boolean isSameServiceIds(List<String> serviceIds) {
      return this.filterSids != null && !this.filterSids.isEmpty() || serviceIds != null && !serviceIds.isEmpty() ? this.filterSids != null && this.filterSids.equals(serviceIds) : true;
   }

   /**
    * Before setUp has run, this only marks that a fill is needed, and setUp then performs it.
    */
   public synchronized void refreshDeviceDataList() {
      if (this.isWhisperPlayReady) {
         this.fillDataList();
      } else {
         this.isFillDataListRequired = true;
      }

   }

   /**
    * Returns null for an empty uuid, for an unknown device, or for a device stored with "".
    */
   public String getDevicePrimarySid(String uuid) {
      if (StringUtil.isEmpty(uuid)) {
         return null;
      } else {
         String sid = (String)this.deviceToSidMap.get(uuid);
         return "".equals(sid) ? null : sid;
      }
   }

   /**
    * Ignores devices that are already listed or unreachable. With a filter, a device is added only
    * if the service sid equals a filter entry and is stored under that sid: filter [a, b] and
    * service b stores b. Without a filter it is stored with "". Observers are notified while the
    * lock is held.
    */
   public synchronized void serviceAdded(Device device, Description serviceDescription, String explorerPrincipalId) {
      Log.debug("DefaultDeviceDataSource", "serviceAdded - " + serviceDescription.toString() + " ; " + WhisperLinkUtil.printDeviceUuid(device) + ", explorer=" + explorerPrincipalId);
      if (this.shallAddDevice(this.deviceToSidMap, device)) {
         if (this.filterSids != null && !this.filterSids.isEmpty()) {
            Iterator iterator = this.filterSids.iterator();

            String sid;
            do {
               if (!iterator.hasNext()) {
                  return;
               }

               sid = (String)iterator.next();
            } while(!sid.equals(serviceDescription.sid));

            this.deviceToSidMap.put(device.getUuid(), sid);
            this.notifyAdded(device);
         } else {
            this.deviceToSidMap.put(device.getUuid(), "");
            this.notifyAdded(device);
         }

      }
   }

   /**
    * Drops the whole device entry, not just one service, once shallRemoveDevice agrees.
    */
   public synchronized void serviceRemoved(Device device, Description serviceDescription, String explorerPrincipalId) {
      Log.debug("DefaultDeviceDataSource", "serviceRemoved - " + serviceDescription.toString() + " ; " + WhisperLinkUtil.printDeviceUuid(device) + ", explorer=" + explorerPrincipalId);
      if (this.shallRemoveDevice(device, serviceDescription.getSid(), explorerPrincipalId)) {
         Log.debug("DefaultDeviceDataSource", "serviceRemoved - removing matching device:" + WhisperLinkUtil.printDeviceUuid(device) + ", explorer=" + explorerPrincipalId);
         this.deviceToSidMap.remove(device.getUuid());
         this.notifyRemoved(device);
      }

   }

   public void searchComplete() {
      Log.debug("DefaultDeviceDataSource", "searchComplete");
   }

   /**
    * Sets the ready flag before starting the callbacks, so later refresh requests fill at once. A
    * fill deferred earlier runs once, and its flag is then cleared.
    */
   public void setUp() {
      ThreadUtils.postToWPThread("DefaultDeviceDataSource_setup", new Runnable() {
         @Override
         public void run() {
            Log.debug("DefaultDeviceDataSource", "setUp");
            DefaultDeviceDataSource.this.isWhisperPlayReady = true;
            DefaultDeviceDataSource.this.startRegistrarCallbackServer();
            if (DefaultDeviceDataSource.this.isFillDataListRequired) {
               DefaultDeviceDataSource.this.fillDataList();
               DefaultDeviceDataSource.this.isFillDataListRequired = false;
            }

         }
      });
   }

   /**
    * Also clears isFillDataListRequired, so a later setUp does not fill again unless
    * refreshDeviceDataList is called in between.
    */
   public void tearDown() {
      ThreadUtils.postToWPThread("DefaultDeviceDataSource_tearDn", new Runnable() {
         @Override
         public void run() {
            Log.debug("DefaultDeviceDataSource", "tearDown");
            DefaultDeviceDataSource.this.isWhisperPlayReady = false;
            DefaultDeviceDataSource.this.stopRegistrarCallbackServer();
            DefaultDeviceDataSource.this.isFillDataListRequired = false;
         }
      });
   }

   /**
    * Null restores the inet and cloud defaults. Existing map entries are not rechecked; the new
    * set applies to later fills and callbacks.
    */
   public final synchronized void setTransports(Set<String> transportIds) {
      this.supportedTransports.clear();
      if (transportIds == null) {
         this.setUpDefaultTransports();
      } else {
         this.supportedTransports.addAll(transportIds);
      }

   }

   /**
    * True as soon as one route's transport is in the supported set and has a ready channel; a null
    * device or a device without routes gives false.
    */
   public boolean isDeviceConnectableOnSupportedTransports(Device device) {
      if (device != null && device.getRoutesSize() != 0) {
         Iterator iterator = device.getRoutes().keySet().iterator();

         String transportId;
         do {
            if (!iterator.hasNext()) {
               return false;
            }

            transportId = (String)iterator.next();
         } while(!this.supportedTransports.contains(transportId) || !this.isTransportReadyForConnection(transportId));

         return true;
      } else {
         return false;
      }
   }
}
