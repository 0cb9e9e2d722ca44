/*
 * Bundles what the platform needs to secure WhisperLink connections: obtaining tokens, turning
 * tokens into header text and back, checking received headers into an AuthResult, revoking tokens
 * per device, and building secure client and server transports. TTransportManager uses the two
 * transport builders in place of the plain TWhisperLinkTransport and TWhisperLinkServerTransport,
 * and only when the platform reports the feature as supported.
 */
package com.amazon.whisperlink.transport;

import com.amazon.whisperlink.platform.PlatformFeature;
import com.amazon.whisperlink.service.Description;
import com.amazon.whisperlink.service.Device;

import java.util.HashMap;

import org.apache.thrift.transport.TServerTransport;
import org.apache.thrift.transport.TTransport;
import org.apache.thrift.transport.TTransportException;

/**
 * Platform feature for encrypted and authenticated WhisperLink connections. A platform that has
 * it supplies secure transports and checks the tokens carried in the connection headers.
 */
public interface SecureTransportFeature extends PlatformFeature {
    Object getAuthTokenIfNeeded(Device remoteDevice, Description service, TTransport lowerLayer)
            throws TTransportException;

    String getHeadersForToken(Object token);

    /**
     * getHeadersForToken and this method are the two directions of carrying a token in connection
     * headers.
     */
    Object getAuthTokenFromHeaders(HashMap<String, String> headers);

    Object getInternalAuthToken(Description service) throws TTransportException;

    void revokeAuthTokensFor(String deviceUuid) throws TTransportException;

    AuthenticationFeature.AuthResult getAuthResultFromHeaders(TTransport transport, Object token,
            String channel, HashMap<String, String> headers) throws TTransportException;

    /**
     * TTransportManager passes a null handler and false for alreadyOpen in both of its calls;
     * canChangeConnectionValues is false for external direct-connection servers and true for
     * internal service servers.
     */
    TWhisperLinkServerTransport getSecureWhisperLinkServerTransport(TServerTransport underlying,
            WhisperLinkConnHandler handler, String channel, boolean alreadyOpen,
            boolean canChangeConnectionValues) throws TTransportException;

    /** Same arguments as the client constructor of {@link TWhisperLinkTransport}. */
    TWhisperLinkTransport getSecureWhisperLinkTransport(TTransport lowerLayer, String associatedTransportId,
            Description service, Device localDevice, Device remoteDevice, String channel,
            String clientProtocolString, String servicesHash, int connectionInfoVersion,
            String connectionMetadata, String accountHint, String amazonDeviceType)
            throws TTransportException;
}
