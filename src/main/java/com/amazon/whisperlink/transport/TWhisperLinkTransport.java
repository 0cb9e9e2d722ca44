/*
 * Wraps a lower Thrift transport and runs a text handshake, shaped like HTTP, before any payload
 * bytes pass through. On the client side, open builds a request block from the local device,
 * service and connection values, writes it through the header protocol, and then reads the status
 * line and response headers; a status other than 200 becomes a WPTException. On the server side,
 * open reads and parses the request headers, validates and authenticates them, and copies the
 * caller's identity into service and localDevice; the first write then sends the status line and
 * any queued response headers. The firstRead and firstWrite flags make each handshake half run
 * once, and isConnected gates isOpen. Payload writes collect in a 1470-byte buffer until it fills
 * or flush is called.
 */
package com.amazon.whisperlink.transport;

import com.amazon.whisperlink.exception.WPTException;
import com.amazon.whisperlink.platform.PlatformManager;
import com.amazon.whisperlink.service.Description;
import com.amazon.whisperlink.service.DescriptionFilter;
import com.amazon.whisperlink.service.Device;
import com.amazon.whisperlink.service.Registrar;
import com.amazon.whisperlink.service.Route;
import com.amazon.whisperlink.util.Connection;
import com.amazon.whisperlink.util.Log;
import com.amazon.whisperlink.util.StringUtil;
import com.amazon.whisperlink.util.WPDeviceUtil;
import com.amazon.whisperlink.util.WhisperLinkUtil;
import org.apache.thrift.TException;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.atomic.AtomicBoolean;

import org.apache.thrift.protocol.TProtocol;
import org.apache.thrift.transport.TSocket;
import org.apache.thrift.transport.TTransport;
import org.apache.thrift.transport.TTransportException;

/**
 * Layered transport whose handshake state (flags, response code, header maps, token) lives in
 * instance fields, so each instance serves exactly one connection.
 */
public class TWhisperLinkTransport extends TLayeredTransport
{
    private static final String TAG = "TWhisperLinkTransport";

    /**
     * Version placed in the default Description when no service is given; initHeaders sends it as
     * the service version header.
     */
    protected static final short DEFAULT_SERVICE_VERSION = -1;

    /**
     * Together with HTTP_CMD_VERSION this forms the request line "POST /whisperlink HTTP/1.0",
     * which serverOpenResponse searches for before it parses headers.
     */
    public static final String HTTP_CMD_PREFIX     = "POST /whisperlink ";
    /**
     * doFirstRead checks only this prefix, so the status line of a response is accepted whatever
     * version digits follow it.
     */
    public static final String HTTP_TYPE_PREFIX    = "HTTP/";
    public static final String HTTP_VERSION        = "1.0";
    public static final String HTTP_CMD_VERSION    = HTTP_TYPE_PREFIX + HTTP_VERSION;

    /**
     * Header names written by initHeaders on the client and read back by serverOpenResponse and
     * validateHeaders on the server.
     */
    public static final String HTTP_HEADER_SERVICE_UUID     = "x-amzn-svc-uuid";
    public static final String HTTP_HEADER_SERVICE_VERSION  = "x-amzn-svc-version";
    public static final String HTTP_HEADER_DEVICE_UUID      = "x-amzn-dev-uuid";
    public static final String HTTP_HEADER_DEVICE_NAME      = "x-amzn-dev-name";
    public static final String HTTP_HEADER_DEVICE_TYPE      = "x-amzn-dev-type";
    public static final String HTTP_HEADER_DEVICE_VERSION   = "x-amzn-dev-version";
    public static final String HTTP_HEADER_CLIENT_APP_ID    = "x-amzn-cli-app-id";
    public static final String HTTP_HEADER_SERVICE_PROTOCOL = "x-amzn-protocol";
    public static final String HTTP_HEADER_SUPPORTED_PROTOCOLS = "x-amzn-avail-prots";
    public static final String HTTP_HEADER_ASSOCIATED_TRANSPORT_ID = "x-amzn-assoc-trans-id";
    /**
     * Response header from the server carrying connection info for the associated transport; the
     * client hands it to TTransportManager.getTransport.
     */
    public static final String HTTP_RESPONSE_ASSOCIATED_TRANSPORT_INFO = "x-amzn-assoc-trans-port";
    public static final String HTTP_HEADER_LOCAL_PUBLIC_KEY = "x-amzn-loc-pub-key";
    public static final String HTTP_HEADER_REMOTE_PUBLIC_KEY = "x-amzn-rem-pub-key";
    public static final String HTTP_HEADER_SERVER_READ_TIMEOUT = "x-amzn-ser-read-timeout";
    public static final String HTTP_HEADER_CONNECTION_VERSION = "x-amzn-connection-version";
    public static final String HTTP_HEADER_SERVICES_HASH = "x-amzn-svc-hash";
    public static final String HTTP_HEADER_CONNECTION_METADATA = "x-amzn-connection-metadata";
    public static final String HTTP_HEADER_ACCOUNT_HINT = "x-amzn-account-hint";
    public static final String HTTP_HEADER_AMAZON_DEVICE_TYPE = "x-amzn-amzn-dev-type";
    public static final String HTTP_HEADER_DIRECT_APP_CONNECTION = "x-amzn-app-conn";
    public static final String HTTP_RESPONSE_DIRECT_APP_CONNECTION_INFO = "x-amzn-app-conn-info";

    public static final String HEADER_VALUE_UNKNOWNPROTOCOL = "UNKNOWN-PROTOCOL";
    /**
     * Upper bound, exclusive, for the random connection identifier, so identifiers range from "0"
     * to "8191".
     */
    private static final int MAX_RANDOM_NUMBER            = 8192;

    protected static final String HTTP_HEADER_CONNECTION_ID = "x-amzn-connection-id";

    /**
     * One Random shared by every instance, used only to make connection identifiers.
     */
    private static Random randomNumberGenerator = new Random();

    public static final String HTTP_HEADER_CHANNEL_ID = "x-amzn-channel";

    // Header parser states
    private static final int KEY_START = 0;
    /**
     * States of the parseHeaders machine: skip spaces before a key, read the key up to ':', skip
     * spaces before the value, read the value up to CR, then wait for CRLF.
     */
    private static final int KEY_BODY  = 1;
    private static final int VAL_START = 2;
    private static final int VAL_BODY  = 3;
    private static final int END       = 4;

    /**
     * Matches the initial responseCode of -1; checkAndWrite replaces -1 with 200 before it writes
     * the status line.
     */
    public static final int HTTP_RESPONSE_NOT_SET = -1;
    public static final int HTTP_OK = 200;
    public static final int HTTP_BAD_REQUEST = 400;
    public static final int HTTP_UNAUTHORIZED = 401;
    public static final int HTTP_NOT_FOUND = 404;
    public static final int HTTP_URI_TOO_LONG = 414;
    public static final int HTTP_INTERNAL_ERROR = 500;
    public static final int HTTP_NOT_IMPLEMENTED = 501;
    public static final int HTTP_SERVER_BUSY = 503;
    /**
     * Status codes outside standard HTTP use; getWPTExceptionByErrorCode maps 504 to 1001, 505 to
     * 1008, and 506 or 507 to 1013.
     */
    public static final int HTTP_WP_CORE_BUSY = 504;
    public static final int HTTP_NO_CALLER_DEVICE = 505;
    public static final int HTTP_DIRECT_CONNECTION_UNSUPPORTED = 506;
    public static final int HTTP_DIRECT_CONNECTION_RESPONSE_ERROR = 507;

    /**
     * Initial capacity of the header map in serverOpenResponse; the map grows past it when more
     * headers arrive.
     */
    protected static final int NUMBER_OF_HEADER_ITEMS = 10;

    /**
     * Second transport tied to this connection; the client opens it after the handshake, and close
     * closes it together with the delegate.
     */
    protected TTransport associatedTransport;
    /**
     * On the client, sent as a request header and used to build the associated transport; on the
     * server, taken from the caller's header.
     */
    protected String associatedTransportId;

