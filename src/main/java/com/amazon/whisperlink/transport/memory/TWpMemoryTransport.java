package com.amazon.whisperlink.transport.memory;

import com.amazon.whisperlink.util.Log;

import java.io.IOException;
import java.io.OutputStream;
import java.io.PipedInputStream;
import java.io.PipedOutputStream;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

import org.apache.thrift.transport.TIOStreamTransport;
import org.apache.thrift.transport.TTransportException;

/**
 * TTransport class implementation of in-memory transport. Two connected
 * TWpMemoryTransports can read and write to their inputStream_ and outputStream_ pair.
 * Each TWpMemoryTransport creates its output stream upon construction; making a
 * connection to a TWpMemoryServerTransport pairs the streams with a new peer TWpMemoryTransport.
 *
 * After two streams are paired, reads from one stream will block until there's something from the other stream
 * and vice versa. There is a readWriteTimeout set to handle stream failure.
 */
public class TWpMemoryTransport extends TIOStreamTransport {
    private static final String TAG = "TWpMemoryTransport";
    private final String service;
    private int readWriteTimeout;
    /**
     * Each read and write runs on a pool thread so the caller can stop waiting after
     * readWriteTimeout.
     */
    private final int THREAD_NUM = 2;//One thread for read and one for write.
    private final ExecutorService tWpMemoryThreadExecutorService;

    // This manager is only used to make a connection to some server transport.
    private final TWpMemoryServerTransportManager serverTransportManager;

    private boolean isClient = true;
    private volatile boolean isOpen = false;

    public TWpMemoryTransport(TWpMemoryServerTransportManager serverTransportManager, String service,
                              int readWriteTimeout, boolean isClient) {
        super();
        this.serverTransportManager = serverTransportManager;
        // Each side owns its output pipe from the start; the input pipe is attached only when a
        // peer is paired.
        this.outputStream_ = new PipedOutputStream();
        this.readWriteTimeout = readWriteTimeout;
        this.service = service;
        this.isClient = isClient;
        // Two threads per transport, created even for the poison sentinel; they are released only
        // by close() on an open transport.
        tWpMemoryThreadExecutorService = Executors.newFixedThreadPool(THREAD_NUM);
    }

    /**
     * When open() is called on a client, connect() offers a peer transport to the server transport.
     * @throws TTransportException If two parties are not connected.
     */
    private void connect() throws TTransportException {
        serverTransportManager.addIncomingConnection(this.service, createPeerTransport());
    }

    /**
     * This would pair the input stream with connected output stream.
     * @return the peer transport
     * @throws TTransportException if the streams can't be paired
     */
    private TWpMemoryTransport createPeerTransport() throws TTransportException {
        // The peer is the server side (isClient false), so opening it never starts a connection of
        // its own.
        TWpMemoryTransport anotherTransport = new TWpMemoryTransport(serverTransportManager, service,
                this.readWriteTimeout, false);
        try {
            // Cross-wiring: each side reads from the other's output pipe. A pipe can be connected
            // only once, so a transport is paired at most once.
            anotherTransport.setInputStream(this.outputStream_);
            setInputStream(anotherTransport.outputStream_);
        } catch (IOException e) {
            throw new TTransportException("Error paring transport streams", e);
        }

        return anotherTransport;
    }

    private void setInputStream(OutputStream outputStream) throws IOException {
        // make input stream a PipedInputStream using connected outputStream
        PipedOutputStream pipedOutputStream = (PipedOutputStream)outputStream;
        //This will connect output and input stream.
        this.inputStream_ = new PipedInputStream(pipedOutputStream);
    }

    @Override
    public boolean isOpen() {
        return isOpen;
    }

    @Override
    public void open() throws TTransportException {
        if (!isOpen) {
            super.open();
            // Marked open before connecting, so if connect() throws, the transport stays marked
            // open without a peer.
            isOpen = true;
            if (isClient) {
                connect();
            }
        }
    }

    /**
     * We use a thread here because Piped iostream read is a blocking call; this lets it time out.
     */
    @Override
    public int read(final byte[] buf, final int off, final int len) throws TTransportException {
        if (isOpen) {
            Future<Integer> future = null;
            try {
                Callable<Integer> task = new Callable<Integer>() {
                    @Override
                    public Integer call() throws Exception {
                        // On a timeout the submitted task is cancelled with an interrupt, so a
                        // blocked read does not consume later data.
                        return inputStream_.read(buf, off, len);
                    }
                };
                // readWriteTimeout must be positive; at 0 or below the wait ends at once with
                // TIMED_OUT.
                future = tWpMemoryThreadExecutorService.submit(task);
                return future.get(readWriteTimeout, TimeUnit.MILLISECONDS);
            } catch (InterruptedException e) {
                throw new TTransportException("Interrupted when reading", e);
            } catch (ExecutionException e) {
                throw new TTransportException("Execution exception when reading", e);
            } catch (TimeoutException e) {
                future.cancel(true);
                throw new TTransportException(TTransportException.TIMED_OUT, "Timed out when reading", e);
            } catch (Exception e) {
                // Other failures, such as submitting after shutdown, are reported as END_OF_FILE.
                throw new TTransportException(TTransportException.END_OF_FILE, "Exception when reading", e);
            }
        } else {
            throw new TTransportException(TTransportException.NOT_OPEN, "Transport is not open");
        }
    }

    @Override
    public void write(final byte[] buf, final int off, final int len) throws TTransportException {
        if (isOpen) {
            Future<Integer> future = null;
            try {
                Callable<Integer> task = new Callable<Integer>() {
                    @Override
                    public Integer call() throws Exception {
                        // A PipedOutputStream write blocks while the peer's pipe buffer is full,
                        // so the write also needs a timeout.
                        outputStream_.write(buf, off, len);
                        return 0;
                    }
                };
                future = tWpMemoryThreadExecutorService.submit(task);
                future.get(readWriteTimeout, TimeUnit.MILLISECONDS);
            } catch (InterruptedException e) {
                throw new TTransportException("Interrupted when writing", e);
            } catch (ExecutionException e) {
                throw new TTransportException("Execution exception when writing", e);
            } catch (TimeoutException e) {
                future.cancel(true);
                throw new TTransportException(TTransportException.TIMED_OUT, "Timed out when writing", e);
            } catch (Exception e) {
                throw new TTransportException(TTransportException.END_OF_FILE, "Exception when writing", e);
            }
        } else {
            throw new TTransportException(TTransportException.NOT_OPEN, "Transport is not open");
        }
    }

    @Override
    public void close() {
        if (!isOpen) {
            return;
        }
        try {
            // Flush before closing so buffered bytes reach the peer; a flush failure is only
            // logged so close still finishes.
            super.flush();
        } catch (TTransportException e) {
            Log.debug(TAG, "Error when flushing");
        }
        super.close();
        isOpen = false;
        // shutdown lets a read or write already submitted finish; it does not interrupt it.
        tWpMemoryThreadExecutorService.shutdown();
    }

    public String getService() {
        return this.service;
    }

    public void setReadWriteTimeout(int readWriteTimeout) {
        this.readWriteTimeout = readWriteTimeout;
    }
}
