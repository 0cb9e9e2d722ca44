/*
 * Finds devices on the local network through Android's NsdManager using DNS-SD. onResume adds the
 * service type to browse to serviceTypes. start2 starts one discovery per stored type, each with
 * its own listener kept in discoveryListeners, and restart stops every listener in that list. Each
 * found service goes to ResolveQueue, which resolves one service at a time and holds the rest in
 * order. A resolved service gets its discovered type written back, is parsed by ParserRegistry,
 * and any non-null result is passed to CommandQueue.sendUpdate. The listener list is guarded by
 * synchronized(this); the resolve queue's pending list is not locked.
 */
package app.discovery.mdns;

import android.annotation.TargetApi;
import android.content.Context;
import android.net.nsd.NsdManager;
import android.net.nsd.NsdServiceInfo;

import androidx.annotation.NonNull;
import androidx.annotation.VisibleForTesting;

import app.discovery2.CommandQueue;

import discovery.devices.ParserRegistry;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.Queue;

import device2.BaseService;
import device2.ServiceType;

import discovery.test.Protocol;
import discovery.test.ServiceController;

import tv.belsario.utils.Logger;

/**
 * Discovers devices on the local network over mDNS through {@link NsdManager}.
 */

@TargetApi(16)
public class MdnsDiscoveryProvider extends ServiceController {
  public static final String TAG3 = "a";

  /**
   * May be null if the system service is unavailable; start2, resolveNow and stopDiscovery check
   * for that before using it.
   */
  public final NsdManager nsdManager;
  public final ResolveQueue resolveQueue;

  /**
   * Created on the first getInstance call; later calls return this same object and ignore the
   * Context they pass.
   */
  @VisibleForTesting
  public static MdnsDiscoveryProvider instance;

  /**
   * Service type strings to browse; start2 starts one discovery for each entry.
   */
  public final List<String> serviceTypes;
  /**
   * One listener per discoverServices call that has not yet been stopped. Entries are added in
   * startDiscovery and removed in stopDiscovery, always under synchronized(this).
   */
  public final List<NsdManager.DiscoveryListener> discoveryListeners;

  public MdnsDiscoveryProvider(Context context) {
    super(Protocol.MDNS);
    nsdManager = (NsdManager) context.getSystemService(Context.NSD_SERVICE);
    resolveQueue = new ResolveQueue();
    serviceTypes = new ArrayList<>();
    discoveryListeners = new ArrayList<>();
  }

  public static MdnsDiscoveryProvider getInstance(Context context) {
    if (instance == null) {
      instance = new MdnsDiscoveryProvider(context);
    }
    return instance;
  }

  @Override
  public void onResume() {
    Logger.d(TAG3, "initScanPostConfig");

    ServiceType serviceType = ServiceType.VIZIOCAST;

    // The contains check keeps repeated onResume calls from adding the type twice, so start2 does
    // not start duplicate discoveries for it.
    if (!serviceTypes.contains(serviceType.value)) {
      serviceTypes.add(serviceType.value);
    }
  }

  @Override
  public void start2() {
    Logger.d(TAG3, "Starting scan");

    if (nsdManager != null) {
      // A second start2 without a restart in between adds a second listener per type, and each is
      // tracked and stopped separately.
      for (String serviceType : serviceTypes) {
        startDiscovery(serviceType);
      }
    }
  }

  @Override
  public void stop() {
  }

  @Override
  public void restart() {
    Logger.d(TAG3, "Stopping scan");

    List<NsdManager.DiscoveryListener> discoveryListenersSnapshot;

    synchronized (this) {
      // Only a snapshot copy is made because stopDiscovery() will modify the discoveryListeners list.
      discoveryListenersSnapshot = new ArrayList<>(discoveryListeners);
    }

    // Each stopDiscovery call removes its listener from discoveryListeners under the lock, which
    // is why the loop walks the snapshot.
    for (NsdManager.DiscoveryListener discoveryListener : discoveryListenersSnapshot) {
      stopDiscovery(discoveryListener);
    }
  }

  @VisibleForTesting
  public List<String> getServiceTypes() {
    return serviceTypes;
  }

  /***********************************************> 
      inner class
   ***********************************************/

  /**
   * Queue to hold {@link NsdServiceInfo} items that should be resolved.
   */
  public class ResolveQueue {
    /**
     * FIFO of services waiting to be resolved while another resolve is in progress.
     */
    public final Queue<NsdServiceInfo> pending;
    /**
     * Only one NsdServiceInfo is resolved at a time.
     */
    public volatile boolean resolving;

    public ResolveQueue() {
      pending = new LinkedList<>();
    }

    /**
     * Example: three services found in quick succession. The first is resolved at once and sets
     * resolving. The next two wait in pending and are resolved in order as each callback calls
     * resolveNext.
     */
    public void enqueue(@NonNull NsdServiceInfo serviceInfo) {
      Logger.v(TAG3, "ResolveServiceQueue resolveServiceInfo:  " + serviceInfo.toString());

      if (resolving) {
        pending.add(serviceInfo);
      } else {
        resolveNow(serviceInfo);
      }
    }

    /**
     * resolving is set before resolveService so that services found meanwhile are queued. With no
     * NsdManager the flag is cleared and this service is dropped.
     */
    public final void resolveNow(NsdServiceInfo serviceInfo) {
      if (nsdManager != null) {
        resolving = true;
        nsdManager.resolveService(serviceInfo, createResolveListener(serviceInfo));
      } else {
        resolving = false;
      }
    }