    /**
     * On the server, its sid is overwritten with the requested service id once the handshake
     * succeeds.
     */
    protected Description service;
    /**
     * On the client, the device whose values fill the request headers; on the server, overwritten
     * with the caller's uuid, name, type and version from the headers.
     */
    protected Device      localDevice;
    protected Device      remoteDevice;
    protected String      channel;

    protected String clientProtocolString;
    protected TProtocol clientProtocol;
    /**
     * Set to true only after a handshake completes in open; isOpen also requires the delegate to
     * be open.
     */
    protected AtomicBoolean isConnected = new AtomicBoolean();
    /**
     * Request header block, built by initHeaders each time clientOpenRequest runs.
     */
    protected StringBuilder headers;
    protected String error;
    protected boolean isClient;
    protected WhisperLinkConnHandler handler;
    protected HandshakeCompleteHandler handshakeDoneHandler;
    /**
     * Cleared on the first checkAndRead, or once the server has read the request, so the response
     * parse happens at most once.
     */
    protected boolean firstRead;
    /**
     * Cleared by checkAndWrite once the server status line is sent; reset to true if that write
     * fails because the peer has gone.
     */
    protected boolean firstWrite;
    /**
     * On the client, the status code parsed from the response; on the server, the code
     * checkAndWrite will send, with -1 meaning not chosen yet.
     */
    protected int responseCode;
    /**
     * On the client, headers parsed from the server response; on the server, headers queued for
     * the status block and sent only if set before the first write.
     */
    protected Map<String, String> responseHeaders;
    /**
     * When true, incoming headers may replace channel and public keys, and writeConnectionHeaders
     * may copy values from another transport; when false, the constructor fetches an auth token at
     * once.
     */
    protected boolean canChangeConnectionValues;
    /**
     * Random number string on the client; on the server, replaced by the caller's header value,
     * which may be null.
     */
    protected String  connectionIdentifier;
    /**
     * Authentication level from the last validateHeaders call; reused when a token is already held
     * and values may change.
     */
    protected int     currentAuthLevel;
    protected int     connectionInfoVersion;
    protected String  servicesHash;
    protected String  connectionMetadata;
    protected String  accountHint;
    protected String  amazonDeviceType;

    /*
     * Public Key identifiers. These fields are sent as headers
     * from the client.
     */
    protected String localPublicKey;
    protected String remotePublicKey;

    /**
     * Opaque token from SecureTransportFeature, passed back to the feature to build request
     * headers and check requests.
     */
    protected Object accessToken;
    /**
     * Cache for getDeviceFromHeader, built on first use.
     */
    protected Device deviceFromHeader;
    protected String clientAppId;

    // Direct application connection related values
    protected boolean directAppConnectionRequest;
    /**
     * -1 means no read timeout is requested; any other value is sent to the server as a header by
     * initHeaders.
     */
    private int serverReadTimeout = -1;
    protected String directAppConnectionInfo;

    /**
     * Client constructor: isClient is true, no connection handler or handshake callback, and
     * header values are fixed.
     */
    public TWhisperLinkTransport(TTransport lowerLayer, String associatedTransportId,
            Description service, Device localDevice, Device remoteDevice, String channel, String clientProtocolString,
            String servicesHash, int connectionInfoVersion, String connectionMetadata, String accountHint,
            String amazonDeviceType)
    {
        this(lowerLayer, associatedTransportId, service, localDevice, remoteDevice, true, null, null, channel,
                clientProtocolString, false, servicesHash, connectionInfoVersion, connectionMetadata,
                accountHint, amazonDeviceType);
    }

    /**
     * Server-side constructor: no service or devices are given, so defaults are created and later
     * filled from the caller's headers.
     */
    public TWhisperLinkTransport(TTransport lowerLayer, WhisperLinkConnHandler handler, String channel,
                                 boolean canChangeConnectionValues)
    {
        this(lowerLayer, null, null, null, null, false, handler, null, channel, null, canChangeConnectionValues, null,
                0, null, null, null);
    }


    public TWhisperLinkTransport(TTransport lowerLayer, Description service,
            Device localDevice, boolean isClient, WhisperLinkConnHandler handler,
            HandshakeCompleteHandler handshakeCompleteHandler,
            String channel, String clientProtocolString, boolean canChangeConnectionValues)
    {
        this(lowerLayer, null, service, localDevice, null, isClient, handler, handshakeCompleteHandler,
                channel, clientProtocolString, canChangeConnectionValues, null, 0, null, null, null);
    }

    /**
     * Every other constructor delegates here, so all defaults and the optional token fetch are set
     * up in one place.
     */
    public TWhisperLinkTransport(TTransport lowerLayer, String associatedTransportId, Description service,
            Device localDevice, Device remoteDevice, boolean isClient, WhisperLinkConnHandler handler,
            HandshakeCompleteHandler handshakeCompleteHandler, String channel, String clientProtocolString,
            boolean canChangeConnectionValues, String servicesHash, int connectionInfoVersion,
            String connectionMetadata, String accountHint, String amazonDeviceType)
    {
        super(lowerLayer);
        this.associatedTransportId = associatedTransportId;
        this.service = service;
        // A null service becomes an empty Description with DEFAULT_SERVICE_VERSION, so service
        // getters never dereference null.
        if (service == null) {
            this.service = new Description(null, null, 0, 0, 0, DEFAULT_SERVICE_VERSION);
        }
        this.clientProtocolString = clientProtocolString;
        this.clientProtocol = null;
        this.localDevice = localDevice;
        // A null device becomes an empty Device so that serverOpenResponse can fill in the
        // caller's values.
        if (localDevice == null) {
            this.localDevice = new Device();
        }
        // Only clients send their app id; servers learn the peer's id from the request header.
        if (isClient) {
            clientAppId = PlatformManager.getPlatformManager().getAppId();
        }
        this.remoteDevice = remoteDevice;
        this.delegate = lowerLayer;
        this.isClient = isClient;
        this.handler = handler;
        this.handshakeDoneHandler = handshakeCompleteHandler;
        this.channel = channel;
        this.firstRead = true;
        this.firstWrite = true;
        this.responseHeaders = null;
        this.headers = null;
        isConnected.set(false);
        // -1 marks the code as not set; checkAndWrite treats it as 200.
        responseCode = -1;

        this.canChangeConnectionValues = canChangeConnectionValues;

        // The write buffer is replaced with a fresh array after each drain to the delegate.
        writeBuffer = new byte[MAX_BUFFER_SIZE];
        writeBufferPosition = 0;
        // Random identifier used in log lines and sent as the connection id header, for example
        // "4711".
        connectionIdentifier = Integer.toString(randomNumberGenerator.nextInt(MAX_RANDOM_NUMBER));

        this.servicesHash = servicesHash;
        this.connectionInfoVersion = connectionInfoVersion;
        this.connectionMetadata = connectionMetadata;
        this.accountHint = accountHint;
        this.amazonDeviceType = amazonDeviceType;
        currentAuthLevel = 0;
        deviceFromHeader = null;

        // Setup immediate for outgoing connections
        if (!canChangeConnectionValues &&
            PlatformManager.getPlatformManager().isFeatureSupported(SecureTransportFeature.class)) {
            SecureTransportFeature feature = PlatformManager.getPlatformManager().
                    getFeature(SecureTransportFeature.class);
            try {
                accessToken = feature.getAuthTokenIfNeeded(remoteDevice, this.service, lowerLayer);
            } catch (TTransportException ex) {
                Log.error(TAG, "Error getting authToken", ex);
            }
        }
        Log.debug(TAG, "Created TWhisperLinkTransport.  Token?" + Boolean.toString(accessToken != null));
    }

