/*
 * Accepts connections on a server transport, routes each to a local service or callback found
 * through the registrar, then copies bytes in both directions between the caller and that service.
 * serve runs a blocking accept loop and hands each client to a TransportConnection on a worker
 * thread. The TransportConnection checks the service description against access rules, starts or
 * looks up the service, exchanges headers, and submits TransportBridge copy tasks to the shared
 * pool. stop and start flip an atomic flag that serve reads between accepts, and stop also
 * interrupts the transport so that a blocked accept can return.
 */
package com.amazon.whisperlink.internal;

import com.amazon.whisperlink.exception.WPTException;
import com.amazon.whisperlink.service.Description;
import com.amazon.whisperlink.services.ServiceInfo;
import com.amazon.whisperlink.transport.TWhisperLinkServerTransport;
import com.amazon.whisperlink.transport.TWhisperLinkTransport;
import com.amazon.whisperlink.util.Log;
import com.amazon.whisperlink.util.Log.LogHandler.MetricEventHolder;
import com.amazon.whisperlink.util.Log.LogHandler.Metrics;
import com.amazon.whisperlink.util.TaskExecutor;
import com.amazon.whisperlink.util.ThreadUtils;
import com.amazon.whisperlink.util.WhisperLinkUtil;

import org.apache.thrift.TException;

import java.util.concurrent.RejectedExecutionException;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

import org.apache.thrift.transport.TServerTransport;
import org.apache.thrift.transport.TTransport;
import org.apache.thrift.transport.TTransportException;

/**
 * Each connection is handled by a lightweight thread that just does blocking read and write to transfer from one
 * transport to another transport.
 */

public class TThreadPoolServiceRouter {
    /**
     * 30 000 ms, the wait passed to registrar.startAndWait when a connection targets a service
     * that may need launching.
     */
    private static long LAUNCHER_WAIT_TIME = TimeUnit.SECONDS.toMillis(30);

    // time to wait before forcing the executor to close
    private static final long TIMEOUT_BEFORE_FORCE = 2000;
    // total time to wait for the executor to shut down
    private static final long TOTAL_TIMEOUT = 5000;
    /**
     * Shared between the serve thread and callers of stop and start; it is atomic so that stop's
     * compareAndSet flips it exactly once and serve sees the change between accepts.
     */
    private final AtomicBoolean stopped_;
    /**
     * Can be replaced through setServerTransport only while it is null or the router is stopped;
     * serve listens and accepts on it, and stopServerTransport interrupts it.
     */
    private TServerTransport serverTransport_;
    /**
     * Runs the TransportBridge copy tasks; a rejection there is turned into WPTException 1001 by
     * executeConnection.
     */
    private TaskExecutor transportBridgePool;
    /**
     * Rewritten in the constructor to add the upper-cased channel, so every log line from this
     * router carries it.
     */
    private String TAG = TThreadPoolServiceRouter.class.getSimpleName();
    private boolean shutdownExecutor;
    private final RegistrarService registrar;
    /**
     * Whether this router serves the secure transport; validation requires a service's
     * external-encryption flag to equal this value.
     */
    private final boolean isSecure;
    private final String channel;
    /**
     * Number of passes the connection loop may make for a service; a callback always gets exactly
     * one pass.
     */
    static final int MAX_SERVICE_START_ATTEMPTS = 2;

    public TThreadPoolServiceRouter(TServerTransport serverTransport,
                                    RegistrarService registrar, boolean isSecure,
                                    TaskExecutor transportBridgePool, String channel) {
        stopped_ = new AtomicBoolean(false);
        // Example: channel "inet" gives TAG "TThreadPoolServiceRouter: INET: ". A null channel
        // prints as "null" instead of failing on toUpperCase.
        TAG = String.format("%s: %s: ", TAG, channel == null ? "null" : channel.toUpperCase());
        this.isSecure = isSecure;
        shutdownExecutor = false;
        this.transportBridgePool = transportBridgePool;
        this.registrar = registrar;
        this.serverTransport_ = serverTransport;
        this.channel = channel;
    }

