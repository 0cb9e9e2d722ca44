/*
 * Holds one subscription record (an id string, a 64-bit expiration time and a publishing Device)
 * and converts it to and from the Thrift wire format as fields 1, 2 and 3. read walks the incoming
 * fields until the STOP marker, keeping those whose id and type match and skipping the rest, and
 * write emits them back with the same ids. The id and publisher count as present when non-null,
 * while the primitive expiration time needs a separate flag array to record presence; the
 * constructors, setters, clear and read keep that flag in step. equals, hashCode and compareTo all
 * walk the same three fields in id order.
 */
package com.amazon.whisperlink.service.activity;

import com.amazon.whisperlink.service.Device;

import com.amazon.whisperplay.thrift.CompareUtils;
import com.amazon.whisperplay.thrift.HashBuilder;
import org.apache.thrift.TException;
import com.amazon.whisperplay.thrift.SerializableStruct;

import java.io.Serializable;

import org.apache.thrift.protocol.TField;
import org.apache.thrift.protocol.TProtocol;
import org.apache.thrift.protocol.TProtocolUtil;
import org.apache.thrift.protocol.TStruct;

public class ActivityProviderSubscription implements SerializableStruct, Serializable {
    /**
     * Index of the expiration flag in __isset_vector; the accessors below index slot 0 directly
     * rather than through this constant.
     */
    private static final int __EXPIRATIONTIMEINMILLIS_ISSET_ID = 0;
    /**
     * Each descriptor pairs a field name with its Thrift type code and field id: 11 is string, 10
     * is 64-bit integer and 12 is nested struct, the same codes read checks before accepting a
     * field.
     */
    private static final TField SUBSCRIPTION_ID_FIELD_DESC = new TField("subscriptionId", (byte) 11, (short) 1);
    private static final TField EXPIRATION_TIME_IN_MILLIS_FIELD_DESC = new TField("expirationTimeInMillis", (byte) 10, (short) 2);
    private static final TField PUBLISHER_FIELD_DESC = new TField("publisher", (byte) 12, (short) 3);
    // Tracks whether the primitive expirationTimeInMillis field has been set.
    private boolean[] __isset_vector;
    /**
     * A long cannot be null, so a zero here may be an explicit zero or a value never set; only
     * isSetExpirationTimeInMillis tells them apart.
     */
    public long expirationTimeInMillis;
    public Device publisher;
    public String subscriptionId;

    /**
     * Allocates the one-slot flag array, starting false; the other constructors and the flag
     * setters depend on it existing.
     */
    public ActivityProviderSubscription() {
        this.__isset_vector = new boolean[1];
    }

    public ActivityProviderSubscription(String subscriptionId, long expirationTimeInMillis, Device publisher) {
        // Runs the no-arg constructor first so the flag array exists before slot 0 is written; the
        // expiration counts as set even when passed 0.
        this();
        this.subscriptionId = subscriptionId;
        this.expirationTimeInMillis = expirationTimeInMillis;
        setExpirationTimeInMillisIsSet(true);
        this.publisher = publisher;
    }

    /**
     * Copies the presence flag and all three fields; the id string is shared, while publisher goes
     * through Device's copy constructor so the copy holds a different Device object.
     */
    public ActivityProviderSubscription(ActivityProviderSubscription other) {
        this.__isset_vector = new boolean[1];
        System.arraycopy(other.__isset_vector, 0, this.__isset_vector, 0, other.__isset_vector.length);
        if (other.subscriptionId != null) {
            this.subscriptionId = other.subscriptionId;
        }
        this.expirationTimeInMillis = other.expirationTimeInMillis;
        if (other.publisher != null) {
            this.publisher = new Device(other.publisher);
        }
    }

    public ActivityProviderSubscription deepCopy() {
        return new ActivityProviderSubscription(this);
    }

    /**
     * Returns the object to the state of a freshly built one: both references null, the flag false
     * and the time back to 0.
     */
    public void clear() {
        this.subscriptionId = null;
        setExpirationTimeInMillisIsSet(false);
        this.expirationTimeInMillis = 0;
        this.publisher = null;
    }

    public String getSubscriptionId() {
        return this.subscriptionId;
    }

    public void setSubscriptionId(String subscriptionId) {
        this.subscriptionId = subscriptionId;
    }

    public void unsetSubscriptionId() {
        this.subscriptionId = null;
    }

    public boolean isSetSubscriptionId() {
        return this.subscriptionId != null;
    }