    /**
     * Builds the request block: the request line, one "key:value\r\n" line per non-null value,
     * then a blank line. For example "POST /whisperlink
     * HTTP/1.0\r\nx-amzn-svc-uuid:svc\r\n...\r\n".
     */
    private void initHeaders()
    {
        headers = new StringBuilder();

        headers.append(HTTP_CMD_PREFIX);
        headers.append(HTTP_CMD_VERSION);
        headers.append("\r\n");

        appendHeader(headers, HTTP_HEADER_DEVICE_UUID, localDevice.getUuid());
        appendHeader(headers, HTTP_HEADER_DEVICE_NAME, localDevice.getFriendlyName());
        appendHeader(headers, HTTP_HEADER_DEVICE_TYPE, String.valueOf(localDevice.getDeviceType()));
        appendHeader(headers, HTTP_HEADER_DEVICE_VERSION, String.valueOf(localDevice.getExtProtocolVersion()));
        appendHeader(headers, HTTP_HEADER_CLIENT_APP_ID, clientAppId);
        appendHeader(headers, HTTP_HEADER_SERVICE_UUID, service.getSid());
        appendHeader(headers, HTTP_HEADER_SERVICE_VERSION, Short.toString(service.getVersion()));

        // "bp" and null both mean the default protocol, so no protocol header is sent and the
        // server keeps its default, as getClientProtocol does.
        if (clientProtocolString != null && !"bp".equals(clientProtocolString)) {
            appendHeader(headers, HTTP_HEADER_SERVICE_PROTOCOL, clientProtocolString);
        }
        // Token headers are appended as the feature returns them, without going through
        // appendHeader, so their line format comes from the feature.
        if (accessToken != null && PlatformManager.getPlatformManager().isFeatureSupported(SecureTransportFeature.class)) {
            String extraHeaders = PlatformManager.getPlatformManager().
                    getFeature(SecureTransportFeature.class).getHeadersForToken(accessToken);
            Log.debug(TAG, "Extra Headers:" + extraHeaders);
            headers.append(extraHeaders);
        }

        // Append Public Keys
        if (!StringUtil.isEmpty(localPublicKey) && !StringUtil.isEmpty(remotePublicKey)) {
            appendHeader(headers, HTTP_HEADER_LOCAL_PUBLIC_KEY, localPublicKey);
            appendHeader(headers, HTTP_HEADER_REMOTE_PUBLIC_KEY, remotePublicKey);
        }

        if (channel != null) {
            appendHeader(headers, HTTP_HEADER_CHANNEL_ID, channel);
        }

        if (associatedTransportId != null) {
            appendHeader(headers, HTTP_HEADER_ASSOCIATED_TRANSPORT_ID, associatedTransportId);
        }

        appendHeader(headers, HTTP_HEADER_CONNECTION_ID, connectionIdentifier);
        appendHeader(headers, HTTP_HEADER_CONNECTION_VERSION, String.valueOf(connectionInfoVersion));
        appendHeader(headers, HTTP_HEADER_CONNECTION_METADATA, connectionMetadata);

        appendHeader(headers, HTTP_HEADER_SERVICES_HASH, servicesHash);
        appendHeader(headers, HTTP_HEADER_ACCOUNT_HINT, accountHint);
        appendHeader(headers, HTTP_HEADER_AMAZON_DEVICE_TYPE, amazonDeviceType);

        // Sends "true" so the server calls setDirectAppConnectionRequest(true) when it parses the
        // header.
        if (directAppConnectionRequest) {
            appendHeader(headers, HTTP_HEADER_DIRECT_APP_CONNECTION, new Boolean(true).toString());
        }

        // The timeout header goes out only after setServerReadTimeout is called with a value other
        // than -1 before open.
        if (serverReadTimeout != -1) {
            appendHeader(headers,
                    HTTP_HEADER_SERVER_READ_TIMEOUT, Integer.toString(serverReadTimeout));
        }

        Log.info(TAG, String.format("Initiating connection to Service: %s Connection Id: %s Channel: %s on Device: %s",
                service.getSid(),
                connectionIdentifier,
                channel,
                (remoteDevice == null) ? "null" : remoteDevice.getUuid()));

        // An empty line ends the header block, matching the END-to-KEY_START step in parseHeaders.
        headers.append("\r\n");
    }

    /**
     * Picks the protocol for a transport: null or "bp" gives the default protocol, and any other
     * string is converted, which on the server can return null for unknown names.
     */
    private TProtocol getClientProtocol(TTransport This)
    {
        // If the client protocol is set to process through the default IDL/Thrift path
        if (clientProtocolString == null || "bp".equals(clientProtocolString)) {
            return WhisperLinkUtil.getDefaultProtocol(This);
        }

        return WhisperLinkUtil.convertStringToProtocol(clientProtocolString, This);
    }

    /**
     * Reads the server's whole status block as one string through the header protocol on the
     * delegate.
     */
    private String readResponseHeaders() throws TException
    {
        return WhisperLinkUtil.getWhisperLinkHeaderOutputProtocol(delegate).readString();
    }

    /**
     * Succeeds only if the service's security setting does not require encryption; otherwise it
     * throws, and it is used on both the client and the server path.
     */
    private void verifyAuthByService(Description service) throws TException
    {
        if (!WhisperLinkUtil.connectionRequiresEncryption(service.getSecurity())) {
            return;
        }
        throw new TTransportException("Cannot allow service requiring encryption over unsecure port." +
                "  Service:" + service.getSid());
    }

    /**
     * Parses the status line and fills headers from the rest. For "HTTP/1.0 200
     * OK\r\nk:v\r\n\r\n", the space after the prefix is at 8, the code runs from 9 to the space at
     * 12 and parses as 200, and the headers start at 17, after the CRLF at 15. A missing space or
     * a non-numeric code returns 400.
     */
    private int doFirstRead(Map<String, String> headers) throws TTransportException
    {
        String s;
        try {
            s = readResponseHeaders();
        }
        catch (TWPProtocolException ex) {
            Log.error(TAG, "Failed reading response header in HTTP. First byte: " + ex.firstByte);
            throw new TTransportException(ex);
        }
        catch (WPTException e) {
            throw e;
        }
        catch (TTransportException e) {
            throw e;
        } catch (TException e) {
            throw new TTransportException(e);
        }

        int code = HTTP_BAD_REQUEST;
        if (s.startsWith(HTTP_TYPE_PREFIX)) {
            int nextSpace = s.indexOf(' ', HTTP_TYPE_PREFIX.length());
            if (nextSpace == -1) {
                return HTTP_BAD_REQUEST;
            }
            // codeStart points just past the space; the loop stops at the next space, CR or LF. If
            // none follows, code stays 400 and parsing still continues.
            int codeStart = ++nextSpace;
            while (nextSpace < s.length()) {
                char c = s.charAt(nextSpace);
                if (c == ' ' || c == '\r' || c == '\n') {
                    try {
                        code = Integer.parseInt(s.substring(codeStart, nextSpace));
                        // A literal "-1" is refused because -1 is the value meaning not set.
                        if (code == -1) {
                            Log.error(TAG, "Invalid response code in response header.");
                            code = HTTP_BAD_REQUEST;
                        }
                    } catch (NumberFormatException nfe) {
                        Log.error(TAG, "Failed to parse int!! :" + s.substring(codeStart, nextSpace));
                        return HTTP_BAD_REQUEST;
                    }
                    break;
                }
                nextSpace++;
            }

            // Advance past the final response code line
            nextSpace = s.indexOf("\r\n", nextSpace);
            if (nextSpace == -1) {
                throw new WPTException(604 ,"Invalid header format.");
            }

            parseHeaders(headers, nextSpace + 2, s);
        } else {
            return HTTP_BAD_REQUEST;
        }
        return code;
    }

    /**
     * Writes all buffered bytes to the delegate under the buffer lock and starts a fresh empty
     * buffer; with nothing buffered it returns at once. It does not flush the delegate.
     */
    private void writeBufferToDelegate() throws TTransportException
    {
        int l;
        synchronized(writeBufferLock) {
            l = writeBufferPosition;
            if (l <= 0) {
                return;
            }

            delegate.write(writeBuffer, 0, l);
            writeBuffer = new byte[MAX_BUFFER_SIZE];
            writeBufferPosition = 0;
        }
    }