    /**
     * Interrupts the server transport so that a blocked accept can return. When no transport is
     * set it only logs, so serve's failure paths can call it without a check.
     */
    private void stopServerTransport() {
        if (serverTransport_ != null) {
            Log.debug(TAG, "Server socket stopping :" + channel
                    + ": is secure? :" + isSecure);
            serverTransport_.interrupt();
        } else {
            Log.debug(TAG, "Server socket null when stopping :" + channel
                    + ": is secure? :" + isSecure);
        }
    }

    /**
     * Builds a metric key from a transport. Null gives null, and a non-TWhisperLinkTransport gives
     * only its simple class name, without the prefix. Otherwise the key is prefix + package name
     * from the service id + "_" + channel; for example, prefix "ROUTER_ACCEPT_", package "pkg" and
     * channel "inet" give "ROUTER_ACCEPT_pkg_inet".
     */
    private static String generateMetricName(TTransport trans, String metricName) {
        String result = null;
        if (trans == null) {
            return null;
        }
        if (!(trans instanceof TWhisperLinkTransport)) {
            return trans.getClass().getSimpleName();
        }

        TWhisperLinkTransport wptClientTransport = (TWhisperLinkTransport) trans;
        String sid = wptClientTransport.getServiceId();
        String channel = wptClientTransport.getChannel();
        String serviceName = WhisperLinkUtil.extractPackageName(sid);
        result = String.format("%s%s_%s", metricName, serviceName, channel);
        return result;
    }

    /**
     * Suffix for the worker thread name: connection id "42" gives "_ConnId=42", and any other
     * transport gives "_ConnId=?".
     */
    private static String generateTransportConnectionThreadName(TTransport trans) {
        String result = "_ConnId=";
        if (trans instanceof TWhisperLinkTransport) {
            TWhisperLinkTransport wptTrans = (TWhisperLinkTransport) trans;
            result += wptTrans.getConnectionIdentifier();
        } else {
            result += "?";
        }
        return result;
    }

    /**
     * One-way pump that reads chunks from in_ and writes each chunk to out_, timing each one under
     * a SERVER_METHOD_CALL_PROCESSING_TIME_ key derived from the input transport.
     * executeConnection runs two of these in opposite directions over the same pair of transports.
     */
    public static class TransportBridge implements Runnable {

        private static final String TAG = TThreadPoolServiceRouter.class
                .getSimpleName() + "." + TransportBridge.class.getSimpleName();

        private final TTransport in_;
        private final TTransport out_;
        private final String ident_;
        private final String metricName;
        /**
         * Each bridge owns its own holder, so the per-chunk timers of concurrent bridges never
         * mix; it is recorded once, in run's finally.
         */
        private final Log.LogHandler.MetricEventHolder MetricEventHolder;

        public TransportBridge(TTransport in, TTransport out, String ident) {
            in_ = in;
            out_ = out;
            ident_ = ident;
            metricName = generateMetricName(in,
                    "SERVER_METHOD_CALL_PROCESSING_TIME_");
            MetricEventHolder = Log.createMetricEventHolder();
        }

        @Override
        public void run() {
            Log.debug(TAG, "Starting bridge " + ident_ + ", in=" + in_
                    + ", out_=" + out_);
            if (in_ == null || out_ == null) {
                return;
            }
            try {
                // Each read takes at most 4096 bytes and exactly the count read is forwarded. A 10
                // 000-byte message therefore goes through as chunks of 4096, 4096 and 1808 bytes,
                // each flushed at once.
                byte[] buffer = new byte[4096];
                int count = 0;
                // loop while we are successfully reading more bytes.
                // don't use readAll, it uses exceptions to signal
                // finished or failed reads
                while ((count = in_.read(buffer, 0, buffer.length)) > 0) {

                    // The timer brackets only the write and flush of one chunk, not the blocking
                    // read, so time spent waiting for the peer is not counted.
                    Log.metric(MetricEventHolder, metricName,
                            Metrics.START_TIMER, 0);
                    out_.write(buffer, 0, count);
                    out_.flush();
                    Log.metric(MetricEventHolder, metricName,
                            Metrics.STOP_TIMER, 0);
                }
            } catch (TTransportException e) {
                // A timer may still be running if write or flush threw, so it is removed before
                // the final record instead of being left open.
                Log.metric(MetricEventHolder, metricName,
                        Metrics.REMOVE_TIMER, 0);
                // 4: end of file, 1: not open
                if (e.getType() == 4) {
                    Log.debug(TAG, ident_
                            + " closed connection. EOF Reached. Message : "
                            + e.getMessage());
                } else if (e.getType() == 1) {
                    Log.debug(TAG, ident_
                            + " closed connection. Socket Not Open. Message : "
                            + e.getMessage());
                } else {
                    Log.error(TAG, "Transport error on " + ident_, e);
                }
            } catch (Exception e) // catch all exceptions and log them
            {
                Log.metric(MetricEventHolder, metricName,
                        Metrics.REMOVE_TIMER, 0);
                Log.error(TAG, "Error occurred during processing of message in "
                        + ident_ + " message:" + e.getMessage(), e);

            } finally {
                // Both ends are closed on every exit that reaches the try, including a clean end
                // of stream. The opposite bridge uses the same two transports, so they are closed
                // under it as well.
                out_.close();
                in_.close();
                Log.metric(MetricEventHolder, null, Metrics.RECORD, 0);
            }
        }
    }

