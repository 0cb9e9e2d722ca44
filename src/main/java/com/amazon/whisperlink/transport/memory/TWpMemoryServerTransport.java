package com.amazon.whisperlink.transport.memory;

import com.amazon.whisperlink.util.Log;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.apache.thrift.transport.TServerTransport;
import org.apache.thrift.transport.TTransport;
import org.apache.thrift.transport.TTransportException;

/**
 * TServerTransport implementation for in-memory transport.
 *
 * Call listen() to start accepting connections.
 * Call acceptImpl() to pop a connection(TTransport) from queue.
 *     acceptImpl() will hang until it is notified of a new connection.
 * Call close() to stop all its operations.
 */
public class TWpMemoryServerTransport extends TServerTransport {
    private static final String TAG = "TWpMemoryServerTransport";
    /**
     * At most 200 connections can wait for accept; beyond that addIncomingConnection waits, then
     * fails.
     */
    private static final int BACKLOG_CAPACITY = 200;
    private static final long CONNECTION_OFFER_POLL_TIMEOUT = 1000; // in milliseconds
    // We use this poison transport to notify that we close the queue.
    private static final TWpMemoryTransport POISON_TRANSPORT = new TWpMemoryTransport(null, "poison", 0, false);

    private BlockingQueue<TWpMemoryTransport> incomingConnections = new LinkedBlockingQueue<TWpMemoryTransport>(BACKLOG_CAPACITY);
    private final TWpMemoryServerTransportManager serverTransportManager;
    private final String service;
    private volatile boolean isActive = false;
    private int readWriteTimeout;

    public TWpMemoryServerTransport(TWpMemoryServerTransportManager serverTransportManager, String service, int readWriteTimeout) {
        this.serverTransportManager = serverTransportManager;
        this.service = service;
        this.readWriteTimeout = readWriteTimeout;
    }

    @Override
    public void listen() {
        // Set active before registering, so a connection routed here right after registration is
        // not refused as not running.
        isActive = true;
        serverTransportManager.addListeningServerTransport(this);
    }

    @Override
    public void close() {
        // Only the first close acts; later calls, or a close before listen, do nothing.
        if (isActive) {
            Log.debug(TAG, "Closing server transport " + service);
            serverTransportManager.removeListeningServerTransport(this);
            isActive = false;
            // offer, not put, so close never blocks; if the queue is full the sentinel is dropped,
            // but the queue is already non-empty, so take() returns.
            incomingConnections.offer(POISON_TRANSPORT);
        }
    }

    @Override
    public void interrupt() {
        //interrupt in this context is the same as close
        close();
    }

    /**
     * Blocks until a connection is queued, then opens and returns it.
     * @throws org.apache.thrift.transport.TTransportException if the server transport is closed.
     * @return null if interrupted or going to close soon.
     */
    @Override
    public TTransport acceptImpl() throws TTransportException {
        TTransport transport = null;
        if (isActive) {
            try {
                TWpMemoryTransport peerTransport = incomingConnections.take();
                // Closed or woken by the sentinel: drop any queued connections and return null
                // instead of handing out a connection after close.
                if (!isActive || peerTransport == POISON_TRANSPORT) {
                    incomingConnections.clear();
                } else {
                    // The server's timeout overrides the one the peer inherited from the client.
                    peerTransport.setReadWriteTimeout(readWriteTimeout);
                    peerTransport.open();
                    transport = peerTransport;
                }
            } catch (InterruptedException e) {
                // Interruption is logged and returns null rather than throwing.
                Log.info(TAG, "Server socket interrupted");
            }
        } else {
            throw new TTransportException(6, "Can't accept while TWpMemoryServerTransport closed! ");
        }
        return transport;
    }

    /**
     * This is used to notify incoming TWpMemoryTransport; it is queued for acceptImpl().
     * @throws TTransportException if not listening, the queue stays full, or the transport is null.
     */
    public void addIncomingConnection(TWpMemoryTransport peerTransport) throws TTransportException {
        if (isActive) {
            try {
                // Waits up to 1000 ms for room in a full backlog before reporting the server busy.
                if (!incomingConnections.offer(peerTransport, CONNECTION_OFFER_POLL_TIMEOUT, TimeUnit.MILLISECONDS)) {
                    throw new TTransportException("Connection failed. Server transport is busy.");
                }
            } catch (InterruptedException e) {
                throw new TTransportException("Interrupted when making connection");
            } catch (NullPointerException npe) {
                throw new TTransportException("Transport is null");
            }
        } else {
            throw new TTransportException(TTransportException.NOT_OPEN, "Server socket is not running");
        }
    }

    public String getService() {
        return this.service;
    }


}