    /**
     * Builds a Device from the values the server copied out of the caller's headers, so
     * localDevice must already hold a uuid. Without a services hash, only uuid, account hint, name
     * and version are set.
     */
    private void assembleDeviceFromHeader()
    {
        if (localDevice.getUuid() == null) {
            throw new IllegalStateException("Cannot assemble device with a null UUID");
        }

        deviceFromHeader = new Device();
        deviceFromHeader.setUuid(localDevice.getUuid());
        deviceFromHeader.setAccountHint(accountHint);
        deviceFromHeader.setFriendlyName(localDevice.getFriendlyName());
        deviceFromHeader.setExtProtocolVersion(localDevice.getExtProtocolVersion());
        // An empty hash means the peer did not send the newer connection-info headers, so routes,
        // type and capabilities stay unset.
        if (StringUtil.isEmpty(servicesHash)) {
            Log.debug(TAG, "Connection from an older device. Cannot assemble device from header");
            return;
        }

        // Routes are set only when a channel factory exists; the map holds at most one entry,
        // keyed by channel, and stays empty when no route can be derived from the metadata.
        TExternalCommunicationChannelFactory factory = PlatformManager.getPlatformManager().getExternalChannel(channel);
        if (factory != null) {
            Route route = factory.getRouteFromConnectionMetadata(connectionMetadata, delegate);
            Map<String, Route> routeMap = new HashMap<String, Route>();
            if (route != null) {
                routeMap.put(channel, route);
            }
            deviceFromHeader.setRoutes(routeMap);
        }
        deviceFromHeader.setDeviceType(getDevicType());
        WPDeviceUtil.putCapabilitiesValue(deviceFromHeader, "dev.amazon.device.type", amazonDeviceType);
    }

    /**
     * Runs the client half of the handshake on the first read: parses the server's status and
     * headers, then resolves the associated transport and direct app info. The flag is cleared
     * before parsing, so a failed parse is not retried and later reads go straight to the
     * delegate.
     */
    private void checkAndRead() throws TTransportException
    {
        if (!isOpen()) {
            // Type 1 is Thrift's NOT_OPEN, raised when the handshake has not completed or the
            // delegate is closed.
            throw new TTransportException(1);
        }

        if (firstRead) {
            firstRead = false;
            if (isClient) {
                responseHeaders = new HashMap<String, String>();
                responseCode = doFirstRead(responseHeaders);
                Log.debug(TAG, "First read of Client. Resp=" + responseCode + ", remote?" + (delegate instanceof TSocket));
                // Any status other than 200 is turned into a WPTException by
                // getWPTExceptionByErrorCode, for example 404 into 1003.
                if (responseCode != HTTP_OK) {
                    throw getWPTExceptionByErrorCode(responseCode);
                }

                String associatedTransportValues;
                // An associated transport is built only when this client asked for one and the
                // server returned non-empty connection info.
                if (associatedTransportId != null &&
                        !StringUtil.isEmpty(associatedTransportValues = responseHeaders.get(HTTP_RESPONSE_ASSOCIATED_TRANSPORT_INFO))) {
                    associatedTransport = TTransportManager.getTransportManager().getTransport(associatedTransportId, associatedTransportValues);
                    Log.info(TAG, "Response associated transport info :" + associatedTransportValues +
                            ". Associated transport :" + associatedTransport);
                }

                String directAppConnectionValues;
                // The direct app info is kept only if this client requested a direct connection
                // and the server answered with a non-empty value.
                if (directAppConnectionRequest &&
                        !StringUtil.isEmpty(directAppConnectionValues = responseHeaders.get(HTTP_RESPONSE_DIRECT_APP_CONNECTION_INFO))) {
                    directAppConnectionInfo = directAppConnectionValues;
                    Log.info(TAG, "Response got for the direct application connection: " + directAppConnectionInfo);
                }
            }
        }
    }

    /**
     * Maps a handshake status to a WPTException with a matching code and message, for example 503
     * to 1002 "Server busy". Unlisted codes, 200 included, give code -1 with a generic message.
     */
    public static WPTException getWPTExceptionByErrorCode(int responseCode) {
        int wptErrorCode = -1;
        String msg = "Unknown error returned from server";

        if (responseCode == HTTP_BAD_REQUEST) {
            wptErrorCode = 650;
            msg = "Sever unable to parse connection request";
        } else if (responseCode == HTTP_NOT_IMPLEMENTED) {
            wptErrorCode = 605;
            msg = "Server unable to use specified connection protocols";
        } else if (responseCode == HTTP_SERVER_BUSY) {
            wptErrorCode = 1002;
            msg = "Server busy. Doesn't accept new connections";
        } else if (responseCode == HTTP_WP_CORE_BUSY) {
            wptErrorCode = 1001;
            msg = "WP Core busy. Doesn't accept new connections";
        } else if (responseCode == HTTP_NOT_FOUND) {
            wptErrorCode = 1003;
            msg = "Remote service can't be found or started.";
        } else if (responseCode == HTTP_INTERNAL_ERROR) {
            wptErrorCode = 1004;
            msg = "Remote service internal error";
        } else if (responseCode == HTTP_UNAUTHORIZED) {
            wptErrorCode = 1005;
            msg = "Remote device authentication error";
        } else if (responseCode == HTTP_NO_CALLER_DEVICE) {
            wptErrorCode = 1008;
            msg = "Caller device can't be found on remote device";
        } else if(responseCode == HTTP_DIRECT_CONNECTION_UNSUPPORTED ||
                  responseCode == HTTP_DIRECT_CONNECTION_RESPONSE_ERROR) {
            wptErrorCode = 1013;
            msg = "Failed to get direct application connection";
        }
        return new WPTException(wptErrorCode, msg);
    }

    /**
     * True only if the transport implements AuthenticationFeature and reports that authentication
     * is supported.
     */
    public static boolean isTransportAuthenticationSupported(TTransport transport)
    {
        Log.debug(TAG, "isAuthenticationFeatureTransport - transport:" + transport);
        return (transport instanceof AuthenticationFeature) &&
                ((AuthenticationFeature) transport).isAuthenticationSupported();
    }

    /**
     * Appends one "key:value\r\n" line without a space after the colon. Null values are skipped,
     * and a value containing CR is logged and dropped, so that header is missing while the rest of
     * the block is still built.
     */
    public void appendHeader(StringBuilder sb, String key, String value)
    {
        if (value == null)
            return;

        // Quick security check to prevent forged headers; the header parser treats any CR as a line end
        int index = value.indexOf('\r');
        if (index != -1) {
            Log.error(TAG, "Attempted inserting invalid header (contains CRLF)- "+key+':'+value);
            return;
        }

        sb.append(key);
        sb.append(":");
        sb.append(value);
        sb.append("\r\n");
    }

    public void appendAdditionalHeaders(StringBuilder sb) { }

    public String getLocalPublicKey()
    {
        return localPublicKey;
    }

    public String getRemotePublicKey()
    {
        return remotePublicKey;
    }

    public String getServiceId()
    {
        return service.getSid();
    }

    public String getUUID()
    {
        return localDevice.getUuid();
    }

    public String getAccountHint()
    {
        return accountHint;
    }

    public String getFriendlyName()
    {
        return localDevice.getFriendlyName();
    }

    public int getDevicType()
    {
        return localDevice.getDeviceType();
    }

    public String getChannel()
    {
        return channel;
    }

    /**
     * Built lazily over this transport and cached; writeConnectionHeaders clears the cache so the
     * next call rebuilds it from the copied protocol string.
     */
    public TProtocol getClientProtocol()
    {
        if (clientProtocol == null) {
            clientProtocol = getClientProtocol(this);
        }
        return clientProtocol;
    }