    /** Each connection is handled by its own thread from the thread pool. */
    public class TransportConnection implements Runnable {

        /**
         * Accepted transport handed over by serve; run closes it on any setup failure, and after a
         * successful setup the bridges use it.
         */
        private final TTransport client;
        /**
         * Set by serve to its own holder before the task runs, so the setup timer that serve
         * started at accept is stopped or removed here.
         */
        private Log.LogHandler.MetricEventHolder MetricEventHolder = null;

        public TransportConnection(TTransport client) {
            super();
            this.client = client;
        }

        /**
         * Asks the registrar to start the service and waits up to LAUNCHER_WAIT_TIME, then looks
         * up the internal route for sid and pid. A missing route sets response code 404 and
         * throws, and run's outer catch then closes the client.
         */
        private TTransport handleService(TWhisperLinkTransport ttlClient,
                                          String sid, int pid) throws TTransportException, InterruptedException {
            registrar.startAndWait(sid, LAUNCHER_WAIT_TIME);
            TTransport service = registrar.getInternalRoute(sid, pid);
            if (service == null) {
                Log.warning(TAG, "Service is null: " + sid);
                ttlClient.setResponseCode(404);
                throw new TTransportException(
                        "No running service found for connection, sid=" + sid);
            }
            return service;
        }

        /**
         * Unlike handleService, this never starts anything. If no route exists, the callback
         * registration is dropped, the client gets 404, and a TTransportException ends setup.
         */
        private TTransport handleCallback(TWhisperLinkTransport client,
                                           String sid, int pid) throws TTransportException {
            TTransport service = registrar.getInternalRoute(sid, pid);
            if (service == null) {
                // the callback is no longer there, deregister it
                registrar.deregisterCallback(sid);
                client.setResponseCode(404);
                throw new TTransportException(
                        "No running callback found for connection, sid=" + sid);
            }
            return service;
        }

        /**
         * Checks, in this order: a description exists for sid; a service that needs symmetric
         * discovery is reached from a device already known by UUID (else 505); the service is not
         * local-only; its external-encryption flag equals isSecure; and a requested direct app
         * connection is allowed by the flags (else 506). The other rejections set 404. Each
         * failure sets the response code before throwing.
         */
        private Description validateServiceOrCallbackDescription(
                String sid, TWhisperLinkTransport ttlTransport)
                throws TException {
            Description description = registrar
                    .getServiceDescription(sid);
            if (description != null) {
                ServiceInfo serviceInfo = new ServiceInfo(description);
                String deviceKey = ttlTransport.getUUID();
                boolean requireSymmetricDiscovery = serviceInfo
                        .requireSymmetricDiscovery();
                Log.debug(TAG, "Service: " + serviceInfo.getServiceId()
                        + " requires symmetric discovery="
                        + requireSymmetricDiscovery);
                if (requireSymmetricDiscovery
                        && WhisperLinkUtil.getDevice(deviceKey) == null) {
                    ttlTransport.setResponseCode(505);
                    throw new TTransportException(
                            "Incoming connection is from unknown device="
                                    + deviceKey);
                }

                if (!serviceInfo.isLocalAccessLevel()) {

                    // This is equality, so a service without the encryption requirement is
                    // rejected on a secure router, just as a service that requires encryption is
                    // rejected on an insecure one.
                    if (serviceInfo.requireExternalEncryption() == isSecure) {
                        if (ttlTransport.isDirectAppConnectionRequested()) {
                            if (!WhisperLinkUtil
                                    .serviceAllowsDirectConnection(description
                                            .getFlags())) {
                                ttlTransport.setResponseCode(506);
                                throw new TTransportException(
                                        "Service does not allow direct application connection");
                            }
                        }
                        return description;

                    } else {
                        ttlTransport.setResponseCode(404);
                        throw new TTransportException(
                                "This service requires a secure connection.");
                    }

                } else {
                    // service is local only and cannot be reached from a
                    // remote device
                    ttlTransport.setResponseCode(404);
                    throw new TTransportException("Local service " + sid
                            + " can't be executed from remote device!");
                }

            } else {
                ttlTransport.setResponseCode(404);
                throw new TTransportException("No runnable service found for sid=" + sid);
            }
        }

