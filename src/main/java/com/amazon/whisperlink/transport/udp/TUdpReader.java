/*
 * Receives UDP datagrams on a background thread and exposes them as a byte stream through read.
 * open creates the socket and starts one ContinuousReceiveTask. That task appends each datagram's
 * bytes to a shared 64 KiB buffer whose position marks the end of received data, while
 * nextReadPosition marks where read continues. Both sides lock bufferProtector: the receiver
 * notifies waiters when it adds bytes or stops, and read waits on that monitor when nothing is
 * pending. Datagram boundaries are not kept, unread bytes are compacted to the front when space
 * runs short, and writing is unsupported.
 */
package com.amazon.whisperlink.transport.udp;

import com.amazon.whisperlink.util.Log;
import com.amazon.whisperlink.util.TaskExecutor;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.nio.BufferOverflowException;
import java.nio.ByteBuffer;

import org.apache.thrift.transport.TTransportException;

public class TUdpReader extends TUdpBase {

    private static final String TAG = "TUdpReader";

    /**
     * One thread is enough because it only runs the single receive task.
     */
    private static final int NUM_EXECUTOR_THREADS = 1;    
    /**
     * Passed to the executor on close, together with TOTAL_SHUTDOWN_TIMEOUT as the overall limit.
     */
    private static final long TIME_BEFORE_FORCE_SHUTDOWN = 2000L; // 2 seconds
    private static final long TOTAL_SHUTDOWN_TIMEOUT = 5000L; // 5 seconds

    /**
     * Same size as the receive task's packet buffer, so any datagram it receives fits once all
     * earlier bytes have been read.
     */
    private static final int BUFFER_SIZE = 64 * 1024;

    private final Object bufferProtector = new Object();
    /**
     * Bytes from 0 to nextReadPosition have been read, bytes from nextReadPosition to position are
     * pending, and the space from position to limit is free.
     */
    private ByteBuffer buffer;
    private TaskExecutor executor = new TaskExecutor("TUdpReader");
    /**
     * Changed only under bufferProtector: read advances it and compaction resets it to 0.
     */
    private int nextReadPosition;

    public TUdpReader() {
        synchronized (bufferProtector) {
            buffer = ByteBuffer.wrap(new byte[BUFFER_SIZE]);
            nextReadPosition = buffer.position();
        }
    }

    /**
     * The duplicate shares content with the live buffer but has its own position and limit, so
     * inspecting it does not move the receiver's or the reader's indexes.
     */
    public ByteBuffer getCopyOfUnderlyingBuffer() {
        synchronized (bufferProtector) {
            return buffer.duplicate();
        }
    }

    public DatagramSocket getUnderlyingSocket() {
        return socket;
    }

    public int getNextReadPosition() {
        return nextReadPosition;
    }

    /**
     * Pending byte count, worked out as position minus nextReadPosition. For example, 100 bytes
     * received and 40 read leaves 60.
     */
    public int getAvailableBytes() {
        synchronized (bufferProtector) {
            return buffer.position() - nextReadPosition;
        }
    }

    /**
     * Open the socket and start the thread to read data from the UDP Socket
     */
    @Override
    public void open() throws TTransportException {
        // The base class opens a socket bound to any free local port, and the task starts after
        // that because it receives on that socket.
        super.open();
        executor.initialize(NUM_EXECUTOR_THREADS);
        executor.execute(new ContinuousReceiveTask());
    }

    /**
     * Valid only while open, since the socket is null before open and after close.
     */
    public int getPort() {
        return socket.getLocalPort();
    }

    @Override
    public void close() {
        // Closing the socket first makes the blocked receive fail, so the task sees the transport
        // closed and ends its loop before the executor is shut down.
        super.close();
        executor.shutDown(TIME_BEFORE_FORCE_SHUTDOWN, TOTAL_SHUTDOWN_TIMEOUT);
    }

