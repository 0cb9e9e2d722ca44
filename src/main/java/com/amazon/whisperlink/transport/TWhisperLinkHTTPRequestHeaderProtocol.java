package com.amazon.whisperlink.transport;

import com.amazon.whisperlink.exception.WPTException;

import org.apache.thrift.TException;

import java.io.ByteArrayOutputStream;

import org.apache.thrift.protocol.TProtocol;
import org.apache.thrift.protocol.TProtocolFactory;
import org.apache.thrift.transport.TTransport;

public class TWhisperLinkHTTPRequestHeaderProtocol extends TWhisperLinkHTTPHeaderBaseProtocol {
    protected static final int UPPER_P_UTF8 = 80;
    protected static final int UPPER_G_UTF8 = 71;

    public TWhisperLinkHTTPRequestHeaderProtocol(TTransport trans) {
        super(trans);
    }

    /*
    Reads the request line (method, URI and HTTP version) into the buffer.
    The rest of the headers is read afterwards by the shared reading method.
    */
    @Override
    public int readHeaderStart(ByteArrayOutputStream contentBuffer) throws TException {
        // Only the first byte is checked, so any method starting with 'P' or 'G' is accepted.
        int spaceCount = 0;
        int uriRead = 0;
        trans_.readAll(internalBuffer, 0, 1);
        if (internalBuffer[0] == UPPER_P_UTF8 || internalBuffer[0] == UPPER_G_UTF8) {
            contentBuffer.write(internalBuffer, 0, 1);
        } else {
            throw new TWPProtocolException(internalBuffer[0], 1, "HTTP request must start with POST or GET");
        }
        // The method and URI each end at a space, so the second space marks the start of the
        // version.
        while (spaceCount != 2) {
            trans_.readAll(internalBuffer, 0, 1);
            if (internalBuffer[0] == SPACE_UTF8)
                spaceCount++;
            contentBuffer.write(internalBuffer, 0, 1);
            //Reject method and URI that are too long
            uriRead++;
            // uriRead counts the bytes after the first letter up to and including the second
            // space. For "GET /x " this is 6, and more than 264 is rejected with HTTP status 414.
            if (uriRead > MAX_URI_SIZE) {
                throw new WPTException(414, "URI too long when reading HTTP header");
            }
        }
        //Read the HTTP version that follows the URI
        trans_.readAll(internalBuffer, 0, httpcmdSize);
        contentBuffer.write(internalBuffer, 0, httpcmdSize);
        // The "\r\n" ending the request line has not been read yet, so the body reader starts with
        // nothing matched. It then needs the full "\r\n\r\n" after the request line to stop.
        return NORMAL_STATE;
    }

    /**
     * Factory that makes TWhisperLinkHTTPRequestHeaderProtocol
     */
    public static class Factory implements TProtocolFactory {

        @Override
        public TProtocol getProtocol(TTransport trans) {
            return new TWhisperLinkHTTPRequestHeaderProtocol(trans);
        }
    }
}