        /**
         * The client's connection headers are written to the service before open. The service's
         * response headers go back to the client only after open succeeds, so a failed open writes
         * no response headers. Then two bridges copy bytes in each direction, plus a one-way
         * bridge from the client's associated transport when both sides have one.
         */
        private void executeConnection(TWhisperLinkTransport ttlTransport,
                                       TTransport service, TTransport associatedServiceTransport)
                throws TException {

            if (service instanceof TWhisperLinkTransport) {
                TWhisperLinkTransport ttlService = (TWhisperLinkTransport) service;
                ttlService.writeConnectionHeaders(ttlTransport);
            }

            service.open();

            if (service instanceof TWhisperLinkTransport) {
                TWhisperLinkTransport ttlService = (TWhisperLinkTransport) service;
                ttlTransport.writeResponseHeaders(ttlService);
            }

            try {

                transportBridgePool.execute("Ext-Svc:" + ttlTransport.getConnectionIdentifier(),
                        new TransportBridge(ttlTransport, service,
                                "External->Service Connection Id: " + ttlTransport.getConnectionIdentifier()));

                transportBridgePool.execute("Svc-Ext:" + ttlTransport.getConnectionIdentifier(),
                        new TransportBridge(service, ttlTransport,
                                "Service->External Connection Id: " + ttlTransport.getConnectionIdentifier()));

                // Both checks are needed because run fetches associatedServiceTransport only when
                // the client reports an associated transport; it is opened here just before its
                // bridge starts.
                if ((associatedServiceTransport != null)
                        && ttlTransport.hasAssociatedTransport()) {
                    associatedServiceTransport.open();
                    transportBridgePool.execute("Assoc-Svc:" +
                                    ttlTransport.getConnectionIdentifier(), new TransportBridge(
                                    ttlTransport.getAssociatedTransport(),
                                    associatedServiceTransport,
                                    "External(Associated)->Service"));
                }

            } catch (RejectedExecutionException e) {
                Log.error(TAG, "Transport bridge thread pool full. Connection Id: " +
                        ttlTransport.getConnectionIdentifier() + " Cannot execute connection :" + e.getMessage());
                // A full pool is reported as WPTException 1001. run catches it, sets response code
                // 500 because the type is not 1002, and rethrows so the connection is closed.
                throw new WPTException(1001);
            }
        }

        /**
         * serve calls this before submitting the task, so that this connection stops or removes
         * the timer serve started.
         */
        public void setMetricEventHolder(
                Log.LogHandler.MetricEventHolder MetricEventHolder) {
            this.MetricEventHolder = MetricEventHolder;
        }

