/*
 * Discovers devices by SSDP with three background tasks that share one SsdpSocket. A sender first
 * rechecks cached services each round, then sends an M-SEARCH for every active search target and
 * sleeps; two receivers handle multicast announcements and unicast replies. Replies and rechecked
 * entries all go through processDiscoveredService. It either confirms a matching cache entry that
 * is already on, or fetches the service's description XML and merges the result into DeviceCache,
 * queuing an update when the merge reports a new entry. onPause and onResume set the target lists,
 * start2 opens the socket and launches the tasks, and restart clears the running flags, cancels
 * the tasks and closes the socket.
 */
package app.ssdp;

import android.content.Context;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.concurrent.Future;

import device2.BaseService;
import device2.SsdpService;

import app.discovery2.CommandQueue;
import app.discovery2.DeviceCache;

import discovery.test.Protocol;
import discovery.test.ServiceController;

import tv.belsario.config.api.ConfigManager;
import tv.belsario.config.api.SDKMode;
import tv.belsario.utils.Async.AsyncManager;
import tv.belsario.utils.ICommandCallback;
import tv.belsario.utils.Logger;
import tv.belsario.utils.BelsarioError;

// Implements SSDP scanning
public class SsdpScanner extends ServiceController {

    public static final String LOG_TAG = "b";
    public static final String TAG_PERFORMANCE = "SSDPPerformance";

    /**
     * Created on the first getInstance call and returned on every later one.
     */
    public static SsdpScanner instance;

    /**
     * Delay in ms between sender rounds while the controller is active; verifyServices doubles it
     * into a 4000 ms age threshold.
     */
    public static final long VERIFY_DELAY_DEFAULT = 2 * 1000;
    /**
     * A flagged service whose verification began less than this many ms ago counts as still
     * pending and is not rechecked.
     */
    public static final long PENDING_TIMEOUT = 60 * 1000;

    /**
     * Set just before each round of M-SEARCH sends; receivers log reply times relative to it, and
     * it stays -1 until the first round.
     */
    public long scanStartTime = -1;

    /**
     * Base targets, filled by onPause; onResume appends them after any config-driven extras.
     */
    public ArrayList<String> searchTargets = new ArrayList<>();
    /**
     * Targets the sender queries each round; each round's loop reads whichever list is assigned
     * here when that round's sends begin.
     */
    public ArrayList<String> activeSearchTargets = new ArrayList<>();

    public SsdpSocket socket;
    public boolean acceptAllTargets;
    /**
     * Running flags: each task sets its own flag true when it starts and checks it on every loop
     * pass; restart clears the flags, and a task also clears its own on exit.
     */
    public boolean verifying = false;
    public boolean multicastRunning = false;
    public boolean unicastRunning = false;

    public boolean multicastEnabled = true;

    /**
     * Numbers each processDiscoveredService call for log lines; start2 resets it.
     */
    public long requestCounter = 0;
    public Future<?> verifyTask;
    public Future<?> multicastTask;
    public Future<?> unicastTask;

    public static SsdpScanner getInstance(Context context) {
        if (SsdpScanner.instance == null) {
            SsdpScanner.instance = new SsdpScanner();
        }

        return SsdpScanner.instance;
    }

    public SsdpScanner() {
        super(Protocol.SSDP);
    }

    @Override
    public void onPause() {
        searchTargets = new ArrayList<>();
        searchTargets.add("urn:dial-multiscreen-org:service:dial:1");
        searchTargets.add("roku:ecp");
        searchTargets.add("urn:lge-com:service:webos-second-screen:1");
        searchTargets.add("urn:schemas-sony-com:service:ScalarWebAPI:1");

        searchTargets.add("urn:schemas-upnp-org:device:MediaRenderer:1");

        // Both fields now refer to the same list, so these five targets are what the sender
        // queries until onResume rebuilds activeSearchTargets.
        activeSearchTargets = searchTargets;
        acceptAllTargets = false;

    }