    public String getConnectionIdentifier()
    {
        return connectionIdentifier;
    }

    public String getClientAppId()
    {
        return clientAppId;
    }

    /**
     * Checks the required headers and runs token authentication, returning the authentication
     * level, or 0 when secure transport is not supported. A service version must parse as a short,
     * so "70000" fails with WPT error 601.
     */
    public int validateHeaders(HashMap<String, String> headers) throws TException
    {
        // Check the necessary parts of the header (contains service id and device id)
        if (headers.get(HTTP_HEADER_SERVICE_UUID) == null) {
            throw new WPTException(602, "Invalid ServiceID in header");
        }
        if (headers.get(HTTP_HEADER_DEVICE_UUID) == null) {
            throw new WPTException(603, "Invalid Device UUID in header");
        }
        if (headers.containsKey(HTTP_HEADER_SERVICE_VERSION)) {
            try {
                Short.valueOf(headers.get(HTTP_HEADER_SERVICE_VERSION));
            } catch (NumberFormatException ex) {
                throw new WPTException(601, "Invalid version in header");
            }
        }
        String newChannel = headers.get(HTTP_HEADER_CHANNEL_ID);
        // The channel from the header replaces the current one only when values may change and the
        // header is non-empty.
        if (!StringUtil.isEmpty(newChannel) && canChangeConnectionValues) {
            channel = newChannel;
        }
        Log.debug(TAG, "validateHeaders channel:" + channel + ";delegate:" + delegate);
        int authenticationLevel = 0;

        if (PlatformManager.getPlatformManager().isFeatureSupported(SecureTransportFeature.class)) {
            // A fresh check runs when no token is held yet or values are fixed; otherwise the
            // level stored by an earlier check is reused.
            if (accessToken ==null || !canChangeConnectionValues) {
                SecureTransportFeature feature = PlatformManager.getPlatformManager().
                        getFeature(SecureTransportFeature.class);
                // A token carried in the headers takes precedence over the one already held and
                // replaces it once the check has passed.
                Object localAccessToken = feature.getAuthTokenFromHeaders(headers);

                AuthenticationFeature.AuthResult result =
                        feature.getAuthResultFromHeaders(delegate,
                                                          localAccessToken != null ? localAccessToken : accessToken, channel, headers);
                checkAuthenticationResultAndThrow(result);
                if (localAccessToken != null) {
                    accessToken = localAccessToken;
                }
                authenticationLevel = result.currentHighLevel;
            } else {
                authenticationLevel = currentAuthLevel;
            }
        }

        return authenticationLevel;
    }

    /**
     * Throws AuthorizationException for every non-success result and for a null result. For the
     * listed codes it first sends an error status: 505 for an unknown device, 401 otherwise. Other
     * failure codes throw without writing a status here.
     */
    public void checkAuthenticationResultAndThrow(AuthenticationFeature.AuthResult result)
            throws TTransportException, AuthorizationException {
        if (result != null) {
            if (!AuthenticationFeature.AuthResultCode.SUCCESS.equals(result.result)) {
                int errorCode = HTTP_UNAUTHORIZED;
                boolean sendResponse = false;

                if (AuthenticationFeature.AuthResultCode.INVALID_AUTHORIZATION_RECORD.equals(result.result)) {
                    Log.warning(TAG, "Request used invalid token. Responding back with UNAUTHORIZED failure.");
                    sendResponse = true;
                } else if (AuthenticationFeature.AuthResultCode.NO_AUTHORIZATION_RECORD.equals(result.result)) {
                    Log.warning(TAG, "Request expected local device to have a record, it did not. " +
                            "Responding back with UNAUTHORIZED failure.");
                    sendResponse = true;
                } else if (AuthenticationFeature.AuthResultCode.NOT_AUTHORIZED.equals(result.result)) {
                    Log.warning(TAG, "Requesting device access level too low. Responding back with UNAUTHORIZED failure.");
                    sendResponse = true;
                } else if(AuthenticationFeature.AuthResultCode.INVALID_NONCE.equals(result.result)) {
                    Log.warning(TAG, "Requesting device has invalid nonce. Responding back with UNAUTHORIZED failure.");
                    sendResponse = true;
                } else if (AuthenticationFeature.AuthResultCode.UNKNOWN_DEVICE.equals(result.result)) {
                    Log.warning(TAG, "Requesting device is not known. Responding back with HTTP_NO_CALLER_DEVICE failure.");
                    sendResponse = true;
                    errorCode = HTTP_NO_CALLER_DEVICE;
                }
                // The metric name carries the result's ordinal, or "null", so each failure kind is
                // counted separately.
                Log.metric(null, "TOKEN_VALIDATION_RESULT_"
                        + (result.result == null ? "null" : result.result.ordinal()), Log.LogHandler.Metrics.COUNTER, 1.0);
                // checkAndWrite sends the status only once, so this code is what the client sees
                // even though callers set 401 after catching the exception.
                if (sendResponse) {
                    responseCode = errorCode;
                    checkAndWrite();
                }
                throw new AuthorizationException("Token invalid, error: " + (result.result == null ? "null" : result.result.ordinal()));
            }
        } else {
            Log.metric(null, "TOKEN_VALIDATION_RESULT_NULL", Log.LogHandler.Metrics.COUNTER, 1.0);
            Log.warning(TAG, "checkToken returned null result. Responding back with UNAUTHORIZED failure.");
            throw new AuthorizationException("checkToken returns null result");
        }
    }

    /**
     * Scans response from pos with a small state machine and stores one entry per header line. For
     * "a: b\r\nc:\r\n\r\n" it stores a="b" and c="". Spaces before a key or value are skipped and
     * trailing spaces are kept, a later duplicate key overwrites an earlier one, and a value not
     * followed by CR is never stored.
     */
    public void parseHeaders(Map<String, String> values, int pos, String response)
    {

        char last = '\0';
        int eventStart = 0;
        int status = KEY_START;
        String key = null;
        while (pos < response.length()) {
            char next = response.charAt(pos);

            switch (status) {
                case KEY_START:
                    // The first non-space character opens a key; the CR of the blank line that
                    // ends the block also opens one, but no colon follows, so nothing is stored.
                    if (next != ' ') {
                        eventStart = pos;
                        status = KEY_BODY;
                    }
                    break;
                case KEY_BODY:
                    // Only the first colon ends the key; later colons belong to the value, because
                    // the value states look only for CR.
                    if (next == ':') {
                        key = response.substring(eventStart, pos);
                        eventStart = -1;
                        status = VAL_START;
                    }
                    break;
                case VAL_START:
                    if (next == '\r') {
                        // A CR straight after the colon and spaces stores an empty value.
                        values.put(key, "");
                        status = END;
                    } else if (next != ' ') {
                        eventStart = pos;
                        status = VAL_BODY;
                    }
                    break;
                case VAL_BODY:
                    if (next == '\r') {
                        values.put(key, response.substring(eventStart, pos));
                        status= END;
                    }
                    break;
                case END:
                    // A new key can start only after an LF that directly follows a CR.
                    if (next == '\n' && last == '\r') {
                        eventStart = -1;
                        status = KEY_START;
                    }
                    break;
            }
            pos++;
            last = next;
        }
    }

    /**
     * Reads the client's whole request block as one string through the header protocol on the
     * delegate.
     */
    public String readConnectionHeaders() throws TException
    {
        return WhisperLinkUtil.getWhisperLinkHeaderInputProtocol(delegate).readString();
    }

