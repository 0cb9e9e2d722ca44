/*
 * Wraps a server transport so that each accepted connection is returned as a TWhisperLinkTransport
 * built with this instance's handler, channel and canChangeConnectionValues flag. The new
 * transport is opened with alreadyOpen before it is returned. If opening fails, that connection is
 * closed and the error is rethrown. Any other failure closes the wrapped server transport and is
 * reported as a TTransportException.
 */
package com.amazon.whisperlink.transport;

import com.amazon.whisperlink.exception.WPTException;
import com.amazon.whisperlink.util.Log;

import org.apache.thrift.transport.TServerTransport;
import org.apache.thrift.transport.TTransport;
import org.apache.thrift.transport.TTransportException;

public class TWhisperLinkServerTransport extends TLayeredServerTransport {
    private final static String TAG = "TWhisperLinkServerTransport";
    protected WhisperLinkConnHandler handler;
    protected String channel;
    /**
     * Set only by the four-argument constructor that takes it; otherwise it keeps the default
     * false.
     */
    protected boolean alreadyOpen;
    protected boolean canChangeConnectionValues;

    public TWhisperLinkServerTransport(TServerTransport transport, String channel) {
        // Builds with no handler and with canChangeConnectionValues false.
        this(transport, null, channel, false);
    }

    public TWhisperLinkServerTransport(TServerTransport transport, String channel, boolean alreadyOpen, boolean canChangeConnectionValues) {
        this(transport, null, channel, canChangeConnectionValues);
        this.alreadyOpen = alreadyOpen;
    }

    public TWhisperLinkServerTransport(TServerTransport transport, WhisperLinkConnHandler handler, String channel, boolean canChangeConnectionValues) {
        super(transport);
        this.handler = handler;
        this.channel = channel;
        this.canChangeConnectionValues = canChangeConnectionValues;
    }

    @Override
    public TTransport acceptImpl() throws TTransportException {
        Log.debug(TAG, "WL Transport AcceptImpl chan=" + channel);
        TTransport trans = null;
        try {
            // If underlying.accept() throws a non-transport exception, the generic catch below
            // handles it.
            TWhisperLinkTransport toReturn = new TWhisperLinkTransport(underlying.accept(), handler, channel, canChangeConnectionValues);
            trans = toReturn;
            try {
                toReturn.open(alreadyOpen);
            } catch (WPTException e) {
                Log.error(TAG,
                        "Fail to open TWhisperLinkTransport during TWhisperLinkServerTransport accept",
                        e);
                // Closing before the rethrow releases the accepted connection, because the caller
                // never receives it.
                toReturn.close();
                throw new WPTException(e.getType(), e);
            } catch (TTransportException transportException) {
                Log.error(TAG,
                        "Fail to open TWhisperLinkTransport during TWhisperLinkServerTransport accept",
                        transportException);
                toReturn.close();
                throw new TTransportException(transportException);
            }
        } catch (WPTException wpte) {
            // Rethrown unchanged so the generic catch does not wrap it or close the underlying
            // server transport.
            throw wpte;
        } catch (TTransportException transportException) {
            throw transportException;
        }  catch (Exception e) {
            Log.debug(TAG, "Problem accepting connection", e);
            //Make sure to close the underlying transport
            try {
                // Closes the wrapped server transport itself, not only the failed connection.
                underlying.close();
            } catch (Exception e2) {
            } //Ignore error if it occurs when trying to clean up a transport that's already being closed.
            //Wrap in a TTransportException since that is the only checked exception acceptImpl declares
            throw new TTransportException(e);
        }
        // Reached only after open succeeded, so trans is never null here.
        return trans;
    }

    public String getChannel() {
        return channel;
    }
}