    @Override
    public void onResume() {
        // Rebuilt from scratch on each resume. Config extras are added only in ACTIVE SDK mode,
        // then the base list from the last onPause is appended, so the extras come first; before
        // any onPause the base list is empty.
        acceptAllTargets = false;
        activeSearchTargets = new ArrayList<>();

        if (ConfigManager.getInstance().getSdkMode() == SDKMode.ACTIVE) {
            acceptAllTargets = ConfigManager.getInstance().getFeatureBooleanConfig("discoveryModule.scanners.shouldAcceptAllSearchTargets");
            if (acceptAllTargets) {
                Logger.i(LOG_TAG, "Setting YES to accepting all search targets");
            } else {
                Logger.i(LOG_TAG, "Setting NO to accepting all search targets");
            }

            boolean shouldSearchWAN = ConfigManager.getInstance().getFeatureBooleanConfig("discoveryModule.scanners.shouldSearchForWAN");
            if (shouldSearchWAN) {
                Logger.i(LOG_TAG, "Adding WAN device search targets");
                activeSearchTargets.add("urn:schemas-upnp-org:device:WANDevice:1");
            } else {
                Logger.i(LOG_TAG, "Skipping WAN device search targets");
            }

            boolean shouldSearchWifi = ConfigManager.getInstance().getFeatureBooleanConfig("discoveryModule.scanners.shouldSearchForWIFI");
            if (shouldSearchWifi) {
                Logger.i(LOG_TAG, "Adding WIFI device search targets");
                activeSearchTargets.add("urn:schemas-wifialliance-org:device:WFADevice:1");
            } else {
                Logger.i(LOG_TAG, "Skipping WIFI device search targets");
            }
        }

        activeSearchTargets.addAll(searchTargets);
    }

    @Override
    public void start2() {
        Logger.d(LOG_TAG, "Starting scan");
        requestCounter = 0;
        // The socket is opened only once, and restart closes it and sets it to null. If opening
        // fails, no threads start and the socket is cleared so a later start2 opens it again.
        if (socket == null) {
            socket = new SsdpSocket();
            try {
                socket.open();
            } catch (Exception e) {
                Logger.w(LOG_TAG, "Failed SSDPSocket init " + e.toString());
                socket = null;
                return;
            }
        }

        // start multicast listener thread
        if (!multicastRunning) {
            // With multicast disabled, only the unicast receiver and the sender run.
            if (multicastEnabled) {
                multicastTask = AsyncManager.runInBackground(new MulticastReceiver());
            }
        }

        // start unicast listener thread
        if (!unicastRunning)
            unicastTask = AsyncManager.runInBackground(new UnicastReceiver());

        // start verifier/sender thread
        if (!verifying)
            verifyTask = AsyncManager.runInBackground(new SsdpSender());
    }

    @Override
    public void stop() {
    }

    @Override
    public void restart() {
        Logger.d(LOG_TAG, "Stopping scan");
        // The flags go false first, so each loop ends at its next check even if cancellation does
        // not stop it at once. cancel(true) requests interruption of the task threads, which ends
        // the sender's sleep through InterruptedException.
        verifying = false;
        multicastRunning = false;
        unicastRunning = false;

        // Terminate thread that sends SSDP packets
        if (verifyTask != null) {
            verifyTask.cancel(true);
        }

        // Terminate multicast listener thread
        if (multicastTask != null) {
            multicastTask.cancel(true);
        }

        // Terminate unicast listener thread
        if (unicastTask != null) {
            unicastTask.cancel(true);
        }

        // Shut down ports
        if (socket != null) {
            socket.close();
            // Nulling the socket lets the next start2 open a new one; tasks still running compare
            // scanner.socket against their own socket before touching their flags.
            socket = null;
        }
    }


