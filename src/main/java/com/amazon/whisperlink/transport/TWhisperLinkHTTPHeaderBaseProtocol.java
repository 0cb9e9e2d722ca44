/*
 * Turns Thrift protocol calls into raw HTTP header text on a transport. On the write side,
 * structure and container markers write nothing, scalar and binary writes throw, and writeString
 * sends the string's UTF-8 bytes as they are. On the read side, readString first calls the
 * subclass's readHeaderStart to consume the start line, then reads header lines until the blank
 * line, and returns the whole block as one string. internalBuffer is shared scratch space for the
 * single-byte reads here and in the subclasses.
 */
package com.amazon.whisperlink.transport;

import org.apache.thrift.TException;

import java.io.ByteArrayOutputStream;
import java.io.UnsupportedEncodingException;
import java.nio.ByteBuffer;

import org.apache.thrift.protocol.TField;
import org.apache.thrift.protocol.TList;
import org.apache.thrift.protocol.TMap;
import org.apache.thrift.protocol.TMessage;
import org.apache.thrift.protocol.TProtocol;
import org.apache.thrift.protocol.TProtocolException;
import org.apache.thrift.protocol.TSet;
import org.apache.thrift.protocol.TStruct;
import org.apache.thrift.transport.TTransport;

public abstract class TWhisperLinkHTTPHeaderBaseProtocol extends TProtocol {
    /**
     * Caps the characters writeString accepts and the bytes readStringBody consumes after the
     * start line.
     */
    protected static final int MAX_STRING_LENGTH = 8192;
    /**
     * Only the starting capacity of the read buffer; it grows past this as needed.
     */
    protected static final int NORMAL_HEADER_SIZE = 200;
    protected static final int MAX_URI_SIZE = 264;
    //Ascii Easier to remember with char format. Same in UTF8
    protected static final int SPACE_UTF8 = 32; //Ascii ' '
    /**
     * Together with SLASH_N_UTF8, this marks line ends; a "\r\n\r\n" sequence ends the header
     * block.
     */
    protected static final int SLASH_R_UTF8 = 13; //Ascii '\r'
    protected static final int SLASH_N_UTF8 = 10; //Ascii '\n'
    // Read Header States
    protected static final int NORMAL_STATE = 0;
    /**
     * Each state records how much of "\r\n\r\n" has just been seen. A byte outside the sequence
     * sends the state back to NORMAL_STATE.
     */
    protected static final int FIRST_R_STATE = 1;
    protected static final int FIRST_N_STATE = 2;
    protected static final int SECOND_R_STATE = 3;

    /**
     * Length of the version token: "HTTP/1.1" is 8 bytes.
     */
    protected static final int httpcmdSize = 8;
    /**
     * Holds each byte just read and is sized for the 8-byte version read done by subclasses.
     */
    protected final byte[] internalBuffer = new byte[httpcmdSize];
    /**
     * Constructor
     *
     * @param trans Transport
     */
    public TWhisperLinkHTTPHeaderBaseProtocol(TTransport trans) {
        super(trans);
    }

    /**
     * Marker writes are no-ops, so only writeString puts bytes on the wire.
     */
    @Override
    public void writeMessageBegin(TMessage message) throws TException {
    }

    @Override
    public void writeMessageEnd() {
    }

    @Override
    public void writeStructBegin(TStruct struct) {
    }

    @Override
    public void writeStructEnd() {
    }

    @Override
    public void writeFieldBegin(TField field) throws TException {
    }

    @Override
    public void writeFieldEnd() {
    }

    @Override
    public void writeFieldStop() throws TException {
    }

    @Override
    public void writeMapBegin(TMap map) throws TException {
    }

    @Override
    public void writeMapEnd() {
    }

    @Override
    public void writeListBegin(TList list) throws TException {
    }

    @Override
    public void writeListEnd() {
    }

    @Override
    public void writeSetBegin(TSet set) throws TException {
    }

    @Override
    public void writeSetEnd() {
    }

    @Override
    public void writeBool(boolean b) throws TException {
        // Type 5 is TProtocolException.NOT_IMPLEMENTED; every scalar read and write here fails
        // with it.
        throw new TProtocolException(5,
                "Cannot write boolean to headers");
    }

    @Override
    public void writeByte(byte b) throws TException {
        throw new TProtocolException(5,
                "Cannot write byte to headers");
    }

    @Override
    public void writeI16(short i16) throws TException {
        throw new TProtocolException(5,
                "Cannot write i16 to headers");
    }

    @Override
    public void writeI32(int i32) throws TException {
        throw new TProtocolException(5,
                "Cannot write i32 to headers");
    }

    @Override
    public void writeI64(long i64) throws TException {
        throw new TProtocolException(5,
                "Cannot write i64 to headers");
    }

    @Override
    public void writeDouble(double dub) throws TException {
        // Goes through writeI64, so it fails the same way.
        writeI64(Double.doubleToLongBits(dub));
    }

