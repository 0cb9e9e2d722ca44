/*
 * Carries a registrar's reply to a subscription, an optional SubscriptionCode and a 64-bit
 * expiration time, and moves it to and from the Thrift wire format as fields 1 and 2. The code
 * travels as an integer: write sends its getValue() and read maps the integer back through
 * SubscriptionCode.findByValue. Presence of the code is simply non-null, while the expiration time
 * keeps its presence in a one-slot flag array that the constructors, setters, clear and read keep
 * up to date. equals, hashCode and compareTo walk the two fields in id order.
 */
package com.amazon.whisperlink.service.activity;

import com.amazon.whisperplay.thrift.CompareUtils;
import com.amazon.whisperplay.thrift.HashBuilder;
import org.apache.thrift.TException;
import com.amazon.whisperplay.thrift.SerializableStruct;

import java.io.Serializable;

import org.apache.thrift.protocol.TField;
import org.apache.thrift.protocol.TProtocol;
import org.apache.thrift.protocol.TProtocolUtil;
import org.apache.thrift.protocol.TStruct;

public class ActivityRegistrarSubscription implements SerializableStruct, Serializable {
    private static final int __EXPIRATIONTIMEINMILLIS_ISSET_ID = 0;
    /**
     * Type code 8 is a 32-bit integer, the form the enum takes on the wire; code 10 is a 64-bit
     * integer.
     */
    private static final TField RETURN_CODE_FIELD_DESC = new TField("returnCode", (byte) 8, (short) 1);
    private static final TField EXPIRATION_TIME_IN_MILLIS_FIELD_DESC = new TField("expirationTimeInMillis", (byte) 10, (short) 2);
    // Tracks whether the primitive expirationTimeInMillis field has been set.
    private boolean[] __isset_vector;
    public long expirationTimeInMillis;
    public SubscriptionCode returnCode;

    public ActivityRegistrarSubscription() {
        this.__isset_vector = new boolean[1];
    }

    public ActivityRegistrarSubscription(SubscriptionCode returnCode, long expirationTimeInMillis) {
        // Runs the no-arg constructor first so the flag array exists before slot 0 is set; the
        // expiration counts as set even when passed 0.
        this();
        this.returnCode = returnCode;
        this.expirationTimeInMillis = expirationTimeInMillis;
        setExpirationTimeInMillisIsSet(true);
    }

    /**
     * The enum reference is shared with the source, and the flag array is a new array filled from
     * the source's, so later flag changes on either object do not reach the other.
     */
    public ActivityRegistrarSubscription(ActivityRegistrarSubscription other) {
        this.__isset_vector = new boolean[1];
        System.arraycopy(other.__isset_vector, 0, this.__isset_vector, 0, other.__isset_vector.length);
        if (other.returnCode != null) {
            this.returnCode = other.returnCode;
        }
        this.expirationTimeInMillis = other.expirationTimeInMillis;
    }

    public ActivityRegistrarSubscription deepCopy() {
        return new ActivityRegistrarSubscription(this);
    }

    /**
     * Returns the object to the state of a freshly built one: code null, flag false, time 0.
     */
    public void clear() {
        this.returnCode = null;
        setExpirationTimeInMillisIsSet(false);
        this.expirationTimeInMillis = 0;
    }

    public SubscriptionCode getReturnCode() {
        return this.returnCode;
    }

    public void setReturnCode(SubscriptionCode returnCode) {
        this.returnCode = returnCode;
    }

    public void unsetReturnCode() {
        this.returnCode = null;
    }

    public boolean isSetReturnCode() {
        return this.returnCode != null;
    }

    /**
     * Passing true has no effect, since presence of the code is just non-null; only false clears
     * it.
     */
    public void setReturnCodeIsSet(boolean value) {
        if (!value) {
            this.returnCode = null;
        }
    }

    public long getExpirationTimeInMillis() {
        return this.expirationTimeInMillis;
    }

    public void setExpirationTimeInMillis(long expirationTimeInMillis) {
        this.expirationTimeInMillis = expirationTimeInMillis;
        setExpirationTimeInMillisIsSet(true);
    }

    /**
     * Clears only the flag; the stored time keeps its value and write still sends it.
     */
    public void unsetExpirationTimeInMillis() {
        this.__isset_vector[0] = false;
    }

    public boolean isSetExpirationTimeInMillis() {
        return this.__isset_vector[0];
    }

    public void setExpirationTimeInMillisIsSet(boolean value) {
        this.__isset_vector[0] = value;
    }

    @Override
    public boolean equals(Object that) {
        if (that == null) {
            return false;
        }
        if (that instanceof ActivityRegistrarSubscription) {
            return equals((ActivityRegistrarSubscription) that);
        }
        return false;
    }

