/*
 * Sends outgoing bytes as single UDP datagrams to one fixed remote address. write appends into a
 * 64 KiB buffer under bufferProtector. flush sends everything written since the last flush as one
 * packet and then empties the buffer, so each flush produces exactly one datagram. A socket can be
 * passed to the constructor, and the base class's open creates one only when none was given.
 * Reading is unsupported.
 */
package com.amazon.whisperlink.transport.udp;

import com.amazon.whisperlink.util.StringUtil;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetSocketAddress;
import java.nio.BufferOverflowException;
import java.nio.ByteBuffer;

import org.apache.thrift.transport.TTransportException;

public class TUdpWriter extends TUdpBase {

    private static final String TAG = "TUdpWriter";
    private static final int BUFFER_SIZE = 64 * 1024;

    /**
     * Set once at construction, and every flush sends to it.
     */
    protected InetSocketAddress remoteAddress;
    private final Object bufferProtector = new Object();
    private ByteBuffer buffer;

    public TUdpWriter(String hostName, int port) {
        this(hostName, port, null);
    }
    
    public TUdpWriter(String hostName, int port, DatagramSocket socket) {
        if (!StringUtil.isEmpty(hostName)) {
            remoteAddress = new InetSocketAddress(hostName, port);
            // A null socket is allowed here, in which case open creates one.
            this.socket = socket;
            synchronized (bufferProtector) {
                buffer = ByteBuffer.wrap(new byte[BUFFER_SIZE]);
            }
        } else {
            throw new IllegalArgumentException("Remote host cannot be null");
        }
    }

    public ByteBuffer getCopyOfUnderlyingBuffer() {
        synchronized (bufferProtector) {
            return buffer.duplicate();
        }
    }

    @Override
    public int read(byte[] buf, int off, int len) throws TTransportException {
        throw new UnsupportedOperationException(
                "Read is not supported on an UDP Client");
    }

    @Override
    public void write(byte[] buf, int off, int len) throws TTransportException {
        synchronized (bufferProtector) {
            try {
                // A write that does not fit in the remaining space fails as a whole, and bytes
                // from earlier writes stay buffered. For example, 60000 bytes already buffered
                // plus an 8000-byte write throws.
                buffer.put(buf, off, len);
            } catch (BufferOverflowException e) {
                throw new TTransportException(
                        "Messages more than "
                                + BUFFER_SIZE
                                + " are not supported. Failed message size :"
                                + len);
            }
        }
    }

    @Override
    public void flush() throws TTransportException {
        synchronized (bufferProtector) {
            try {
                // flip sets limit to the number of bytes written and position to 0, so exactly
                // those bytes are copied. With nothing written, an empty datagram is sent.
                buffer.flip();
                byte[] byteBuffer = new byte[buffer.limit()];
                buffer.get(byteBuffer, 0, buffer.limit());

                DatagramPacket sendPacket = new DatagramPacket(byteBuffer, 0,
                        byteBuffer.length, remoteAddress);
                socket.send(sendPacket);
            } catch (IOException e) {
                throw new TTransportException(
                        "Exception when writing data from UDP Socket", e);
            } finally {
                // Cleared whether or not the send succeeds, so later writes start from an empty
                // buffer.
                buffer.clear();
            }
        }
    }
}