    /**
     * Server half of the handshake: reads the request, checks it and authenticates it, lets the
     * handler accept or refuse it, then records the caller's values. Every refusal sets an error
     * code, sends it through checkAndWrite and throws, so the client gets a status line before the
     * connection fails.
     */
    public void serverOpenResponse() throws TException
    {
        String request = null;

        String devType = null;
        String devId = null;
        String devName = null;
        String serviceId = null;
        String version = null;
        String protocol = null;
        String assocId = null;
        String appConnReq = null;
        String channelHeader = null;
        String localKeyHeader = null;
        String remoteKeyHeader = null;
        String connectionVersionString = null;
        String serverReadTimeoutStr = null;
        HashMap<String, String> headers = new HashMap<>(NUMBER_OF_HEADER_ITEMS);
        try {
            request = readConnectionHeaders();
            // Marks the read done so that later reads skip the handshake step and go straight to
            // the payload.
            firstRead = false;
        } catch (TWPProtocolException ex) {
            // Bad framing of the request is answered with 400 before the exception propagates.
            responseCode = HTTP_BAD_REQUEST;
            checkAndWrite();
            throw new TTransportException(ex);
        } catch (TTransportException e) {
            // Transport error type 5 is reported as WPT error 699; other transport errors are
            // wrapped.
            if (e.getType() == 5) {
                throw new WPTException(699,
                        "Remote side has terminated connection prematurely");
            } else {
                throw new TTransportException(e);
            }
        } catch (TException e) {
            throw new TTransportException(e);
        }

        // Without the request line no header is parsed, every field stays null, and the request is
        // refused with 400 further down.
        int firstIndex = request.indexOf(HTTP_CMD_PREFIX);
        int lastIndex;
        if (firstIndex != -1) {
            // Advance past the request line
            lastIndex = firstIndex + HTTP_CMD_PREFIX.length();
            if (lastIndex != -1) {
                lastIndex = request.indexOf("\r\n", lastIndex);
                if (lastIndex == -1) {
                    throw new WPTException(604, "Invalid header format.");
                }
                parseHeaders(headers, lastIndex + 2, request);

                // The caller's identifier replaces the random one so that log lines on both sides
                // match; it is null if the header is absent.
                connectionIdentifier = headers.get(HTTP_HEADER_CONNECTION_ID);
                Log.info(TAG, String.format("Incoming connection from Device: %s to Service: %s  Connection Id: %s Channel: %s",
                        headers.get(HTTP_HEADER_DEVICE_UUID),
                        headers.get(HTTP_HEADER_SERVICE_UUID),
                        connectionIdentifier,
                        headers.get(HTTP_HEADER_CHANNEL_ID)));

                // Validation failures are answered with 401 unless
                // checkAuthenticationResultAndThrow has already sent a status, and then rethrown.
                try {
                    currentAuthLevel = validateHeaders(headers);
                } catch (Exception e) {
                    Log.warning(TAG, "Exception validating headers:", e);
                    responseCode = HTTP_UNAUTHORIZED;
                    checkAndWrite();
                    throw e;
                }

                serviceId = headers.get(HTTP_HEADER_SERVICE_UUID);
                devName = headers.get(HTTP_HEADER_DEVICE_NAME);
                devId = headers.get(HTTP_HEADER_DEVICE_UUID);
                devType = headers.get(HTTP_HEADER_DEVICE_TYPE);
                version = headers.get(HTTP_HEADER_DEVICE_VERSION);
                clientAppId = headers.get(HTTP_HEADER_CLIENT_APP_ID);
                channelHeader = headers.get(HTTP_HEADER_CHANNEL_ID);
                localKeyHeader = headers.get(HTTP_HEADER_LOCAL_PUBLIC_KEY);
                remoteKeyHeader = headers.get(HTTP_HEADER_REMOTE_PUBLIC_KEY);
                protocol = headers.get(HTTP_HEADER_SERVICE_PROTOCOL);
                assocId = headers.get(HTTP_HEADER_ASSOCIATED_TRANSPORT_ID);
                servicesHash = headers.get(HTTP_HEADER_SERVICES_HASH);
                connectionMetadata = headers.get(HTTP_HEADER_CONNECTION_METADATA);
                accountHint = headers.get(HTTP_HEADER_ACCOUNT_HINT);
                amazonDeviceType = headers.get(HTTP_HEADER_AMAZON_DEVICE_TYPE);
                appConnReq = headers.get(HTTP_HEADER_DIRECT_APP_CONNECTION);

                connectionVersionString = headers.get(HTTP_HEADER_CONNECTION_VERSION);
                serverReadTimeoutStr = headers.get(HTTP_HEADER_SERVER_READ_TIMEOUT);
                // An unparsable connection version discards the hash, metadata, account hint and
                // Amazon device type, since their format depends on that version.
                if (connectionVersionString != null) {
                    try {
                        connectionInfoVersion = Integer.valueOf(connectionVersionString);
                    } catch (NumberFormatException e) {
                        Log.error(TAG, "Could not parse Connection Info Version. Info from this connection will not be used :" +
                                e.getMessage());
                        servicesHash = null;
                        connectionMetadata = null;
                        accountHint = null;
                        amazonDeviceType = null;
                    }
                }

                // The timeout is applied only on the server and only over a TSocket, in
                // milliseconds; for example "30000" gives 30 seconds. A value of 0 or below
                // (except -1) is logged and ignored, and -1 is skipped without a log line.
                if (serverReadTimeoutStr != null) {
                    try {
                        int serverReadTimeout = Integer.valueOf(serverReadTimeoutStr);
                        if (isClient == false  && serverReadTimeout != -1 &&
                                delegate instanceof TSocket) { // the timeout is applicable only for TSocket
                            if (serverReadTimeout > 0) {
                                Log.info(TAG, "Setting the read timeout on server: " + serverReadTimeout);
                                ((TSocket) delegate).setTimeout(serverReadTimeout);
                            } else {
                                Log.warning(TAG, "Ignoring invalid serverReadTimeoutStr=" + serverReadTimeoutStr);
                            }
                        }
                    } catch (NumberFormatException e) {
                        Log.warning(TAG, "Ignoring invalid serverReadTimeoutStr=" + serverReadTimeoutStr);
                    }
                }
            }
        }

        // These four headers are required; missing any of them sends 400 and throws WPT error 650.
        if (serviceId == null || devName == null || devId == null || devType == null) {
            responseCode = HTTP_BAD_REQUEST;
            checkAndWrite();
            throw new WPTException(650,
                    String.format("Bad request for Connection Id: %s", connectionIdentifier));
        }

        int errorCode = HTTP_OK;
        StringBuilder msg = new StringBuilder();
        msg.append("Connection accepted for: sid: ");
        msg.append(serviceId);
        msg.append(" UUID: ");
        msg.append(devId);
        msg.append(" APPID: ");
        msg.append(clientAppId);
        msg.append(" Device Type: ");
        msg.append(devType);
        msg.append(" Connection Id: ");
        msg.append(connectionIdentifier);
        msg.append(" Channel: ");
        msg.append(channelHeader);
        Log.info(TAG, msg.toString());

        // The handler can refuse the request with any code other than 200; the client is then sent
        // 400, whatever code the handler returned.
        if (handler != null) {
            errorCode = handler.handleRequest(serviceId, devId, devName, devType);
        }

        // Checks that the service is registered locally and does not require encryption; any
        // failure is answered with 401.
        if (errorCode == HTTP_OK) {
            try {
                authenticateAsServer(serviceId, devId);
            } catch (Exception e) {
                responseCode = HTTP_UNAUTHORIZED;
                checkAndWrite();
                throw e;
            }
        }

        // The caller's values overwrite service and localDevice, so afterwards getUUID and the
        // other getters describe the remote caller. A non-numeric device type or version throws
        // NumberFormatException here.
        if (errorCode == HTTP_OK) {
            responseCode = HTTP_OK;
            service.setSid(serviceId);
            localDevice.setUuid(devId);
            localDevice.setFriendlyName(devName);
            localDevice.setDeviceType(Integer.parseInt(devType));
            if (version != null) {
                localDevice.setExtProtocolVersion(Integer.parseInt(version));
            }
            this.associatedTransportId = assocId;
            // The associated transport comes from those already open under the caller's id, and
            // its connection info is queued as a response header for the client.
            if (assocId != null) {
                TTransportManager.TTransportExtended transportExtended = TTransportManager.getTransportManager().getOpenTransport(assocId);
                associatedTransport = transportExtended.transport;
                Log.info(TAG, "Associated transport requested :" + assocId + ". Associated transport :" + associatedTransport + ": string :" + transportExtended.connInfo);
                if (!StringUtil.isEmpty(transportExtended.connInfo)) {
                    setResponseHeader(HTTP_RESPONSE_ASSOCIATED_TRANSPORT_INFO, transportExtended.connInfo);
                }
            }

            // A requested protocol that cannot be built is answered with 501 and WPT error 605.
            if (protocol != null) {
                clientProtocolString = protocol;
                clientProtocol = WhisperLinkUtil.convertStringToProtocol(protocol, this);
                if (clientProtocol == null) {
                    responseCode = HTTP_NOT_IMPLEMENTED;
                    checkAndWrite();
                    throw new WPTException(605, "Unsupported Protocol: " + clientProtocolString);
                }
            }

            // Channel and public keys from the headers are adopted only when values may change,
            // and the keys only as a non-empty pair.
            if (canChangeConnectionValues) {
                if (!StringUtil.isEmpty(channelHeader)) {
                    this.channel = channelHeader;
                }
                // Set the public keys received in the headers
                if (!StringUtil.isEmpty(localKeyHeader) && !StringUtil.isEmpty(remoteKeyHeader)) {
                    this.localPublicKey = localKeyHeader;
                    this.remotePublicKey = remoteKeyHeader;
                }
            }

            // Any value other than "true", ignoring case, turns the request flag off.
            if (appConnReq != null) {
                setDirectAppConnectionRequest(Boolean.parseBoolean(appConnReq));
            }
        } else {
            // Only a handler refusal reaches this branch, since every earlier failure has already
            // thrown.
            responseCode = HTTP_BAD_REQUEST;
            checkAndWrite();
            throw new TTransportException(String.format("Request failed: %d for Connection Id: %s",
                    errorCode, connectionIdentifier));
        }
    }