    /**
     * Passing true does nothing, since presence of the id is simply non-null; only false has an
     * effect, by dropping the value.
     */
    public void setSubscriptionIdIsSet(boolean value) {
        if (!value) {
            this.subscriptionId = null;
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
     * Clears only the flag; the stored time keeps its old value and write still sends it.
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

    public Device getPublisher() {
        return this.publisher;
    }

    public void setPublisher(Device publisher) {
        this.publisher = publisher;
    }

    public void unsetPublisher() {
        this.publisher = null;
    }

    public boolean isSetPublisher() {
        return this.publisher != null;
    }

    public void setPublisherIsSet(boolean value) {
        if (!value) {
            this.publisher = null;
        }
    }

    @Override
    public boolean equals(Object that) {
        if (that == null) {
            return false;
        }
        if (that instanceof ActivityProviderSubscription) {
            return equals((ActivityProviderSubscription) that);
        }
        return false;
    }

    /**
     * Two absent ids or two absent publishers count as equal, while one present and one absent
     * differ; the expiration time is compared by value alone, so its flag plays no part here.
     */
    public boolean equals(ActivityProviderSubscription that) {
        if (that == null) {
            return false;
        }
        boolean this_present_subscriptionId = this.subscriptionId != null;
        boolean that_present_subscriptionId = that.subscriptionId != null;
        if (this_present_subscriptionId || that_present_subscriptionId) {
            if (!this_present_subscriptionId || !that_present_subscriptionId || !this.subscriptionId.equals(that.subscriptionId)) {
                return false;
            }
        }
        if (this.expirationTimeInMillis != that.expirationTimeInMillis) {
            return false;
        }
        boolean this_present_publisher = this.publisher != null;
        boolean that_present_publisher = that.publisher != null;
        if (this_present_publisher || that_present_publisher) {
            if (!this_present_publisher || !that_present_publisher || !this.publisher.equals(that.publisher)) {
                return false;
            }
        }
        return true;
    }

    @Override
    public int hashCode() {
        // Presence flags go in ahead of values so an absent field and a present one feed different
        // inputs; the expiration always contributes true and its value, in line with equals
        // comparing it unconditionally.
        HashBuilder builder = new HashBuilder();
        boolean present_subscriptionId = this.subscriptionId != null;
        builder.add(present_subscriptionId);
        if (present_subscriptionId) {
            builder.add(this.subscriptionId);
        }
        builder.add(true);
        builder.add(this.expirationTimeInMillis);
        boolean present_publisher = this.publisher != null;
        builder.add(present_publisher);
        if (present_publisher) {
            builder.add(this.publisher);
        }
        return builder.build();
    }

    /**
     * Objects of different classes are ordered by fully qualified class name; for this class each
     * field is compared in id order, first by whether each side has it and then, when both do, by
     * value, and the first nonzero result is returned, so two records with equal ids and times are
     * decided by Device.compareTo on their publishers.
     */
    @Override
    public int compareTo(Object otherObject) {
        if (!getClass().equals(otherObject.getClass())) {
            return getClass().getName().compareTo(otherObject.getClass().getName());
        }
        ActivityProviderSubscription other = (ActivityProviderSubscription) otherObject;
        int lastComparison = CompareUtils.compare(isSetSubscriptionId(), other.isSetSubscriptionId());
        if (lastComparison != 0) {
            return lastComparison;
        }
        if (isSetSubscriptionId() && (lastComparison = CompareUtils.compare(this.subscriptionId, other.subscriptionId)) != 0) {
            return lastComparison;
        }
        int lastComparison2 = CompareUtils.compare(isSetExpirationTimeInMillis(), other.isSetExpirationTimeInMillis());
        if (lastComparison2 != 0) {
            return lastComparison2;
        }
        if (isSetExpirationTimeInMillis() && (lastComparison2 = CompareUtils.compare(this.expirationTimeInMillis, other.expirationTimeInMillis)) != 0) {
            return lastComparison2;
        }
        int lastComparison3 = CompareUtils.compare(isSetPublisher(), other.isSetPublisher());
        if (lastComparison3 != 0) {
            return lastComparison3;
        }
        if (!isSetPublisher() || (lastComparison3 = this.publisher.compareTo(other.publisher)) == 0) {
            return 0;
        }
        return lastComparison3;
    }

    /**
     * Fields are accepted in any order; an unknown id, or a known id with an unexpected type, is
     * skipped with TProtocolUtil.skip so the stream stays aligned on the next field header, and a
     * field absent from the stream leaves the current value untouched.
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
                    if (field.type == 11) {
                        this.subscriptionId = iprot.readString();
                    } else {
                        TProtocolUtil.skip(iprot, field.type);
                    }
                    break;
                case 2:
                    if (field.type == 10) {
                        this.expirationTimeInMillis = iprot.readI64();
                        // Setting the flag here is what lets callers tell a received zero from a
                        // field that never arrived.
                        setExpirationTimeInMillisIsSet(true);
                    } else {
                        TProtocolUtil.skip(iprot, field.type);
                    }
                    break;
                case 3:
                    if (field.type == 12) {
                        // A new Device is created before reading, so the nested struct is read
                        // into a fresh object rather than merged into an earlier one.
                        this.publisher = new Device();
                        this.publisher.read(iprot);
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
        oprot.writeStructBegin(new TStruct("ActivityProviderSubscription"));
        // A null id is left out of the output entirely, and a reader of the stream then sees it as
        // absent.
        if (this.subscriptionId != null) {
            oprot.writeFieldBegin(SUBSCRIPTION_ID_FIELD_DESC);
            oprot.writeString(this.subscriptionId);
            oprot.writeFieldEnd();
        }
        // The expiration time is written even when its flag is false, so a reader always receives
        // it and marks it set.
        oprot.writeFieldBegin(EXPIRATION_TIME_IN_MILLIS_FIELD_DESC);
        oprot.writeI64(this.expirationTimeInMillis);
        oprot.writeFieldEnd();
        if (this.publisher != null) {
            oprot.writeFieldBegin(PUBLISHER_FIELD_DESC);
            this.publisher.write(oprot);
            oprot.writeFieldEnd();
        }
        // The STOP marker ends the struct; read's loop relies on it to terminate.
        oprot.writeFieldStop();
        oprot.writeStructEnd();
    }

    @Override
    public String toString() {
        // Absent references print as the text null; the expiration time prints regardless of its
        // flag.
        StringBuffer sb = new StringBuffer("ActivityProviderSubscription(");
        sb.append("subscriptionId:");
        if (this.subscriptionId == null) {
            sb.append("null");
        } else {
            sb.append(this.subscriptionId);
        }
        sb.append(", ");
        sb.append("expirationTimeInMillis:");
        sb.append(this.expirationTimeInMillis);
        sb.append(", ");
        sb.append("publisher:");
        if (this.publisher == null) {
            sb.append("null");
        } else {
            sb.append(this.publisher);
        }
        sb.append(")");
        return sb.toString();
    }

    public void validate() throws TException {
    }
}