    /**
     * freshDiscovery is false for receiver replies, which may be answered from the cache without
     * HTTP. It is true for verifyServices rechecks, which always go on to fetch unless the URL is
     * NONE.
     */
    public void processDiscoveredService(boolean freshDiscovery, final SsdpService service) {
        final long thisRequest;
        String logString;

        thisRequest = requestCounter;
        requestCounter++;

        Logger.d(LOG_TAG, "[" + thisRequest + "] In GET SERVICE INFO: service= " + service);

        if (!freshDiscovery) {
            // Looks up the cache by serviceUuid first, then by deriveUuid unless that returns
            // NONE.
            SsdpService oldService = (SsdpService) DeviceCache.getInstance().servicesByAddress.get(service.serviceUuid);
            SsdpService newService = service;
            String derivedUUID = newService.deriveUuid();

            if (oldService == null) {
                if (!derivedUUID.equalsIgnoreCase("NONE")) {
                    oldService = (SsdpService) DeviceCache.getInstance().servicesByAddress.get(derivedUUID);
                }
            }

            if (oldService != null) {
                // Only a cached entry for the same USN device that is already on is confirmed
                // here, with markCreated and no request; an off entry or a mismatch falls through
                // to a fetch.
                if (newService.isSameUsnDevice(oldService)) {
                    if (oldService.isOn()) {
                        oldService.markCreated();
                        logString = "[" + thisRequest + "] VERIFIED ON->ON WITH MULTICAST: device=" + oldService.friendlyName +
                                " serviceType=" + oldService.serviceType;
                        Logger.d(LOG_TAG, logString);
                        return;
                    }
                } else {
                    logString = "[" + thisRequest + "] Multicast mismatch! " + newService.toStatusLine() + " , " + oldService.toStatusLine();
                    Logger.v(LOG_TAG, logString);
                }
            } else {
                logString = "[" + thisRequest + "] Existing service is null: " + newService.toStatusLine();
                Logger.v(LOG_TAG, logString);
            }
        }


        // Without a description URL nothing can be fetched, so the service is dropped for this
        // reply.
        if (service.xmlURL.equalsIgnoreCase("NONE")) {
            logString = "[" + thisRequest + "] Service URL is NONE " + service.toTableRow();
            Logger.v(TAG_PERFORMANCE, logString);
            return;
        }

        final long startTime = System.currentTimeMillis();
        Logger.v(TAG_PERFORMANCE, "---------- REQUEST Instance dump----------");
        Logger.v(TAG_PERFORMANCE, "Timestamp = " + startTime);
        Logger.v(TAG_PERFORMANCE, service.toTableRow());
        Logger.v(TAG_PERFORMANCE, "---------- REQUEST Instance dump----------");

        ServiceInfoFetcher fetcher = new ServiceInfoFetcher();
        fetcher.fetchServiceInfo(service.xmlURL, service, new ICommandCallback<SsdpService>() {
            @Override
            public void onSuccess(SsdpService ssdpService) {
                // Success means the description was fetched, so the service is marked on before
                // merging.
                ssdpService.setStatusOn();

                final long endTime = System.currentTimeMillis();
                Logger.v(TAG_PERFORMANCE, "---------- SUCCESS Instance dump----------");
                Logger.v(TAG_PERFORMANCE, "Timestamp = " + endTime);
                Logger.v(TAG_PERFORMANCE, ssdpService.toTableRow());
                Logger.v(TAG_PERFORMANCE, "----------SUCCESS Instance dump----------");

                String logMessage;
                long elapsedLocal = endTime - startTime;
                // When mergeService returns true, the service is logged as known. When it returns
                // false, the service is treated as new, and only then is an update queued.
                if (DeviceCache.getInstance().mergeService(ssdpService)) {
                    logMessage = "[" + thisRequest + "]VERIFIED ON->ON WITH XML in t=" + elapsedLocal +
                            " device=" + ssdpService.friendlyName + " serviceType=" + ssdpService.serviceType;
                    Logger.d(LOG_TAG, logMessage);
                } else {
                    logMessage = "[" + thisRequest + "]DISCOVERED ON WITH XML in t=" + elapsedLocal +
                            " device=" + ssdpService.friendlyName + " serviceType=" + ssdpService.serviceType;
                    Logger.d(LOG_TAG, logMessage);
                    CommandQueue.sendUpdate(ssdpService);
                }
            }

            @Override
            public void onFailure(BelsarioError error) {
                String message = "";
                if (error != null) {
                    message = error.getMessage();
                }
                Logger.d(LOG_TAG, String.format("[%d] cmdGetServiceInfo failed for URL=%s error=%s",
                        thisRequest, service.xmlURL, message));

                // A failed fetch only affects services already cached under serviceUuid: they are
                // marked off and merged. An uncached service is logged and not added.
                BaseService oldService = DeviceCache.getInstance().servicesByAddress.get(service.serviceUuid);
                if (oldService != null) {
                    service.setStatusOff();
                    final long endTime = System.currentTimeMillis();
                    Logger.v(TAG_PERFORMANCE, "---------- FAILURE Instance dump----------");
                    Logger.v(TAG_PERFORMANCE, "Timestamp = " + endTime);
                    Logger.v(TAG_PERFORMANCE, service.toTableRow());
                    Logger.v(TAG_PERFORMANCE, "----------FAILURE Instance dump----------");

                    String logMessage;
                    long elapsedLocal = endTime - startTime;
                    // As on success, an update is queued only when mergeService returns false.
                    if (DeviceCache.getInstance().mergeService(service)) {
                        logMessage = "[" + thisRequest + "]VERIFIED OFF->OFF WITH NOXML in t=" + elapsedLocal +
                                " device=" + oldService.friendlyName + " serviceType=" + oldService.serviceType;
                        Logger.d(LOG_TAG, logMessage);
                    } else {
                        logMessage = "[" + thisRequest + "]DISCOVERED OFF WITH NOXML in t=" + elapsedLocal +
                                " device=" + oldService.friendlyName + " serviceType=" + oldService.serviceType;
                        Logger.d(LOG_TAG, logMessage);
                        Logger.v(LOG_TAG, "old service =" + oldService.toTableRow());
                        Logger.v(LOG_TAG, "new service =" + service.toTableRow());
                        CommandQueue.sendUpdate(service);
                    }
                } else {
                    String logMessage = "[" + thisRequest + "]FAILED to get XML for new service";
                    Logger.w(LOG_TAG, logMessage);
                }
            }
        });
    }

