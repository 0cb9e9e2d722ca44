package com.amazon.whisperlink.transport.udp;

import com.amazon.whisperlink.util.Log;

import java.net.DatagramSocket;
import java.net.SocketException;

import org.apache.thrift.transport.TTransport;
import org.apache.thrift.transport.TTransportException;

/**
 * Common code shared by TUdpWriter and TUdpReader
 * 
 */
public abstract class TUdpBase extends TTransport {

    
    /**
     * IP type of service: minimize monetary cost. Not used.
     */
    private static final int IPTOS_LOWCOST = 0x02;
    
    /**
     * IP type of service: maximize reliability. Not used.
     */
    private static final int IPTOS_RELIABILITY = 0x04;
    
    /**
     * IP type of service: maximize throughput. Not used.
     */
    private static final int IPTOS_THROUGHPUT = 0x08;

    /**
     * IP type of service: minimize packet delay. Used for the datagram socket.
     */
    private static final int IPTOS_LOWDELAY = 0x10;
    
    private static final String TAG = "TUdpBase";

    /**
     * Volatile so the receive thread sees a socket opened or closed on another thread.
     */
    protected volatile DatagramSocket socket = null;

    @Override
    public boolean isOpen() {
        // A socket closed but not yet cleared still counts as not open.
        if (socket != null && !socket.isClosed()) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Opens only once; calling again while a socket exists keeps the existing socket.
     */
    @Override
    public void open() throws TTransportException {
        if (socket == null) {
            try {
                socket = new DatagramSocket();
                // Requests low-delay type of service on outgoing packets.
                socket.setTrafficClass(IPTOS_LOWDELAY);
            } catch (SocketException e) {
                throw new TTransportException("Could not open a datagram socket");
            }
        }
    }

    @Override
    public void close() {
        // Clearing the field lets a later open() create a fresh socket.
        if (socket != null) {
            socket.close();
            socket = null;
            Log.debug(TAG, "Closing the Datagram socket");
        }
    }
}
