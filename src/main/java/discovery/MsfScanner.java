/*
 * Finds Samsung MSF devices on the local network and keeps checking them, using two background
 * loops that share one multicast socket. start2 takes a Wi-Fi multicast lock, opens the socket if
 * none is open, and starts a listen loop and a discover loop. The listen loop turns each received
 * announcement into a device. Each discover round re-checks cached devices and then sends a
 * discovery request. A check fetches the device's JSON service info over HTTP: success marks it
 * on, failure marks a cached device off, and either result is merged into DeviceCache, with
 * entries it reports as not yet known sent through CommandQueue. The scanning and listening flags
 * are shared by both loops and by restart, which clears them, cancels both futures, closes the
 * socket and releases the lock.
 */
package discovery;

import android.annotation.SuppressLint;
import android.content.Context;
import android.net.wifi.WifiManager;
import android.util.Log;

import androidx.annotation.NonNull;

import java.io.IOException;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.util.concurrent.Future;

import app.discovery2.CommandQueue;
import app.discovery2.DeviceCache;

import device2.BaseService;
import device2.SamsungMsfDevice;
import device2.ServiceType;

import discovery.test.Protocol;
import discovery.test.ServiceController;

import tv.belsario.utils.Async.AsyncManager;
import tv.belsario.utils.ICommandCallback;
import tv.belsario.utils.Logger;
import tv.belsario.utils.BelsarioError;

public class MsfScanner extends ServiceController {

    public static final String TAG = "b";
    /**
     * Created on first use by getInstance and kept for the life of the process.
     */
    public static MsfScanner instance = null;
    /**
     * The discover loop waits this long between rounds while isActive() is true. verifyDevices
     * compares its argument with this value to pick the repoll window.
     */
    public static final int FAST_SCAN_INTERVAL_MS = 2000;
    /**
     * The wait between rounds when not active. It is also how long a pending verification holds
     * back a new one in verifyDevices.
     */
    public static final int SLOW_SCAN_INTERVAL_MS = 60000;

    public Context context;
    public Future<?> discoverFuture;
    public Future<?> listenFuture;
    /**
     * Each task sets its own flag to true when it starts running, and its loop exits once the flag
     * turns false; restart clears both.
     */
    public boolean scanning = false;
    public boolean listening = false;
    public MsfSocket msfSocket;
    public WifiManager.MulticastLock multicastLock;
    /**
     * Stays -1 until the first discovery request, then holds the wall-clock time in milliseconds
     * of the latest send.
     */
    public long lastScanTime = -1;

    public MsfScanner(Context ctx) {
        super(Protocol.MSF);
        this.context = ctx;
    }

    /**
     * Only the first call's Context is stored; later calls return the same instance and ignore
     * their argument.
     */
    public static MsfScanner getInstance(@NonNull Context ctx) {
        if (instance == null) {
            instance = new MsfScanner(ctx);
        }

        return instance;
    }

    /**
     * The order is lock, then socket, then loops, because both loops call msfSocket without a null
     * check.
     */
    @Override
    public void start2() {
        Logger.d(TAG, "Starting scan");
        // The multicast lock is taken before the socket opens, so multicast replies are not
        // filtered out. If the open fails the lock is released before the method returns.
        acquireMulticastLock();
        if (msfSocket == null) {
            msfSocket = new MsfSocket();

            try {
                msfSocket.open();
            } catch (Exception e) {
                Logger.w(TAG, "Failed MSFSocket init " + e.toString());
                msfSocket = null;
                releaseMulticastLock();
                return;
            }
        }

        // A loop is started only when its flag is clear, so calling start2 again while both run
        // starts no second copy.
        if (!listening) {
            listenFuture = AsyncManager.runInBackground(new ListenTask());
        }

        if (!scanning) {
            discoverFuture = AsyncManager.runInBackground(new DiscoverTask());
        }
    }

    @Override
    public void stop() {

    }

    /**
     * Stops everything start2 started rather than starting it again. Clearing the flags ends each
     * loop after its current step, and cancel(true) asks for interruption so a sleeping discover
     * loop wakes at once. Closing the socket makes a blocked receive throw SocketException, which
     * also ends the listen loop.
     */
    @Override
    public void restart() {
        Logger.d(TAG, "Stopping scan");
        this.scanning = false;
        this.listening = false;
        if (discoverFuture != null) {
            discoverFuture.cancel(true);
        }
        if (listenFuture != null) {
            listenFuture.cancel(true);
        }

        if (msfSocket != null) {
            msfSocket.close();
            msfSocket = null;
        }
        releaseMulticastLock();
    }