        @Override
        public void run() {
            // Recomputes the key that serve used when starting the setup timer, so STOP_TIMER and
            // REMOVE_TIMER below act on that timer.
            String metricName = generateMetricName(client,
                    "SERVER_CONNECTION_SETUP_TIME_");
            TTransport service = null;
            TTransport associatedServiceTransport = null;
            try {
                // after receiving a connection we can forward its headers to
                // the desired service
                if (!(client instanceof TWhisperLinkTransport)) {
                    throw new TTransportException(
                            "Wrong TTransport returned from server.  Does not implement TWhisperLinkTransport.");
                }
                TWhisperLinkTransport ttlTransport = (TWhisperLinkTransport) client;
                // The caller's device and services hash are reported to the registrar before any
                // validation, so this happens even for connections that are then rejected.
                registrar.deviceFoundFromConnection(ttlTransport.getDeviceFromHeader(),
                        ttlTransport.getServicesHash());
                String sid = ttlTransport.getServiceId();
                Log.info(TAG, String.format(
                        "Forwarding connection to Service: %s " +
                                "from Device: %s Connection Id: %s Channel: %s Threads: %d",
                        sid, ttlTransport.getUUID(), ttlTransport.getConnectionIdentifier(),
                        ttlTransport.getChannel(), transportBridgePool.getNumThreadsInUse()));

                // A rejection throws here, before the retry loop, so validation failures are never
                // retried.
                Description desc = validateServiceOrCallbackDescription(
                        sid, ttlTransport);

                // Retry trace for a service: with 2 attempts, a not-open failure on the first pass
                // deregisters the service and loops, and the second pass calls startAndWait again.
                // If that pass also fails the same way, retries reaches 0, connected stays false,
                // and the check after the loop sets 500. A callback sets serviceNotRunning on its
                // first pass, so it never gets a second.
                int retries = MAX_SERVICE_START_ATTEMPTS;
                boolean connected = false;
                // a callback is only tried once
                boolean serviceNotRunning = false;
                while (retries > 0 && !serviceNotRunning) {
                    retries--;
                    // The pid passed to the route lookups is taken from the description's flags.
                    int pid = desc.getFlags();
                    if (WhisperLinkUtil.isCallback(desc)) {
                        service = handleCallback(ttlTransport, sid, pid);
                        serviceNotRunning = true;
                    } else {
                        service = handleService(ttlTransport, sid, pid);
                        // The associated service transport is a second route lookup for the same
                        // sid and pid, fetched only when the client has an associated transport.
                        if (ttlTransport.hasAssociatedTransport()) {
                            associatedServiceTransport = registrar
                                    .getInternalRoute(sid, pid);
                        }
                    }

                    try {
                        executeConnection(ttlTransport, service,
                                associatedServiceTransport);
                        // Runs only after the bridges were submitted; success stops the setup
                        // timer and leaves both transports to the bridges.
                        ttlTransport.checkAndWrite();
                        Log.metric(MetricEventHolder, metricName,
                                Metrics.STOP_TIMER, 0);
                        connected = true;
                        break;
                    } catch (WPTException ex) {
                        // WPTException is counted by type and never retried. Type 1002 maps to
                        // response code 503 and every other type to 500, and the rethrow passes
                        // control to the outer catch, which closes the transports.
                        Log.metric(MetricEventHolder, String.format("%s%s_%s",
                                "ROUTER_WPTE_ERROR_CODE_", ex.getType(),
                                channel), Metrics.COUNTER, 1);
                        Log.metric(MetricEventHolder, metricName,
                                Metrics.REMOVE_TIMER, 0);
                        if (ex.getType() != 1002) {
                            ttlTransport.setResponseCode(500);
                        } else {
                            ttlTransport.setResponseCode(503);
                        }
                        throw ex;
                    } catch (TTransportException te) {
                        Log.metric(MetricEventHolder, metricName,
                                Metrics.REMOVE_TIMER, 0);
                        // 1: not open
                        if (te.getType() == 1) {
                            // A not-open failure means the route is dead: the registration is
                            // removed and, if attempts remain, the loop tries again without
                            // rethrowing.
                            Log.info(TAG,
                                    "Unable to connect to service, deregistering: "
                                            + desc);
                            if (WhisperLinkUtil.isCallback(desc)) {
                                // callback is gone, clean up its
                                // registration.
                                Log.metric(MetricEventHolder, String.format("%s%s_%s",
                                        "ROUTER_TTE_ERROR_CODE_", "CALLBACK_NOT_PRESENT",
                                        channel), Metrics.COUNTER, 1);
                                registrar.deregisterCallback(desc.getSid());
                            } else {
                                Log.metric(MetricEventHolder, String.format("%s%s_%s",
                                        "ROUTER_TTE_ERROR_CODE_", "SERVICE_NOT_PRESENT",
                                        channel), Metrics.COUNTER, 1);
                                // service not found!, deregister
                                registrar.deregisterService(desc);
                            }
                        } else {
                            // Any other transport error type is counted, marked 500 and rethrown
                            // without a retry.
                            Log.metric(MetricEventHolder, String.format("%s%s_%s",
                                    "ROUTER_TTE_ERROR_CODE_", te.getType(),
                                    channel), Metrics.COUNTER, 1);
                            // set to internal error
                            ttlTransport.setResponseCode(500);
                            throw te;
                        }
                    }
                }
                // Reached without a connection when every pass ended in a not-open failure,
                // including a callback's single pass.
                if (!connected) {
                    ttlTransport.setResponseCode(500);
                    throw new TTransportException(
                            "Can't connect to the service after retry, sid="
                                    + sid);
                }
            } catch (Exception e) {
                // Every setup failure ends here; the service transport, if one was obtained, and
                // the client are both closed so that neither is left open.
                Log.info(TAG, "Connection received but execution failed", e);
                if (service != null) {
                    service.close();
                }
                if (client != null) {
                    client.close();
                }
            } finally {
                // Records the shared holder on both success and failure, after the setup timer was
                // stopped or removed above.
                Log.metric(MetricEventHolder, null, Metrics.RECORD, 0);
            }
        }
    }

