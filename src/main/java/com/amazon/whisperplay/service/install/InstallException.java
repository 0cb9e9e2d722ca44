/*
 * Thrift exception struct of the install service, with one optional string field, message (id 1).
 * read and write carry it across the wire, compareTo orders instances, and clear resets the field.
 * The Result of InstallService embeds it as its field 1.
 */
package com.amazon.whisperplay.service.install;

import com.amazon.whisperplay.thrift.CompareUtils;
import com.amazon.whisperplay.thrift.SerializableStruct;

import org.apache.thrift.TException;

import java.io.Serializable;

import org.apache.thrift.protocol.TField;
import org.apache.thrift.protocol.TProtocol;
import org.apache.thrift.protocol.TProtocolUtil;
import org.apache.thrift.protocol.TStruct;

/**
 * Thrift exception of the install service: the remote install failed, for the reason in message
 * (optional, null means absent).
 */
public class InstallException extends Exception implements SerializableStruct, Serializable {
    /**
     * Wire descriptor of the message field: type 11 (string) and field id 1.
     */
    private static final TField MESSAGE_FIELD_DESC = new TField("message", (byte) 11, (short) 1);
    public String message;

    public InstallException() {
    }

    public InstallException(String message) {
        this.message = message;
    }

    /**
     * The constructors never pass the text to Exception, so this override is what makes getMessage
     * report the thrift field.
     */
    @Override
    public String getMessage() {
        return message;
    }

    public void clear() {
        message = null;
    }

    @Override
    public int compareTo(Object other) {
        // Objects of different classes are ordered by class name, so no cast is attempted on a
        // foreign type.
        if (!getClass().equals(other.getClass())) {
            return getClass().getName().compareTo(other.getClass().getName());
        }
        String otherMessage = ((InstallException) other).message;
        // Presence is compared first; if one side has a message and the other does not, that
        // decides the result. If both are null, c is 0 and is returned without comparing strings.
        int c = CompareUtils.compare(message != null, otherMessage != null);
        return c != 0 || message == null ? c : CompareUtils.compare(message, otherMessage);
    }

    public void read(TProtocol iprot) throws TException {
        iprot.readStructBegin();
        while (true) {
            TField field = iprot.readFieldBegin();
            // Type 0 is the stop marker that ends the struct.
            if (field.type == 0) {
                iprot.readStructEnd();
                return;
            }
            // Only field 1 carrying a string is kept; unknown ids or mismatched types are skipped,
            // so extra fields from a peer do not break the read.
            if (field.id == 1 && field.type == 11) {
                message = iprot.readString();
            } else {
                TProtocolUtil.skip(iprot, field.type);
            }
            iprot.readFieldEnd();
        }
    }

    public void write(TProtocol oprot) throws TException {
        oprot.writeStructBegin(new TStruct("InstallException"));
        // A null message is simply left off the wire, which the reader sees as an absent field.
        if (message != null) {
            oprot.writeFieldBegin(MESSAGE_FIELD_DESC);
            oprot.writeString(message);
            oprot.writeFieldEnd();
        }
        oprot.writeFieldStop();
        oprot.writeStructEnd();
    }

    @Override
    public String toString() {
        return "InstallException(message:" + message + ")";
    }
}