    /**
     * Both resolve callbacks call this, so the queue advances on failure as well as on success. An
     * empty queue clears resolving, and the next enqueue then resolves directly.
     */
    public final void resolveNext() {
      if (pending.peek() != null) {
        resolveNow(pending.remove());
      } else {
        resolving = false;
      }
    }

    public final NsdManager.ResolveListener createResolveListener(@NonNull NsdServiceInfo serviceInfo) {
      return new ResolveCallback(serviceInfo);
    }

    public class ResolveCallback implements NsdManager.ResolveListener {

      /**
       * Service type captured at construction; it is set back on the resolved {@link NsdServiceInfo}.
       */
      public final String serviceType;

      /**
       * Keeps the type the service had when it was found; applyServiceType writes it onto the
       * resolved info before parsing.
       */
      public ResolveCallback(@NonNull NsdServiceInfo serviceInfo) {
        serviceType = serviceInfo.getServiceType();
      }

      @Override
      public void onResolveFailed(NsdServiceInfo serviceInfo, int errorCode) {
        Logger.w(TAG3, "ResolveServiceQueue onResolveFailed" +
                " - name: " + (serviceInfo != null ? serviceInfo.getServiceName() : "") +
                ", type: " + (serviceInfo != null ? serviceInfo.getServiceType() : "") +
                ", errorCode: " + errorCode);
        // Without this call resolving would stay true, and every later service would wait in
        // pending indefinitely.
        resolveNext();
      }

      @Override
      public void onServiceResolved(NsdServiceInfo serviceInfo) {
        Logger.i(TAG3, "ResolveServiceQueue onServiceResolved -  name: " +
                (null != serviceInfo ? serviceInfo.getServiceName() : "") +
                ", type: " + (null != serviceInfo ? serviceInfo.getServiceType() : ""));

        // A null result is not parsed, but the queue still moves on.
        if (serviceInfo != null) {
          applyServiceType(serviceInfo);
        }

        resolveNext();
      }

      public final void applyServiceType(@NonNull NsdServiceInfo serviceInfo) {
        serviceInfo.setServiceType(serviceType);

        // Services that parse to null are not forwarded.
        BaseService service = ParserRegistry.parse(serviceInfo);
        if (service != null) {
          CommandQueue.sendUpdate(service);
        }
      }
    }
  }

  public final void startDiscovery(@NonNull String serviceType) {
    Logger.d(TAG3, "Starting service discovery for search target: " + serviceType);

    // The listener is added to the list before discoverServices. If that call throws, the error is
    // only logged and the listener stays in the list, so restart will still try to stop it.
    NsdManager.DiscoveryListener discoveryListener = createDiscoveryListener();

    synchronized (this) {
      discoveryListeners.add(discoveryListener);
    }

    try {
      nsdManager.discoverServices(serviceType, NsdManager.PROTOCOL_DNS_SD, discoveryListener);
    } catch (Exception e) {
      Logger.e(TAG3, e.getMessage());
    }
  }

  public final void stopDiscovery(@NonNull NsdManager.DiscoveryListener discoveryListener) {
    // With no NsdManager the listener is not removed from the list.
    if (nsdManager != null) {
      try {
        nsdManager.stopServiceDiscovery(discoveryListener);
      } catch (Exception e) {
        Logger.e(TAG3, e.getMessage());
      }

      // Removal happens even when stopServiceDiscovery threw and the error was logged.
      synchronized (this) {
        discoveryListeners.remove(discoveryListener);
      }
    }
  }

  /**
   * @return a newly constructed {@link android.net.nsd.NsdManager.DiscoveryListener}
   */
  @NonNull
  public final NsdManager.DiscoveryListener createDiscoveryListener() {
    // Most callbacks only log. onServiceFound feeds the resolve queue, and the two failure
    // callbacks stop this listener.
    return new NsdManager.DiscoveryListener() {

      @Override
      public void onDiscoveryStarted(String serviceType) {
        Logger.v(TAG3, "onDiscoveryStarted: serviceType = " + serviceType + " listener = " + this);
      }

      @Override
      public void onServiceFound(NsdServiceInfo serviceInfo) {
        Logger.v(TAG3, "onServiceFound: serviceInfo = " + (null != serviceInfo ? serviceInfo.toString() : "") + " listener = " + this);

        // Null service infos are ignored and never reach the resolve queue.
        if (serviceInfo == null) {
          return;
        }

        resolveQueue.enqueue(serviceInfo);
      }

      @Override
      public void onServiceLost(NsdServiceInfo serviceInfo) {
        Logger.v(TAG3, "onServiceLost: serviceInfo = " + (null != serviceInfo ? serviceInfo.toString() : "") + " listener = " + this);
      }

      @Override
      public void onDiscoveryStopped(String serviceType) {
        Logger.v(TAG3, "onDiscoveryStopped: serviceType = " + serviceType + " listener = " + this);
      }

      @Override
      public void onStartDiscoveryFailed(String serviceType, int errorCode) {
        Logger.v(TAG3, "onStartDiscoveryFailed: serviceType = " + serviceType  + " errorCode = " + errorCode + " listener = " + this);
        // Stopping on start failure drops this listener from discoveryListeners so that restart
        // does not keep it.
        stopDiscovery(this);
      }

      @Override
      public void onStopDiscoveryFailed(String serviceType, int errorCode) {
        Logger.v(TAG3, "onStopDiscoveryFailed: serviceType = " + serviceType + " errorCode = " + errorCode + " listener = " + this);
        // On stop failure the stop is attempted again and the listener is removed from the list
        // either way.
        stopDiscovery(this);
      }

    };
  }
}