    /**
     * A new transport can be installed only when none is set or the router is stopped; replacing
     * one under a running accept loop throws IllegalStateException.
     */
    public void setServerTransport(TServerTransport serverTransport_) {
        if (this.serverTransport_ == null || stopped_.get()) {
            this.serverTransport_ = serverTransport_;
        } else {
            throw new IllegalStateException(
                    "Cannot reset an active server transport for channel :"
                            + channel + ". is secure? :" + isSecure);
        }
    }

    public String getChannel() {
        return channel;
    }

    public boolean isSecure() {
        return isSecure;
    }

    public boolean isStopped() {
        return stopped_.get();
    }

    /**
     * Blocking accept loop that listens once, then accepts clients until stopped_ is set, and
     * hands each client to a TransportConnection on a worker thread so that setup never blocks
     * accept. WPTException and other transport failures are logged and the loop continues. A
     * type-6 transport exception, or any exception not caught inside the loop, is rethrown to the
     * caller.
     */
    public void serve() throws TTransportException {
        // Refuses to run when stopped or without a transport; any transport that is set is
        // interrupted first.
        if ((stopped_.get()) || (serverTransport_ == null)) {
            stopServerTransport();
            throw new IllegalStateException(
                    "Fail to serve the thread pool, stopped=" + stopped_.get()
                            + ", serverTransport=" + serverTransport_);
        }

        try {
            Log.info(TAG, "Starting to listen on :" + channel + ": isSecure :"
                    + isSecure);
            serverTransport_.listen();
        } catch (TTransportException tte) {
            // A failed listen interrupts the transport, and the failure is wrapped and rethrown,
            // so serve exits without entering the loop.
            stopServerTransport();
            throw new TTransportException("Error occurred during listening", tte);
        }
        // One holder is shared by serve and every TransportConnection it creates; setup timers
        // start here and are ended in the connection thread.
        MetricEventHolder MetricEventHolder = Log.createMetricEventHolder();
        try {
            while (!stopped_.get()) {
                try {
                    TTransport client = serverTransport_.accept();
                    Log.info(TAG, "Accepted connection on :" + channel
                            + ": isSecure :" + isSecure + ": client :" + client);
                    // stop may have run while accept was blocked; a client accepted at that moment
                    // is closed instead of routed, and serve returns.
                    if (stopped_.get()) {
                        if ((client != null) && (client.isOpen())) {
                            client.close();
                        }
                        return;
                    } else {
                        String metricName = generateMetricName(client,
                                "SERVER_CONNECTION_SETUP_TIME_");
                        try {
                            // Record server connection setup time from the point
                            // the connection is accepted. It is stopped once the
                            // client connection is successfully executed.
                            Log.metric(MetricEventHolder, metricName,
                                    Metrics.START_TIMER, 0);

                            // Counts accepted connections under ROUTER_ACCEPT_ plus the service
                            // package and channel.
                            Log.metric(MetricEventHolder,
                                    generateMetricName(client, "ROUTER_ACCEPT_"),
                                    Metrics.COUNTER, 1);

                            TransportConnection connection = new TransportConnection(
                                    client);
                            connection.setMetricEventHolder(MetricEventHolder);
                            // With TAG "TThreadPoolServiceRouter: INET: " and connection id "42",
                            // the worker thread is named "TThreadPoolServiceRouter: INET:
                            // _ConnId=42".
                            ThreadUtils.runInWorker(TAG
                                            + generateTransportConnectionThreadName(client),
                                    connection);

                        } catch (RejectedExecutionException e) {
                            // When the worker is refused, no TransportConnection will end the
                            // timer, so it is removed and the holder recorded here. The client
                            // gets response code 504 and is closed.
                            Log.metric(MetricEventHolder, metricName,
                                    Metrics.REMOVE_TIMER, 0);
                            Log.metric(MetricEventHolder, null, Metrics.RECORD, 0);
                            Log.error(
                                    TAG,
                                    "Execution Rejected, this should not be possible if shutdowns are called correctly",
                                    e);
                            if (client instanceof TWhisperLinkTransport) {
                                TWhisperLinkTransport ttltransport = (TWhisperLinkTransport) client;
                                ttltransport.setResponseCode(504);
                            }
                            if ((client != null) && (client.isOpen())) {
                                client.close();
                            }
                        }
                    }
                } catch (WPTException wpterr) {
                    // Failures raised as WPTException during accept or hand-off are counted by
                    // type and logged, and the loop keeps accepting.
                    Log.metric(MetricEventHolder, String.format("%s%s_%s",
                            "ROUTER_WPTE_ERROR_CODE_", wpterr.getType(),
                            channel), Metrics.COUNTER, 1);

                    Log.info(TAG, "Incoming connection exception. Code: "
                            + wpterr.getType() + " in " + channel + ": is secure? "
                            + isSecure);
                    if (wpterr.getType() == 699) {
                        // connection closed by the client
                        Log.debug(TAG, "Remote side closed prematurely. Ignoring exception.");
                    } else {
                        Log.warning(TAG, "Incoming connection failed: ", wpterr);
                    }
                } catch (TTransportException transportException) {
                    // Other transport errors are counted and the loop continues; only type 6
                    // rethrows.
                    Log.metric(MetricEventHolder, String.format("%s%s_%s",
                            "ROUTER_TTE_ERROR_CODE_", transportException.getType(),
                            channel), Metrics.COUNTER, 1);
                    Log.info(TAG, "Incoming connection failed during accept :" +
                            transportException.getType(), transportException);
                    // 6: the server socket was interrupted
                    if (transportException.getType() == 6) {
                        Log.info(TAG,
                                "Server Socket exception. Exiting accept()");
                        throw transportException;
                    }
                }
            }
        } catch (Exception e) {
            // Logs and rethrows whatever ended the loop. The finally still records the shared
            // holder, with a guard so that a metrics failure cannot replace the original
            // exception.
            Log.warning(TAG, "Exception while Serving...", e);
            throw e;
        } finally {
            try {
                Log.metric(MetricEventHolder, null, Metrics.RECORD, 0);
            } catch (Exception e) {
                Log.error(TAG, "Metrics bug", e);
            }
        }
        // After the loop ends because stopped_ was seen at its top, the pool is shut down when
        // shutdownExecutor is set. It waits 2000 ms before forcing and 5000 ms in total.
        if (shutdownExecutor) {
            transportBridgePool.shutDown(TIMEOUT_BEFORE_FORCE, TOTAL_TIMEOUT);
        }
    }

    /**
     * Only the first call after a start flips stopped_ and interrupts the transport; later calls
     * only log. serve sees the flag at its next loop check or when accept returns.
     */
    public void stop() {
        if (stopped_.compareAndSet(false, true)) {
            Log.debug(TAG, "stop(), secure=" + isSecure);
            stopServerTransport();
        } else {
            Log.debug(TAG, "stop(), server socket already closed, secure="
                    + isSecure);
        }
    }

    /**
     * Clears the stopped flag so that serve may run again. It neither listens nor accepts by
     * itself, and afterwards setServerTransport refuses to replace a transport that is set.
     */
    public void start() {
        stopped_.compareAndSet(true, false);
    }

    /**
     * True only when the installed server transport is a TWhisperLinkServerTransport, and false
     * when none is set.
     */
    public boolean hasTWhisperLinkTransport() {
        return serverTransport_ instanceof TWhisperLinkServerTransport;
    }

}