    /**
     * Client-side check before any bytes are sent: only refuses services that require encryption.
     */
    public void authenticateAsClient(Description service, Device remoteDevice) throws TException
    {
        verifyAuthByService(service);
    }

    /**
     * Fetches the services registered on the local device, finds the one whose sid matches, and
     * checks its encryption requirement. An unknown sid throws, and the registrar connection is
     * closed in every case.
     */
    public void authenticateAsServer(String sid, String deviceId) throws TException
    {
        Description service = null;
        Connection conn = WhisperLinkUtil.getRegistrarConnection();
        try {
            Registrar.Iface registrar = (Registrar.Iface) conn.connect();
            List<Description> services = registrar.getServicesByDevice(WhisperLinkUtil.getLocalDevice(false));
            for (Description d : services) {
                if (sid.equals(d.getSid())) {
                    service = d;
                    verifyAuthByService(service);
                    break;
                }
            }
            if (service == null) {
                throw new TTransportException("Verification failed. Service not found:" + sid);
            }
        } finally {
            if (conn != null) {
                conn.close();
            }
        }
    }

    public TTransport getAssociatedTransport()
    {
        return associatedTransport;
    }

    public boolean hasAssociatedTransport()
    {
        return associatedTransport != null;
    }

    /**
     * Builds a protocol over the associated transport on each call, using the same protocol choice
     * as the main connection; it is not cached.
     */
    public TProtocol getAssociatedTransportProtocol()
    {
        if (associatedTransport == null)
            return null;

        return getClientProtocol(associatedTransport);
    }

    /**
     * Builds the headers and checks the service before writing, so a refused service sends
     * nothing. The flush pushes the block out before open waits for the response.
     */
    public void clientOpenRequest() throws UnsupportedEncodingException, TException
    {
        initHeaders();
        authenticateAsClient(service, remoteDevice);
        WhisperLinkUtil.getWhisperLinkHeaderInputProtocol(delegate).writeString(headers.toString());
        delegate.flush();
        Log.debug(TAG, "headers written");
    }

    @Override
    public String getPeerAppId()
    {
        return peerAppIdOf(delegate);
    }

    public void setResponseCode(int response)
    {
        responseCode = response;
    }

    /**
     * Queues a header for the server's status block; it has an effect only if called before the
     * first write or flush.
     */
    public void setResponseHeader(String key, String value)
    {
        if (responseHeaders == null) {
            responseHeaders = new HashMap<String, String>(1);
        }
        responseHeaders.put(key, value);
    }

    public String getResponse(String key)
    {
        return responseHeaders == null? null: responseHeaders.get(key);
    }

    /**
     * Size of the write buffer in bytes; a single write larger than this bypasses the buffer.
     */
    private static final int MAX_BUFFER_SIZE = 1470;
    protected byte[] writeBuffer;
    protected int writeBufferPosition;
    private final Object writeBufferLock = new Object();

    /**
     * Sends the server status first through checkAndWrite; if that fails because the client has
     * gone, the bytes are dropped without error. Otherwise bytes collect in the buffer. With 1000
     * bytes buffered, a 600-byte write drains the 1000 and stores the 600 at offset 0, while a
     * 2000-byte write drains the buffer and goes straight to the delegate.
     */
    @Override
    public void write(byte[] buf, int off, int len) throws TTransportException
    {
        // A closed transport is only logged here; the write still goes ahead.
        if (!isOpen()) {
            Log.info(TAG, "Transport not open, and writing");
        }

        if (!checkAndWrite()) {
            return;
        }

        synchronized(writeBufferLock) {
            if (len <= MAX_BUFFER_SIZE) {
                if (writeBufferPosition + len <= MAX_BUFFER_SIZE) {
                    System.arraycopy(buf, off, writeBuffer, writeBufferPosition, len);
                    writeBufferPosition += len;
                } else { // writeBufferPosition + len > MAX_BUFFER_SIZE
                    writeBufferToDelegate();
                    System.arraycopy(buf, off, writeBuffer, writeBufferPosition, len);
                    writeBufferPosition += len;
                }
            } else { // len > MAX_BUFFER_SIZE
                writeBufferToDelegate();
                delegate.write(buf, off, len);
            }
        }
    }

    /**
     * Sends any pending status block, drains the buffer and then flushes the delegate; errors from
     * the delegate flush are ignored.
     */
    @Override
    public void flush() throws TTransportException
    {
        if (!checkAndWrite()) {
            return;
        }
        writeBufferToDelegate();
        if (delegate.isOpen()) {
            try {
                delegate.flush();
            } catch (Exception ex) {
            }
        }
    }

    /**
     * If the handshake never finished or the delegate is closed, only the delegate is closed, with
     * no flush and no log. Otherwise pending bytes are flushed, then the associated transport and
     * delegate are closed even when the flush fails.
     */
    @Override
    public void close()
    {
        if (!isOpen()) {
            delegate.close();
            return;
        }
        try {
            flush();
        } catch (TTransportException e) {
            Log.error(TAG, "Exception when flushing", e);
        } finally {
            if (associatedTransport != null) {
                associatedTransport.close();
            }
            delegate.close();
        }
        Log.info(TAG, String.format(
                "Closing connection for Service: %s on Device %s isClient: %s Connection Id: %s Channel: %s",
                service.getSid(),
                (remoteDevice == null) ? "null" : remoteDevice.getUuid(),
                isClient, connectionIdentifier, channel));
    }

