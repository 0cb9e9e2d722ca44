/*
 * Lets a transport say whether it can authenticate its peer, and defines the outcome codes and
 * result it uses.
 */
package com.amazon.whisperlink.transport;

/**
 * A transport that can authenticate its peer.
 */
public interface AuthenticationFeature {
    boolean isAuthenticationSupported();

    enum AuthResultCode {
        SUCCESS,
        INVALID_AUTHORIZATION_RECORD,
        NO_AUTHORIZATION_RECORD,
        NOT_AUTHORIZED,
        INVALID_NONCE,
        UNKNOWN_DEVICE
    }

    /**
     * Pairs the outcome with an access level; both fields are public and mutable.
     */
    class AuthResult {
        public AuthResultCode result;
        public int currentHighLevel;

        public AuthResult(AuthResultCode result, int currentHighLevel) {
            this.result = result;
            this.currentHighLevel = currentHighLevel;
        }
    }
}