    /**
     * Two null codes match and one null against one present differs; the expiration time is
     * compared by value alone, without its flag.
     */
    public boolean equals(ActivityRegistrarSubscription that) {
        if (that == null) {
            return false;
        }
        boolean this_present_returnCode = this.returnCode != null;
        boolean that_present_returnCode = that.returnCode != null;
        if (this_present_returnCode || that_present_returnCode) {
            if (!this_present_returnCode || !that_present_returnCode || !this.returnCode.equals(that.returnCode)) {
                return false;
            }
        }
        if (this.expirationTimeInMillis != that.expirationTimeInMillis) {
            return false;
        }
        return true;
    }

    @Override
    public int hashCode() {
        // The code is hashed by its integer value rather than as an object: a set code adds true
        // then getValue(), an unset one adds only false, and the expiration always adds true and
        // its value.
        HashBuilder builder = new HashBuilder();
        boolean present_returnCode = this.returnCode != null;
        builder.add(present_returnCode);
        if (present_returnCode) {
            builder.add(this.returnCode.getValue());
        }
        builder.add(true);
        builder.add(this.expirationTimeInMillis);
        return builder.build();
    }

    /**
     * Different classes are ordered by fully qualified class name; otherwise the code is compared
     * first by presence and then by value, and only when both match does the expiration decide, by
     * presence and then value, giving 0 when neither side has the time set.
     */
    @Override
    public int compareTo(Object otherObject) {
        if (!getClass().equals(otherObject.getClass())) {
            return getClass().getName().compareTo(otherObject.getClass().getName());
        }
        ActivityRegistrarSubscription other = (ActivityRegistrarSubscription) otherObject;
        int lastComparison = CompareUtils.compare(isSetReturnCode(), other.isSetReturnCode());
        if (lastComparison != 0) {
            return lastComparison;
        }
        if (isSetReturnCode() && (lastComparison = CompareUtils.compare(this.returnCode, other.returnCode)) != 0) {
            return lastComparison;
        }
        int lastComparison2 = CompareUtils.compare(isSetExpirationTimeInMillis(), other.isSetExpirationTimeInMillis());
        if (lastComparison2 != 0) {
            return lastComparison2;
        }
        if (!isSetExpirationTimeInMillis() || (lastComparison2 = CompareUtils.compare(this.expirationTimeInMillis, other.expirationTimeInMillis)) == 0) {
            return 0;
        }
        return lastComparison2;
    }

    /**
     * Fields are accepted in any order; an unknown id, or a known id with an unexpected type, is
     * skipped with TProtocolUtil.skip so the stream stays aligned, and a field absent from the
     * stream leaves the current value untouched.
     */
    @Override
    public void read(TProtocol iprot) throws TException {
        iprot.readStructBegin();
        while (true) {
            TField field = iprot.readFieldBegin();
            // A field of type 0 (STOP) marks the end of the struct.
            if (field.type == 0) {
                iprot.readStructEnd();
                validate();
                return;
            }
            switch (field.id) {
                case 1:
                    if (field.type == 8) {
                        // returnCode becomes whatever SubscriptionCode.findByValue gives for the
                        // received integer.
                        this.returnCode = SubscriptionCode.findByValue(iprot.readI32());
                    } else {
                        TProtocolUtil.skip(iprot, field.type);
                    }
                    break;
                case 2:
                    if (field.type == 10) {
                        this.expirationTimeInMillis = iprot.readI64();
                        // Setting the flag here lets callers tell a received zero from a field
                        // that never arrived.
                        setExpirationTimeInMillisIsSet(true);
                    } else {
                        TProtocolUtil.skip(iprot, field.type);
                    }
                    break;
                default:
                    TProtocolUtil.skip(iprot, field.type);
                    break;
            }
            iprot.readFieldEnd();
        }
    }

    @Override
    public void write(TProtocol oprot) throws TException {
        // validate has an empty body, so this call never throws.
        validate();
        oprot.writeStructBegin(new TStruct("ActivityRegistrarSubscription"));
        // A null code is omitted from the output, and a reader then sees it as absent.
        if (this.returnCode != null) {
            oprot.writeFieldBegin(RETURN_CODE_FIELD_DESC);
            oprot.writeI32(this.returnCode.getValue());
            oprot.writeFieldEnd();
        }
        // The expiration time is written even when its flag is false, so a reader always receives
        // it and marks it set.
        oprot.writeFieldBegin(EXPIRATION_TIME_IN_MILLIS_FIELD_DESC);
        oprot.writeI64(this.expirationTimeInMillis);
        oprot.writeFieldEnd();
        oprot.writeFieldStop();
        oprot.writeStructEnd();
    }

    @Override
    public String toString() {
        // A null code prints as the text null, and a present one through its own toString; the
        // time prints regardless of its flag.
        StringBuffer sb = new StringBuffer("ActivityRegistrarSubscription(");
        sb.append("returnCode:");
        if (this.returnCode == null) {
            sb.append("null");
        } else {
            sb.append(this.returnCode);
        }
        sb.append(", ");
        sb.append("expirationTimeInMillis:");
        sb.append(this.expirationTimeInMillis);
        sb.append(")");
        return sb.toString();
    }

    public void validate() throws TException {
    }
}