    // check for any expired services
    public final void verifyServices(long delay) {
        DeviceCache cache = DeviceCache.getInstance();

        long thresholdMillis;
        // Age threshold: the default 2000 ms delay becomes 4000 ms, and any other delay is used as
        // is, e.g. 60000 when idle. With 4000, a service 3000 ms old is skipped unless it is off
        // or verifying, while one 5000 ms old is rechecked; a delay of -1 rechecks every SSDP
        // service.
        if (delay != VERIFY_DELAY_DEFAULT) {
            thresholdMillis = delay;
        } else {
            thresholdMillis = 2 * VERIFY_DELAY_DEFAULT;
        }

        Iterator<BaseService> it = cache.servicesByAddress.values().iterator();
        while (it.hasNext()) {
            BaseService b = it.next();
            if (b.serviceType.isSsdp()) {
                SsdpService s = (SsdpService) b;
                long serviceAgeMillis = s.getAgeMillis();
                if (serviceAgeMillis >= thresholdMillis || delay == -1 ||
                        s.isOff() || s.isVerifying()) {
                    // A recheck started less than 60000 ms ago is still pending. break ends the
                    // whole pass, so services later in the iteration wait for the next round.
                    if (s.isFlagged() && s.getVerifyElapsed() < PENDING_TIMEOUT) {
                        Logger.d(LOG_TAG, "NOT VERIFYING [PENDING REQUEST] : device=" + s.friendlyName +
                                " serviceType=" + s.serviceType.toString());
                        break;
                    } else {
                        Logger.d(LOG_TAG, "VERIFYING: [" + s.isFlagged() + ", " + s.getVerifyElapsed() + "] device=" + s.friendlyName +
                                " serviceType=" + s.serviceType.toString() + " XML=" + s.xmlURL);
                        // The flag and verify start are set on the cached entry before the
                        // request, so later passes see it as pending. The fetch then works on a
                        // copy, so the cached entry changes only through mergeService.
                        s.setFlag();
                        s.markVerifyStart();

                        // create service copy
                        SsdpService serviceCopy = new SsdpService(s);

                        // process service
                        processDiscoveredService(true, serviceCopy);
                    }
                } else {
                    Logger.d(LOG_TAG, "NOT VERIFYING [STILL ACTIVE] : device=" + b.friendlyName +
                            " serviceType=" + b.serviceType.toString());
                }
            }

        }
    }

    //
    // Multicast listener thread
    //
    public class MulticastReceiver implements Runnable {
        public final SsdpScanner scanner;

        public MulticastReceiver() {
            scanner = SsdpScanner.this;
        }