    /**
     * For each cached MSF service, decides whether to check it again. A device seen within the
     * repoll window is skipped unless it is off or already verifying, and scanInterval -1 forces
     * every device to be checked. Example: at the fast interval the window is 4000 ms, so an on
     * device aged 3000 ms is skipped and one aged 5000 ms is checked. At the slow interval the
     * window is 60000 ms.
     */
    public final void verifyDevices(long scanInterval) {
        long repollInterval = scanInterval;
        if (scanInterval == FAST_SCAN_INTERVAL_MS) {
            // When scanning at the fast interval, include anything that was last queried in the last 4 seconds
            repollInterval = FAST_SCAN_INTERVAL_MS * 2;
        }
        for (BaseService b : DeviceCache.getInstance().servicesByAddress.values()) {
            if (b.serviceType == ServiceType.SAMSUNG_MSF) {
                SamsungMsfDevice sp = (SamsungMsfDevice) b;
                // If we're state fast, then attempt to re-query ALL devices != off
                //         slow, then attempt to re-query  ALL devices > fast interval
                //         beacon,  then verify ALL devices
                // If a querying is occurring skip further devices
                if (b.getAgeMillis() < repollInterval && scanInterval != -1 && !b.isOff() && !b.isVerifying()) {
                    Logger.v(TAG, "NOT VERIFYING [STILL ACTIVE] : device=" + b.friendlyName + " serviceType=" + b.serviceType.toString());
                } else if (sp.isFlagged() && sp.getVerifyElapsed() < SLOW_SCAN_INTERVAL_MS) {
                    Logger.d(TAG, "NOT VERIFYING [PENDING REQUEST] : device=" + b.friendlyName + " serviceType=" + b.serviceType.toString());
                    // This ends the whole pass, not just this device, so the services after it
                    // wait for the next round.
                    return;
                } else {
                    Logger.d(TAG, "VERIFYING: [" + sp.isFlagged() + ", " + sp.getVerifyElapsed() + "] device=" + b.friendlyName + " serviceType=" + b.serviceType.toString());
                    sp.setFlag();
                    sp.markVerifyStart();
                    // A new device built from sp is checked with alreadyActive true, so the
                    // multicast shortcut in verifyDevice is bypassed and the HTTP fetch runs. The
                    // cached entry changes only through mergeService.
                    verifyDevice(true, new SamsungMsfDevice(sp));
                }
            }
        }
    }

    /**
     * Has three outcomes. For a multicast reply (alreadyActive false) whose UUID is cached as the
     * same device and is on, only markCreated runs, with no HTTP. A service URL of UNKNOWN, in any
     * case, is logged and dropped. Otherwise the service info is fetched asynchronously, and the
     * callbacks below update the cache.
     */
    public final void verifyDevice(boolean alreadyActive, SamsungMsfDevice msf) {
        SamsungMsfDevice existingDevice;
        if (!alreadyActive &&
                null != (existingDevice = (SamsungMsfDevice) DeviceCache.getInstance().servicesByAddress.get(msf.serviceUuid)) &&
                msf.isSameDevice(existingDevice) && existingDevice.isOn()) {

            existingDevice.markCreated();
            Logger.v(TAG,
                    "VERIFIED ON->ON WITH MULTICAST: device=" + existingDevice.friendlyName + " serviceType=" + existingDevice.serviceType);
        } else if (msf.serviceUrl.equalsIgnoreCase("UNKNOWN")) {
            Logger.v(TAG, "Service URL is UNKNOWN " + msf.toTableRow());
        } else {
            // Taken before the request, so both callbacks can log how long the fetch took.
            final long startTime = System.currentTimeMillis();
            // Attempt to get JSON service info; if success, device is on
            new ServiceInfoFetcher().fetchServiceInfo(msf, new ICommandCallback<SamsungMsfDevice>() {
                @Override
                public void onSuccess(SamsungMsfDevice serviceInfo) {
                    // A reply means the device answered, so it is marked on before the merge. A
                    // true result from mergeService is logged as a verified known device; false is
                    // logged as a discovery and also sent through CommandQueue.sendUpdate.
                    serviceInfo.setStatusOn();
                    serviceInfo.resetInternalMapId();

                    final long delta = System.currentTimeMillis() - startTime;
                    if (DeviceCache.getInstance().mergeService(serviceInfo)) {
                        Logger.v(TAG,
                                "VERIFIED ON->ON WITH JSON in t=" + delta + " device=" + serviceInfo.friendlyName + " serviceType=" + serviceInfo.serviceType);
                    } else {
                        Logger.v(TAG,
                                "DISCOVERED ON WITH JSON in t=" + delta + " device=" + serviceInfo.friendlyName + " serviceType=" + serviceInfo.serviceType);
                        CommandQueue.sendUpdate(serviceInfo);
                    }
                }

                @Override
                public void onFailure(BelsarioError error) {
                    String errMessage = "";
                    if (error != null) {
                        errMessage = error.getMessage();
                    }
                    Logger.i(TAG, "cmdGetServiceInfo failed! " + errMessage);

                    // A device is marked off only when its UUID is already cached, so a device
                    // never seen before that fails its fetch causes no update.
                    BaseService notFound = DeviceCache.getInstance().servicesByAddress.get(msf.serviceUuid);
                    if (notFound != null) {
                        msf.setStatusOff();
                        final long delta = System.currentTimeMillis() - startTime;
                        if (DeviceCache.getInstance().mergeService(msf)) {
                            Logger.v(TAG,
                                    "VERIFIED OFF->OFF WITH NOJSON in t=" + delta + " device=" + notFound.friendlyName + " serviceType=" + notFound.serviceType);
                        } else {
                            Logger.v(TAG,
                                    "DISCOVERED OFF WITH NO-JSON in t=" + delta + " device=" + notFound.friendlyName + " serviceType=" + notFound.serviceType);
                            Logger.v(TAG, "old service =" + notFound.toTableRow());
                            Logger.v(TAG, "new service =" + msf.toTableRow());
                            CommandQueue.sendUpdate(msf);
                        }
                    }
                }
            });
        }
    }

