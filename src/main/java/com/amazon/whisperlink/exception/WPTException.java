/*
 * Defines a Thrift transport exception whose type code names a WhisperLink failure, so code that
 * catches TTransportException also catches these and can read the code through getType. The
 * constants fall into numeric bands: small values for routing, the 600s for malformed connection
 * requests, and the 1000s for core, remote service, callback and socket failures.
 */
package com.amazon.whisperlink.exception;

import org.apache.thrift.transport.TTransportException;

public class WPTException extends TTransportException {
    public static final int UNKNOWN_ERROR = -1;
    public static final int ERROR_NO_ROUTE_TO_DEVICE = 1;
    public static final int ERROR_DEVICE_UNREACHABLE = 2;

    public static final int INVALID_VERSION_IN_CONNECTION = 601;
    public static final int INVALID_SERVICE_ID_IN_CONNECTION = 602;
    public static final int INVALID_DEVICE_UUID_IN_CONNECTION = 603;
    public static final int INVALID_HEADER_FORMAT_IN_CONNECTION = 604;
    public static final int INVALID_PROTOCOL_IN_CONNECTION = 605;
    public static final int INVALID_CONNECTION_REQUEST = 650;
    public static final int REMOTE_SIDE_CLOSED_PREMATURELY = 699;

    public static final int CORE_SERVICE_FAILURE = 1000;
    public static final int REMOTE_WP_CORE_BUSY = 1001;
    public static final int REMOTE_SERVICE_BUSY = 1002;
    public static final int REMOTE_SERVICE_NOT_FOUND = 1003;
    public static final int REMOTE_SERVICE_INTERNAL_ERROR = 1004;
    public static final int REMOTE_DEVICE_AUTHENTICATION_ERROR = 1005;
    public static final int CALLBACK_NOT_OPEN = 1006;
    public static final int SOCKET_TIMEOUT = 1007;
    public static final int CALLER_DEVICE_NOT_FOUND = 1008;
    public static final int TRANSPORT_CONNECT_ERROR = 1009;
    public static final int OPEN_ACK_TIMEOUT = 1010;
    public static final int LOCAL_SOCKET_EXCEPTION = 1011;
    public static final int REMOTE_SOCKET_EXCEPTION = 1012;
    public static final int DIRECT_APP_CONNECTION_ERROR = 1013;

    /**
     * Each constructor passes the code straight to TTransportException, which stores it as the
     * type that both getType and getReason return.
     */
    public WPTException(int reason) {
        super(reason);
    }

    public WPTException(int reason, String message) {
        super(reason, message);
    }

    public WPTException(int reason, Throwable cause) {
        super(reason, cause);
    }

    /**
     * @deprecated
     *             {@link TTransportException#getType()}
     */
    @Deprecated
    public int getReason() {
        // Returns the same value as getType, because the code is stored only once, in the
        // superclass.
        return getType();
    }
}
