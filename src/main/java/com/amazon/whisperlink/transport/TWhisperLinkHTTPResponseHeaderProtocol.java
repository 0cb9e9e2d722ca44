/*
 * Reads an HTTP response status line for the base header protocol. The first byte must be 'H' and
 * is followed by an 8-byte block; bytes are then read one at a time until "\r\n". It returns
 * FIRST_N_STATE, so the shared body reader treats that CRLF as half of the blank line that ends
 * the headers.
 */
package com.amazon.whisperlink.transport;

import org.apache.thrift.TException;

import java.io.ByteArrayOutputStream;

import org.apache.thrift.protocol.TProtocol;
import org.apache.thrift.protocol.TProtocolException;
import org.apache.thrift.protocol.TProtocolFactory;
import org.apache.thrift.transport.TTransport;

public class TWhisperLinkHTTPResponseHeaderProtocol extends TWhisperLinkHTTPHeaderBaseProtocol {

    /**
     * Only this first letter is checked; the rest of "HTTP" is not validated.
     */
    protected static final int UPPER_H_UTF8 = 72;

    public TWhisperLinkHTTPResponseHeaderProtocol(TTransport trans) {
        super(trans);
    }

    @Override
    public int readHeaderStart(ByteArrayOutputStream contentBuffer) throws TException {
        int readState = 0;
        int stringRead = 0;
        trans_.readAll(internalBuffer, 0, 1);
        if (internalBuffer[0] == UPPER_H_UTF8) {
            contentBuffer.write(internalBuffer, 0, 1);
        } else {
            // Type 1 is INVALID_DATA; the bad byte travels with the exception.
            throw new TWPProtocolException(internalBuffer[0], 1, "Response header must start with HTTP");
        }
        //Read the rest of the HTTP version since already read H
        trans_.readAll(internalBuffer, 0, httpcmdSize);
        // After 'H' plus 8 bytes, "HTTP/1.1 " including its space has been consumed.
        contentBuffer.write(internalBuffer, 0, httpcmdSize);
        //Let it read up to a large amount for the response code.
        while (++stringRead < MAX_STRING_LENGTH) {
            trans_.readAll(internalBuffer, 0, 1);
            contentBuffer.write(internalBuffer, 0, 1);
            switch (readState) {
                case NORMAL_STATE:
                    readState = internalBuffer[0] == SLASH_R_UTF8 ? FIRST_R_STATE : NORMAL_STATE;
                    break;
                case FIRST_R_STATE:
                    // Returning FIRST_N_STATE means that an immediate "\r\n" from the body reader
                    // ends a response with no header lines.
                    if (internalBuffer[0] == SLASH_N_UTF8)
                        return FIRST_N_STATE; //End of HTTP Start Line
                    readState = NORMAL_STATE;
                    break;
                default:
                    // Unreachable, because only NORMAL_STATE and FIRST_R_STATE are ever assigned
                    // here.
                    throw new TProtocolException(1, "Unknown state reading header.");
            }
        }
        throw new TProtocolException(1, "Response header text too long");
    }

    /**
     * Factory for just making this protocol.
     */
    public static class Factory implements TProtocolFactory {

        @Override
        public TProtocol getProtocol(TTransport trans) {
            return new TWhisperLinkHTTPResponseHeaderProtocol(trans);
        }
    }
}