    /**
     * Opens the delegate if needed and runs the handshake once; a later call only reopens the
     * delegate. The connected flag must be set before checkAndRead, which throws when isOpen is
     * false. Only the client reads the response and opens the associated transport here. The
     * completion handler gets the delegate on both sides.
     */
    public void open(boolean initializeRead) throws TTransportException
    {
        if (!delegate.isOpen()) {
            delegate.open();
        }

        if (isConnected.get()) {
            return;
        }

        if (isClient) {
            try {
                clientOpenRequest();
            } catch (UnsupportedEncodingException uex) {
                throw new TTransportException(uex);
            } catch (WPTException ex) {
                throw ex;
            } catch (TException e) {
                Log.warning(TAG, "Open Failure", e);
                throw new TTransportException(e);
            }
        } else {
            try {
                serverOpenResponse();
            } catch (WPTException ex) {
                throw ex;
            } catch (TException e) {
                Log.error(TAG, "Server open error", e);
                throw new TTransportException(e);
            }
        }
        isConnected.set(true);

        if (isClient) {
            checkAndRead();
            if (associatedTransport != null) {
                associatedTransport.open();
            }
        }

        if (this.handshakeDoneHandler != null) {
            this.handshakeDoneHandler.handleHandshakeComplete(delegate);
        }
    }

    /**
     * Builds the device on first call and caches it; it throws IllegalStateException if no uuid is
     * known yet.
     */
    public Device getDeviceFromHeader()
    {
        if (deviceFromHeader == null) {
            assembleDeviceFromHeader();
        }
        return deviceFromHeader;
    }

    public String getServicesHash()
    {
        return servicesHash;
    }

    @Override
    public void open() throws TTransportException
    {
        open(false);
    }

    /**
     * True only after a handshake has completed and while the delegate is still open.
     */
    @Override
    public boolean isOpen()
    {
        return isConnected.get() && delegate.isOpen();
    }

    /**
     * On the first call on the server, sends "HTTP/1.0 <code> OK" for 200 or "HTTP/1.0 <code>
     * Fail" for any other code, then the queued headers and a blank line, and flushes. On the
     * client it only clears the flag. It returns false only when the peer has already gone, so
     * callers skip their own write.
     */
    public synchronized boolean checkAndWrite() throws TTransportException
    {
        if (firstWrite) {
            firstWrite = false;
            if (!isClient) {
                if (responseCode == -1) responseCode = HTTP_OK;
                StringBuilder sb = new StringBuilder(256);
                sb.append(HTTP_TYPE_PREFIX).append(HTTP_VERSION).append(' ').append(responseCode).append(' ')
                        .append((responseCode == HTTP_OK ? "OK" : "Fail")).append('\r').append('\n');

                if (responseHeaders != null && responseHeaders.size() != 0) {
                    for (Map.Entry<String, String> e : responseHeaders.entrySet()) {
                        sb.append(e.getKey()).append(':').append(e.getValue()).append('\r').append('\n');
                    }
                }
                sb.append('\r').append('\n');
                try {
                    WhisperLinkUtil.getWhisperLinkHeaderOutputProtocol(delegate).writeString(sb.toString());
                    delegate.flush();
                } catch (TTransportException ex) {
                    // Thrift types 0 and 1 (UNKNOWN and NOT_OPEN) mean the client has dropped the
                    // connection; the flag is restored so a later call tries again.
                    if (ex.getType() == 0 || ex.getType() == 1) {
                        Log.debug(TAG, "Unable to write accept message back to client." +
                                " This is a normal condition if client sent a one-way communication" +
                                " and dropped the connection.");
                        firstWrite = true;
                        return false;
                    }
                    throw ex;
                } catch (TException e) {
                    throw new TTransportException(e);
                }
            }
        }
        return true;
    }

    /**
     * On the client this triggers the response parse, so a non-200 status is thrown here rather
     * than returned.
     */
    public int getResponseCode() throws TTransportException
    {
        checkAndRead();
        return responseCode;
    }

    /**
     * The client's first read consumes the status block before any payload bytes are returned.
     */
    @Override
    public int read(byte[] buf, int off, int len) throws TTransportException
    {
        checkAndRead();
        return delegate.read(buf, off, len);
    }

    @Override
    public int readAll(byte[] buf, int off, int len) throws TTransportException
    {
        checkAndRead();
        return delegate.readAll(buf, off, len);
    }

    /**
     * Copies the connection values of another transport into this one, but only when values may
     * change; otherwise it logs and copies nothing. Afterwards, if the delegate supports
     * authentication and no token was copied, it fetches an internal token for the local
     * description of the service. A failed lookup leaves the token null.
     */
    public void writeConnectionHeaders(TWhisperLinkTransport wpt)
    {
        if (canChangeConnectionValues) {
            service.setSid(wpt.service.getSid());
            localDevice.setUuid(wpt.localDevice.getUuid());
            localDevice.setFriendlyName(wpt.localDevice.getFriendlyName());
            localDevice.setDeviceType(wpt.localDevice.getDeviceType());
            localDevice.setExtProtocolVersion(wpt.localDevice.getExtProtocolVersion());
            clientAppId = wpt.clientAppId;
            channel = wpt.channel;
            currentAuthLevel = wpt.currentAuthLevel;
            clientProtocolString = wpt.clientProtocolString;
            // Cleared so that getClientProtocol rebuilds it from the copied protocol string.
            clientProtocol = null;
            connectionIdentifier = wpt.connectionIdentifier;
            connectionInfoVersion = wpt.connectionInfoVersion;
            connectionMetadata = wpt.connectionMetadata;
            servicesHash = wpt.servicesHash;
            accountHint = wpt.accountHint;
            amazonDeviceType = wpt.amazonDeviceType;
            localPublicKey = wpt.localPublicKey;
            remotePublicKey = wpt.remotePublicKey;

            accessToken = wpt.accessToken;
            directAppConnectionInfo = wpt.directAppConnectionInfo;
            directAppConnectionRequest = wpt.directAppConnectionRequest;

            if (!isTransportAuthenticationSupported(delegate) || accessToken != null) {
                return;
            }
            Description service = null;
            try {
                try {
                    DescriptionFilter filter = new DescriptionFilter(this.service.getSid(),
                            WhisperLinkUtil.getLocalDevice(false));
                    service = WhisperLinkUtil.quickDescriptionLookup(filter);
                } catch (Exception e) {
                    Log.warning(TAG, "quickDescriptionLookup failed.", e);
                }

                if (service == null) {
                    Log.error(TAG, "Skipping authToken. Failed to create Description during writeConnectionHeaders for service " + this.service.getSid());
                    return;
                }
                if (PlatformManager.getPlatformManager().isFeatureSupported(SecureTransportFeature.class)) {
                    accessToken = PlatformManager.getPlatformManager().
                            getFeature(SecureTransportFeature.class).getInternalAuthToken(service);
                }
                Log.debug(TAG, "Set up internal route auth token:" + accessToken);
            } catch (TTransportException ex) {
                Log.warning(TAG, "cannot generate auth token for internal route", ex);
            }
        } else {
            Log.error(TAG, "Attempting to change header values incorrectly.");
        }
    }

    /**
     * Forwards the direct app info held by the other transport as a response header, only if this
     * connection's caller asked for it; it must run before the first write to be sent.
     */
    public void writeResponseHeaders(TWhisperLinkTransport transport)
    {
        if (directAppConnectionRequest) {
            setDirectAppConnectionInfoResponse(transport.getDirectAppConnectionInfo());
        }
    }

    /**
     * Must be called before the client open, since initHeaders reads it; -1 sends no header.
     */
    public void setServerReadTimeout(int serverReadTimeout) {
        this.serverReadTimeout = serverReadTimeout;
    }

    public void setDirectAppConnectionRequest(boolean directAppConnectionRequest) {
        this.directAppConnectionRequest = directAppConnectionRequest;
    }

    public boolean isDirectAppConnectionRequested() {
        return directAppConnectionRequest;
    }

    /**
     * Queues the direct app info for the server's status block, so it has to be set before the
     * first write.
     */
    public void setDirectAppConnectionInfoResponse(String directAppConnectionInfo) {
        setResponseHeader(TWhisperLinkTransport.HTTP_RESPONSE_DIRECT_APP_CONNECTION_INFO,
                directAppConnectionInfo);
    }

    /**
     * On the client, the value the server returned; on the server, copied by
     * writeConnectionHeaders.
     */
    public String getDirectAppConnectionInfo() {
        return directAppConnectionInfo;
    }
}
