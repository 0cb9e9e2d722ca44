/*
 * Adapts a BluetoothSocket to a Thrift stream transport. The input and output streams are taken
 * from the socket once it is connected, either at construction or after open connects it, and the
 * transport counts as open exactly while the socket reports connected.
 */
package com.amazon.whisperlink.port.android.transport;

import android.bluetooth.BluetoothSocket;

import java.io.IOException;

import org.apache.thrift.transport.TIOStreamTransport;
import org.apache.thrift.transport.TTransportException;

/**
 * Thrift transport over a Bluetooth RFCOMM socket.
 */
public class TBtSocket extends TIOStreamTransport {
    protected BluetoothSocket socket;

    public TBtSocket(BluetoothSocket socket) throws TTransportException {
        this.socket = socket;
        // An unconnected socket leaves the streams unset until open succeeds.
        if (socket.isConnected()) {
            initStreams();
        }
    }

    public void initStreams() throws TTransportException {
        try {
            inputStream_ = socket.getInputStream();
            outputStream_ = socket.getOutputStream();
        } catch (IOException e) {
            // The socket is closed on failure so a transport without streams does not leave it
            // open.
            close();
            throw new TTransportException(TTransportException.NOT_OPEN, e);
        }
    }

    @Override
    public boolean isOpen() {
        return socket.isConnected();
    }

    @Override
    public void open() throws TTransportException {
        // Opening an already connected socket is an error rather than doing nothing.
        if (isOpen()) {
            throw new TTransportException(TTransportException.ALREADY_OPEN, "Socket already connected.");
        }
        try {
            socket.connect();
        } catch (IOException e) {
            close();
            throw new TTransportException(TTransportException.NOT_OPEN, e);
        }
        initStreams();
    }

    @Override
    public void close() {
        // The streams close first, then the socket; an IOException from closing the socket is
        // ignored.
        super.close();
        try {
            socket.close();
        } catch (IOException e) {
            // already closed
        }
    }
}