        @Override
        public void run() {
            long elapsed;
            // The socket this task started with. At exit the task clears multicastRunning only if
            // scanner.socket is still this socket, so a task that ends after a restart and a new
            // start2 leaves the newer task's flag alone.
            final SsdpSocket runSocket = scanner.socket;
            // The task sets this flag itself, so start2 sees it as running only once the task has
            // begun.
            scanner.multicastRunning = true;
            while (scanner.multicastRunning) {
                try {
                    // wait for multicast SSDP message
                    SsdpService service = scanner.socket.receiveMulticast();

                    if (service != null) {
                        elapsed = System.currentTimeMillis() - scanner.scanStartTime;

                        String logMessage = "SSDP multicast response time=" + Long.toString(elapsed) +
                                " for videoURL=" + service.xmlURL;
                        Logger.v(LOG_TAG, logMessage);

                        // Multicast announcements go through the cache check with the received
                        // object itself.
                        scanner.processDiscoveredService(false, service);
                    }

                } catch (IOException e) {
                    // Any receive error ends the task; after the flag is cleared, a later start2
                    // launches a new receiver.
                    Logger.d(LOG_TAG, "MulticastRecvSSDPTask IOException");
                    break;
                }


            }

            if (scanner.socket == runSocket) {
                scanner.multicastRunning = false;
            }
        }
    }

    //
    // Unicast listener thread
    //
    public class UnicastReceiver implements Runnable {
        public final SsdpScanner scanner;

        public UnicastReceiver() {
            scanner = SsdpScanner.this;
        }

        @Override
        public void run() {
            long elapsed;
            // The same socket check as in the multicast receiver guards this flag at exit.
            final SsdpSocket runSocket = scanner.socket;
            scanner.unicastRunning = true;
            while (scanner.unicastRunning) {
                try {
                    // wait for unicast M-SEARCH response
                    SsdpService service = scanner.socket.receiveUnicast();

                    if (service != null) {
                        elapsed = System.currentTimeMillis() - scanner.scanStartTime;

                        String logMessage = "SSDP unicast response time=" + Long.toString(elapsed) +
                                " for videoURL=" + service.xmlURL;
                        Logger.v(LOG_TAG, logMessage);

                        // Unicast replies are passed on as a copy of the received service.
                        scanner.processDiscoveredService(false, new SsdpService(service));
                    }

                } catch (IOException e) {
                    Logger.d(LOG_TAG, "UnicastRecvSSDPTask IOException");
                    break;
                }

            }

            if (scanner.socket == runSocket) {
                scanner.unicastRunning = false;
            }
        }
    }

    //
    // Broadcast M-SEARCH thread
    //
    public class SsdpSender implements Runnable {
        public final SsdpScanner scanner;

        public SsdpSender() {
            scanner = SsdpScanner.this;
        }

        @Override
        public void run() {
            long delay;
            int cycle = 0;
            // Captured for the same exit check that the receivers use.
            final SsdpSocket runSocket = scanner.socket;
            scanner.verifying = true;

            while (scanner.verifying) {
                try {
                    // shorter time between cycles when in active state
                    if (ServiceController.isActive()) {
                        // Active state gives 2000 ms rounds, which verifyServices turns into a
                        // 4000 ms age threshold; otherwise rounds and threshold are both 60000 ms.
                        delay = VERIFY_DELAY_DEFAULT;
                    } else {
                        delay = 60000L;
                    }

                    // run validation on current services
                    cycle++;
                    Logger.d(LOG_TAG, "----------------------------------");
                    Logger.d(LOG_TAG, "SSDP Scan Round = " + cycle + " : Verification");
                    Logger.d(LOG_TAG, "----------------------------------");
                    // Runs before this round's searches are sent.
                    scanner.verifyServices(delay);

                    // send out queries
                    Logger.d(LOG_TAG, "----------------------------------");
                    Logger.d(LOG_TAG, "SSDP Scan Round = " + cycle + " : Scan mode = " + ServiceController.state);
                    Logger.d(LOG_TAG, "----------------------------------");
                    // Set right before sending, so receiver timings measure from this round's
                    // searches.
                    scanner.scanStartTime = System.currentTimeMillis();
                    for (String searchTarget : scanner.activeSearchTargets) {
                        scanner.socket.sendSearch(searchTarget);
                    }

                    // some delay time between successive M-SEARCH requests
                    Thread.sleep(delay);

                } catch (InterruptedException e) {
                    // An interruption from restart's cancel(true) lands here during the sleep and
                    // ends the task.
                    Logger.d(LOG_TAG, "SendSSDPTask sleep failed");
                    break;
                } catch (IOException e) {
                    Logger.d(LOG_TAG, "SendSSDPTask IOException");
                    break;
                }

            }

            if (scanner.socket == runSocket) {
                scanner.verifying = false;
            }
        }
    }
}