    @Override
    public void writeString(String str) throws TException {
        // The limit counts chars, not bytes: 8192 copies of 'é' pass the check and still write
        // 16384 UTF-8 bytes.
        try {
            //Do not allow a sending an arbitrarily large String, even if the reader will reject it.
            if (str.length() > MAX_STRING_LENGTH)
                throw new TException("String write contains more than max chars. Size:" + str.length() + ". Max:" + MAX_STRING_LENGTH);
            byte[] dat = str.getBytes("UTF-8");
            // No length prefix or terminator is added, so the caller must supply the CRLFs itself.
            this.trans_.write(dat, 0, dat.length);
        } catch (UnsupportedEncodingException uex) {
            throw new TException("JVM does not support UTF-8");
        }
    }

    @Override
    public void writeBinary(ByteBuffer bin) throws TException {
        throw new TProtocolException(5,
                "Cannot write binary data to headers");
    }

    @Override
    public TMessage readMessageBegin() throws TException {
        // Message, field and container reads return null, so nothing should rely on their result.
        return null;
    }

    @Override
    public void readMessageEnd() {
    }

    @Override
    public TStruct readStructBegin() {
        // An empty struct lets a generated reader begin before it calls readString.
        return new TStruct();
    }

    @Override
    public void readStructEnd() {
    }

    @Override
    public TField readFieldBegin() throws TException {
        return null;
    }

    @Override
    public void readFieldEnd() {
    }

    @Override
    public TMap readMapBegin() throws TException {
        return null;
    }

    @Override
    public void readMapEnd() {
    }

    @Override
    public TList readListBegin() throws TException {
        return null;
    }

    @Override
    public void readListEnd() {
    }

    @Override
    public TSet readSetBegin() throws TException {
        return null;
    }

    @Override
    public void readSetEnd() {
    }

    @Override
    public boolean readBool() throws TException {
        throw new TProtocolException(5,
                "Cannot read boolean from headers");
    }

    @Override
    public byte readByte() throws TException {
        throw new TProtocolException(5,
                "Cannot read byte from headers");
    }

    @Override
    public short readI16() throws TException {
        throw new TProtocolException(5,
                "Cannot read i16 from headers");
    }

    @Override
    public int readI32() throws TException {
        throw new TProtocolException(5,
                "Cannot read i32 from headers");
    }

    @Override
    public long readI64() throws TException {
        throw new TProtocolException(5,
                "Cannot read i64 from headers");
    }

    @Override
    public double readDouble() throws TException {
        return Double.longBitsToDouble(readI64());
    }

    @Override
    public String readString() throws TException {
        try {
            // Every byte read goes into this buffer, including CRLFs, so the returned string is
            // the raw header block.
            ByteArrayOutputStream contentBuffer = new ByteArrayOutputStream(NORMAL_HEADER_SIZE);
            //The start line differs between requests and responses and is read by the subclass
            int readState = readHeaderStart(contentBuffer);
            //All HTTP Headers use the same format afterward, so we can use the same reading method.
            readStringBody(contentBuffer, readState);
            return contentBuffer.toString("UTF-8");
        } catch (UnsupportedEncodingException uex) {
            throw new TException("JVM does not support UTF-8");
        }
    }

    /**
     * Must consume the start line into contentBuffer and return the readStringBody state to
     * continue from.
     */
    public abstract int readHeaderStart(ByteArrayOutputStream contentBuffer) throws TException;

    @Override
    public ByteBuffer readBinary() throws TException {
        throw new TProtocolException(5,
                "Cannot read binary data from headers");
    }

    /**
     * Reads one byte at a time so it stops exactly after the final "\n" and leaves any following
     * bytes in the transport.
     */
    private void readStringBody(ByteArrayOutputStream contentBuffer, int readState) throws TException {
        // Counts only bytes after the start line; readHeaderStart has its own limit.
        for (int x = 0; x < MAX_STRING_LENGTH; x++) {
            trans_.readAll(internalBuffer, 0, 1);
            contentBuffer.write(internalBuffer, 0, 1);
            switch (readState) {
                case NORMAL_STATE:
                    // Trace for "A\r\n\r\n": 'A' keeps NORMAL, '\r' goes to FIRST_R, '\n' to
                    // FIRST_N, '\r' to SECOND_R, and the last '\n' returns.
                    readState = (internalBuffer[0] == SLASH_R_UTF8) ? FIRST_R_STATE : NORMAL_STATE;
                    break;
                case FIRST_R_STATE:
                    readState = (internalBuffer[0] == SLASH_N_UTF8) ? FIRST_N_STATE : NORMAL_STATE;
                    break;
                case FIRST_N_STATE:
                    readState = (internalBuffer[0] == SLASH_R_UTF8) ? SECOND_R_STATE : NORMAL_STATE;
                    break;
                case SECOND_R_STATE:
                    // The terminating "\r\n\r\n" stays in contentBuffer and is part of the
                    // returned string.
                    if (internalBuffer[0] == SLASH_N_UTF8)
                        return; //End of Headers
                    readState = NORMAL_STATE;
                    break;
                default:
                    // Reached only if readHeaderStart returns a value other than the four states.
                    throw new TException("Unknown state reading header");
            }
        }
        //If we got here the header was too big.
        throw new TProtocolException(1, "Header data too long.");
    }
}
