/*
 * Carries a player failure as a checked exception that is also a Thrift struct with two optional
 * fields, an error code and a text message. read fills the fields from a protocol stream one field
 * at a time and skips any field it does not recognise. write emits only the non-null fields, so a
 * round trip keeps which fields were set. A field counts as present exactly when it is non-null,
 * and equals, compareTo and toString follow that same rule.
 */
package com.amazon.whisperlink.service.fling.media;

import com.amazon.whisperplay.thrift.CompareUtils;
import org.apache.thrift.TException;
import com.amazon.whisperplay.thrift.SerializableStruct;

import java.io.Serializable;

import org.apache.thrift.protocol.TField;
import org.apache.thrift.protocol.TProtocol;
import org.apache.thrift.protocol.TProtocolUtil;
import org.apache.thrift.protocol.TStruct;

public class SimplePlayerException extends Exception implements SerializableStruct, Serializable {
    /**
     * Field id 1 with Thrift type code 8 (I32). read checks this same id and type before decoding
     * the error.
     */
    private static final TField ERROR_FIELD_DESC = new TField("error", (byte) 8, (short) 1);
    /**
     * Field id 2 with Thrift type code 11 (STRING).
     */
    private static final TField MESSAGE_FIELD_DESC = new TField("message", (byte) 11, (short) 2);
    /**
     * Kept here rather than in Throwable's own detail message, because the constructors never pass
     * it to the superclass. getMessage below is what exposes it.
     */
    public String message;
    public SimplePlayerError error;

    public SimplePlayerException() {
    }

    public SimplePlayerException(SimplePlayerError error, String message) {
        this();
        this.error = error;
        this.message = message;
    }

    /**
     * Copies references. Enum constants and Strings are immutable, so sharing them is enough for
     * deepCopy, and null fields stay null.
     */
    public SimplePlayerException(SimplePlayerException other) {
        if (other.error != null) {
            this.error = other.error;
        }
        if (other.message != null) {
            this.message = other.message;
        }
    }

    public SimplePlayerException deepCopy() {
        return new SimplePlayerException(this);
    }

    public void clear() {
        this.error = null;
        this.message = null;
    }

    public SimplePlayerError getError() {
        return this.error;
    }

    public void setError(SimplePlayerError error) {
        this.error = error;
    }

    public void unsetError() {
        this.error = null;
    }

    public boolean isSetError() {
        return this.error != null;
    }

    /**
     * Passing true changes nothing, since presence is only a non-null value; only false clears the
     * field.
     */
    public void setErrorIsSet(boolean value) {
        if (!value) {
            this.error = null;
        }

    }

    /**
     * Overrides Throwable so that code catching this exception sees the message field. It returns
     * null when the message is unset.
     */
    @Override
    public String getMessage() {
        return this.message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public void unsetMessage() {
        this.message = null;
    }

    public boolean isSetMessage() {
        return this.message != null;
    }

    public void setMessageIsSet(boolean value) {
        if (!value) {
            this.message = null;
        }

    }

    @Override
    public boolean equals(Object that) {
        return that == null ? false : (that instanceof SimplePlayerException ? this.equals((SimplePlayerException) that) : false);
    }

    /**
     * Two unset fields count as equal, and an unset field never equals a set one. For example,
     * (null, "x") equals (null, "x") but not (ILLEGAL_STATE, "x").
     */
    public boolean equals(SimplePlayerException that) {
        if (that == null) {
            return false;
        } else {
            boolean this_present_error = this.error != null;
            boolean that_present_error = that.error != null;
            if (this_present_error || that_present_error) {
                if (!this_present_error || !that_present_error) {
                    return false;
                }

                if (!this.error.equals(that.error)) {
                    return false;
                }
            }

            boolean this_present_message = this.message != null;
            boolean that_present_message = that.message != null;
            if (this_present_message || that_present_message) {
                if (!this_present_message || !that_present_message) {
                    return false;
                }

                if (!this.message.equals(that.message)) {
                    return false;
                }
            }

            return true;
        }
    }

    /**
     * Returns the same 0 for every instance, which stays consistent with equals because equal
     * objects must share a hash code.
     */
    @Override
    public int hashCode() {
        return 0;
    }

    @Override
    public int compareTo(Object otherObject) {
        // A null argument throws NullPointerException here, and objects of different classes are
        // ordered by their class names.
        if (!this.getClass().equals(otherObject.getClass())) {
            return this.getClass().getName().compareTo(otherObject.getClass().getName());
        } else {
            SimplePlayerException other = (SimplePlayerException) otherObject;
            int lastComparison;
            // Presence is compared before the value, and the value is read only when both sides
            // are set. The error field decides the order before the message is looked at.
            lastComparison = CompareUtils.compare(this.error != null, other.error != null);
            if (lastComparison != 0) {
                return lastComparison;
            } else {
                if (this.error != null) {
                    lastComparison = CompareUtils.compare(this.error, other.error);
                    if (lastComparison != 0) {
                        return lastComparison;
                    }
                }

                lastComparison = CompareUtils.compare(this.message != null, other.message != null);
                if (lastComparison != 0) {
                    return lastComparison;
                } else {
                    if (this.message != null) {
                        lastComparison = CompareUtils.compare(this.message, other.message);
                        if (lastComparison != 0) {
                            return lastComparison;
                        }
                    }

                    return 0;
                }
            }
        }
    }

    @Override
    public void read(TProtocol iprot) throws TException {
        iprot.readStructBegin();

        while (true) {
            TField field = iprot.readFieldBegin();
            if (field.type == 0) {
                iprot.readStructEnd();
                this.validate();
                return;
            }

            switch (field.id) {
                case 1:
                    if (field.type == 8) {
                        this.error = SimplePlayerError.findByValue(iprot.readI32());
                    } else {
                        TProtocolUtil.skip(iprot, field.type);
                    }
                    break;
                case 2:
                    if (field.type == 11) {
                        this.message = iprot.readString();
                    } else {
                        TProtocolUtil.skip(iprot, field.type);
                    }
                    break;
                default:
                    TProtocolUtil.skip(iprot, field.type);
            }

            iprot.readFieldEnd();
        }
    }

    @Override
    public void write(TProtocol oprot) throws TException {
        // validate performs no checks, so an instance with both fields unset is written as a
        // struct holding only the stop marker.
        this.validate();
        oprot.writeStructBegin(new TStruct("SimplePlayerException"));
        if (this.error != null) {
            oprot.writeFieldBegin(ERROR_FIELD_DESC);
            oprot.writeI32(this.error.getValue());
            oprot.writeFieldEnd();
        }

        if (this.message != null) {
            oprot.writeFieldBegin(MESSAGE_FIELD_DESC);
            oprot.writeString(this.message);
            oprot.writeFieldEnd();
        }

        oprot.writeFieldStop();
        oprot.writeStructEnd();
    }

    @Override
    public String toString() {
        // The error constant is appended through Object.toString, because SimplePlayerError
        // defines no toString of its own.
        StringBuffer sb = new StringBuffer("SimplePlayerException(");
        sb.append("error:");
        if (this.error == null) {
            sb.append("null");
        } else {
            sb.append(this.error);
        }

        sb.append(", ");
        sb.append("message:");
        if (this.message == null) {
            sb.append("null");
        } else {
            sb.append(this.message);
        }

        sb.append(")");
        return sb.toString();
    }

    public void validate() throws TException {
    }
}