    /**
     * Shares the object's lock with releaseMulticastLock. The lock is made once from the Wi-Fi
     * system service; on later calls it is acquired again only when not held, so repeated starts
     * do not stack acquisitions. With no Context or no WifiManager, nothing is acquired and
     * scanning carries on without it.
     */
    @SuppressLint("WifiManagerPotentialLeak")
    public final synchronized void acquireMulticastLock() {
        if (multicastLock == null) {
            if (context != null) {
                WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
                if (wifiManager != null) {
                    multicastLock = wifiManager.createMulticastLock("MSF");
                    multicastLock.acquire();
                }
            }
        } else if (!multicastLock.isHeld()) {
            multicastLock.acquire();
        }
    }

    /**
     * Does nothing when no lock was created or it is not held, so calling it twice, or before any
     * acquire, has no effect.
     */
    public final synchronized void releaseMulticastLock() {
        if (multicastLock != null && multicastLock.isHeld()) {
            multicastLock.release();
        }
    }

    /**
     * Each receive blocks for at most the socket's 500 ms timeout. A timeout just loops back to
     * re-check listening, a SocketException ends the loop, and other errors are logged or skipped
     * while listening goes on. Packets that are not alive messages parse to null and are ignored.
     */
    public class ListenTask implements Runnable {
        @Override
        public void run() {
            listening = true;
            while (listening) {
                try {
                    SamsungMsfDevice dev = msfSocket.receive();
                    if (dev != null) {
                        Logger.v(TAG, "MSF = " + dev.toTableRow());
                        verifyDevice(false, dev);
                    }
                } catch (SocketTimeoutException e) {
                } catch (SocketException e) {
                    break;
                } catch (IOException e) {
                    Logger.e(TAG, Log.getStackTraceString(e));
                } catch (Exception e) {

                }
            }
            // Cleared on exit, so a later start2 can start a fresh listener.
            listening = false;
        }
    }

    /**
     * Each round picks its interval from isActive(), re-checks cached devices with that interval,
     * sends one discover request and sleeps. An interrupt during the sleep, or an IOException from
     * the send, ends the loop. While active, rounds start about every 2000 ms plus the time the
     * round itself takes.
     */
    public class DiscoverTask implements Runnable {
        @Override
        public void run() {
            int nRounds = 0;
            scanning = true;
            while (scanning) {
                try {
                    long queryInterval;

                    if (isActive()) {
                        queryInterval = FAST_SCAN_INTERVAL_MS;
                    } else {
                        queryInterval = SLOW_SCAN_INTERVAL_MS;
                    }
                    nRounds += 1;

                    Logger.v(TAG, "----------------------------------");
                    Logger.v(TAG, "MSF Scan Round = " + nRounds);
                    Logger.v(TAG, "----------------------------------");
                    verifyDevices(queryInterval);
                    Logger.v(TAG, "----------------------------------");
                    Logger.v(TAG, "MSF Scan Round = " + nRounds + " : Scan mode = " + state);
                    Logger.v(TAG, "----------------------------------");

                    // Recorded just before the send, so it reflects the request time even if the
                    // send then fails.
                    lastScanTime = System.currentTimeMillis();
                    msfSocket.sendDiscover();
                    Thread.sleep(queryInterval);
                } catch (final InterruptedException e) {
                    Logger.d(TAG, "SendMSFDiscoverTask was interrupted");
                    break;
                } catch (IOException io) {
                    Logger.d(TAG, "SendMSFDiscoverTask IOException");
                    break;
                }
            }
            scanning = false;
        }
    }
}