    @Override
    public int read(byte[] buf, int off, int len) throws TTransportException {
        synchronized (bufferProtector) {
            // With nothing pending, read waits until the receiver adds bytes or stops, which can
            // block for as long as no datagram arrives.
            if (getAvailableBytes() <= 0) {
                try {
                    bufferProtector.wait();
                } catch (InterruptedException e) {
                    Log.debug(TAG,
                            "Exception when waiting for the data to become available");
                }

                // A wake-up that still finds no data, caused by the receiver stopping or by an
                // interrupt, returns 0 instead of waiting again.
                if (getAvailableBytes() <= 0) {
                    return 0;
                }
            }

            int bytesWanted = getAvailableBytes();
            // The buffer position is the receiver's write end, so it is saved, moved to the read
            // index for the copy, and then restored.
            int position = buffer.position();
            buffer.position(nextReadPosition);

            // Example: with 60 bytes pending and len 100, 60 bytes are copied and nextReadPosition
            // moves forward by 60.
            if (len > bytesWanted) {
                len = bytesWanted;
            }
            buffer.get(buf, off, len);

            nextReadPosition = buffer.position();
            buffer.position(position);
            return len;
        }
    }

    /**
     * Writes are not supported by a UDP server socket
     */
    @Override
    public void write(byte[] buf, int off, int len)
            throws TTransportException {
        throw new UnsupportedOperationException(
                "Write operation is not supported on an UDP Server Socket");
    }

    /**
     * flush doesn't do anything in the server side as there are no messages
     * queued
     */
    @Override
    public void flush() throws TTransportException {
    }

    /**
     * Receive loop run by the executor. It ends when interrupt sets stopped, or when a receive
     * fails after the socket has been closed.
     */
    public class ContinuousReceiveTask extends TaskExecutor.Task {

        private volatile boolean stopped = false;

        public ContinuousReceiveTask() {
            super("TUdpReader-Receive");
        }

        @Override
        public void doRun() {
            int bufferSize = 64 * 1024;
            // One array is reused for every datagram, because its bytes are copied into the shared
            // buffer before the next receive.
            byte[] receiveBuffer = new byte[bufferSize];

            while (!stopped) {
                // A new packet on each pass restores the length to the full array, since receive
                // shrinks a packet's length to the size of the datagram it got.
                DatagramPacket receivePacket = new DatagramPacket(
                        receiveBuffer, bufferSize);

                try {
                    socket.receive(receivePacket);
                    if (receivePacket.getLength() > 0) {
                        synchronized (bufferProtector) {
                            // Remember the position to detect whether new data was added
                            int originalPosition = buffer.position();

                            // When free space is short, unread bytes are moved to the front and
                            // the read index is reset. Example: position 60000, read index 58000
                            // and a 10000-byte packet leave only 5536 bytes free, so the 2000
                            // unread bytes move to index 0 and 63536 bytes become free.
                            if (receivePacket.getLength() > buffer.remaining()) {
                                buffer.limit(buffer.position());
                                buffer.position(nextReadPosition);
                                buffer.compact();
                                nextReadPosition = 0;
                            }

                            // If the packet still does not fit, the put below throws
                            // BufferOverflowException, which is caught, so the datagram is dropped
                            // and the loop goes on.
                            if (receivePacket.getLength() > buffer.remaining()) {
                                Log.error(
                                        TAG,
                                        "Discarding UDP packet as the size is larger than buffer. Buffer Size :"
                                                + BUFFER_SIZE
                                                + ". Received Packet Size :"
                                                + receivePacket.getLength());
                            }

                            try {
                                buffer.put(receivePacket.getData(), 0,
                                        receivePacket.getLength());
                            } catch (BufferOverflowException e) {
                                Log.error(
                                        TAG,
                                        "BufferOverflow: Discarding UDP packet as the size is larger than buffer. Buffer Size :"
                                                + BUFFER_SIZE
                                                + ". Received Packet Size :"
                                                + receivePacket.getLength());
                            }
                            // Waiters are woken only when bytes were actually added, not when a
                            // packet was dropped.
                            if (originalPosition != buffer.position()) {
                                bufferProtector.notifyAll();
                            }
                        }
                    }
                } catch (Exception e) {
                    // While the socket is still open, errors are logged and receiving continues;
                    // once close or interrupt has closed it, the loop ends.
                    if (isOpen()) {
                        Log.error(TAG,
                                "Exception when reading data from UDP Socket", e);
                    } else {
                        stopped = true;
                        Log.debug(TAG,
                                "Socket closed already. Stopping continuous receive thread");
                    }
                }
            }

            // A final wake-up lets a read blocked on an empty buffer return 0 instead of staying
            // blocked.
            synchronized (bufferProtector) {
                bufferProtector.notifyAll();
            }

        }

        @Override
        public void interrupt() {
            // Closing the socket makes a blocked receive throw, so the loop sees stopped without
            // waiting for another datagram.
            stopped = true;
            socket.close();
        }
    }

}
