/*
 * Wraps a Bluetooth socket handed over by a server accept, which is already connected, so open()
 * does nothing. Streams are buffered at 1024 bytes each, and a failure to get them closes the
 * socket and throws NOT_OPEN. A synchronized flag starts true and turns false on close, and isOpen
 * reports it.
 */
package com.amazon.whisperlink.port.android.transport;

import android.bluetooth.BluetoothSocket;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.IOException;

import org.apache.thrift.transport.TTransportException;

public class TBtReceiverSocket extends TBtSocket {
    private boolean open = true;

    public TBtReceiverSocket(BluetoothSocket socket) throws TTransportException {
        super(socket);
    }

    @Override
    public void open() throws TTransportException {
    }

    @Override
    public void initStreams() throws TTransportException {
        try {
            this.inputStream_ = new BufferedInputStream(this.socket.getInputStream(), 1024);
            this.outputStream_ = new BufferedOutputStream(this.socket.getOutputStream(), 1024);
        } catch (IOException iox) {
            close();
            throw new TTransportException(1, iox);
        }
    }

    @Override
    public synchronized boolean isOpen() {
        return this.open;
    }

    @Override
    public synchronized void close() {
        super.close();
        this.open = false;
    }
}
