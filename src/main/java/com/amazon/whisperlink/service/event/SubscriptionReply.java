/*
 * Holds the reply to an event subscription request as a Thrift struct of five optional fields, and
 * reads and writes it through a Thrift protocol. read fills the public fields by field ids 1 to 5,
 * and write emits them in that same order. The enum fields travel as ints through the findByValue
 * and getValue methods of SubscriptionResult and SubscriptionResultReason. A reference field
 * counts as present when it is non-null, while the primitive expirationTimeInMillis has its own
 * flag in __isset_vector. equals, hashCode and compareTo walk the fields in the same id order.
 */
package com.amazon.whisperlink.service.event;

import com.amazon.whisperplay.thrift.CompareUtils;
import com.amazon.whisperplay.thrift.HashBuilder;
import org.apache.thrift.TException;
import com.amazon.whisperplay.thrift.SerializableStruct;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.apache.thrift.protocol.TField;
import org.apache.thrift.protocol.TList;
import org.apache.thrift.protocol.TProtocol;
import org.apache.thrift.protocol.TProtocolUtil;
import org.apache.thrift.protocol.TStruct;

public class SubscriptionReply
implements SerializableStruct, Serializable {
    /**
     * Field descriptors used by write: each pairs a wire name with a Thrift type code (11 string,
     * 10 i64, 8 i32, 15 list) and the field id that read switches on.
     */
    private static final TField SUBSCRIPTION_ID_FIELD_DESC = new TField("subscriptionId", (byte)11, (short)1);
    private static final TField EXPIRATION_TIME_IN_MILLIS_FIELD_DESC = new TField("expirationTimeInMillis", (byte)10, (short)2);
    private static final TField RESULT_FIELD_DESC = new TField("result", (byte)8, (short)3);
    private static final TField REASON_FIELD_DESC = new TField("reason", (byte)8, (short)4);
    private static final TField SUBSCRIBED_PROPERTIES_FIELD_DESC = new TField("subscribedProperties", (byte)15, (short)5);
    /**
     * Index of the expirationTimeInMillis flag within __isset_vector, which has only this one
     * slot.
     */
    private static final int __EXPIRATIONTIMEINMILLIS_ISSET_ID = 0;
    /**
     * Because these fields are public, assigning them directly skips the setters; for
     * expirationTimeInMillis that means its flag is not raised.
     */
    public String subscriptionId;
    public long expirationTimeInMillis;
    public SubscriptionResult result;
    public SubscriptionResultReason reason;
    public List<Property> subscribedProperties;
    /**
     * A long cannot be null, so whether expirationTimeInMillis was set is kept here; the other
     * fields signal absence by being null.
     */
    private boolean[] __isset_vector = new boolean[1];

    public SubscriptionReply() {
    }

    /**
     * Sets every field and raises the expiration flag, so a reply built this way reports the
     * expiration as present even when the value passed is 0.
     */
    public SubscriptionReply(String subscriptionId, long expirationTimeInMillis, SubscriptionResult result, SubscriptionResultReason reason, List<Property> subscribedProperties) {
        this();
        this.subscriptionId = subscriptionId;
        this.expirationTimeInMillis = expirationTimeInMillis;
        this.setExpirationTimeInMillisIsSet(true);
        this.result = result;
        this.reason = reason;
        this.subscribedProperties = subscribedProperties;
    }

    /**
     * Backs deepCopy. The presence flags are copied first. Strings and enum constants are shared
     * because neither is changed in place, while the property list is rebuilt with a new Property
     * for each element, so this copy's list can change without touching other's.
     */
    public SubscriptionReply(SubscriptionReply other) {
        this.__isset_vector = new boolean[this.__isset_vector.length];
        System.arraycopy(other.__isset_vector, 0, this.__isset_vector, 0, other.__isset_vector.length);
        if (other.subscriptionId != null) {
            this.subscriptionId = other.subscriptionId;
        }
        this.expirationTimeInMillis = other.expirationTimeInMillis;
        if (other.result != null) {
            this.result = other.result;
        }
        if (other.reason != null) {
            this.reason = other.reason;
        }
        // A null list on other leaves this list null rather than empty, so
        // isSetSubscribedProperties is also false on the copy.
        if (other.subscribedProperties != null) {
            ArrayList list = new ArrayList();
            for (Property item : other.subscribedProperties) {
                list.add(new Property(item));
            }
            this.subscribedProperties = list;
        }
    }

    public SubscriptionReply deepCopy() {
        return new SubscriptionReply(this);
    }

    /**
     * Returns the struct to its just-constructed state: reference fields null, expiration flag
     * false and value 0.
     */
    public void clear() {
        this.subscriptionId = null;
        this.setExpirationTimeInMillisIsSet(false);
        this.expirationTimeInMillis = 0L;
        this.result = null;
        this.reason = null;
        this.subscribedProperties = null;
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
     * Passing true does nothing, because presence of a reference field only means it is non-null;
     * only false has an effect, clearing the field. The same holds for the other IsSet setters of
     * reference fields.
     */
    public void setSubscriptionIdIsSet(boolean value) {
        if (!value) {
            this.subscriptionId = null;
        }
    }

    public long getExpirationTimeInMillis() {
        return this.expirationTimeInMillis;
    }

    /**
     * Setting the value always raises the flag, so isSetExpirationTimeInMillis turns true even for
     * 0.
     */
    public void setExpirationTimeInMillis(long expirationTimeInMillis) {
        this.expirationTimeInMillis = expirationTimeInMillis;
        this.setExpirationTimeInMillisIsSet(true);
    }

    /**
     * Clears only the flag and leaves the old number in place; write still emits that number and
     * equals still compares it.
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

    public SubscriptionResult getResult() {
        return this.result;
    }

    public void setResult(SubscriptionResult result) {
        this.result = result;
    }

    public void unsetResult() {
        this.result = null;
    }

    public boolean isSetResult() {
        return this.result != null;
    }

    public void setResultIsSet(boolean value) {
        if (!value) {
            this.result = null;
        }
    }

    public SubscriptionResultReason getReason() {
        return this.reason;
    }

    public void setReason(SubscriptionResultReason reason) {
        this.reason = reason;
    }

    public void unsetReason() {
        this.reason = null;
    }

    public boolean isSetReason() {
        return this.reason != null;
    }

    public void setReasonIsSet(boolean value) {
        if (!value) {
            this.reason = null;
        }
    }

    /**
     * Treats a null list as size 0, whereas getSubscribedPropertiesIterator returns null for it,
     * so callers of the iterator must check for null.
     */
    public int getSubscribedPropertiesSize() {
        return this.subscribedProperties == null ? 0 : this.subscribedProperties.size();
    }

    public Iterator<Property> getSubscribedPropertiesIterator() {
        return this.subscribedProperties == null ? null : this.subscribedProperties.iterator();
    }

    /**
     * Creates the list on the first add, so after one call isSetSubscribedProperties is true.
     */
    public void addToSubscribedProperties(Property elem) {
        if (this.subscribedProperties == null) {
            this.subscribedProperties = new ArrayList<Property>();
        }
        this.subscribedProperties.add(elem);
    }

    public List<Property> getSubscribedProperties() {
        return this.subscribedProperties;
    }

    /**
     * Stores the caller's list itself, so later changes the caller makes to it show up in this
     * struct and in what write sends.
     */
    public void setSubscribedProperties(List<Property> subscribedProperties) {
        this.subscribedProperties = subscribedProperties;
    }

    public void unsetSubscribedProperties() {
        this.subscribedProperties = null;
    }

    public boolean isSetSubscribedProperties() {
        return this.subscribedProperties != null;
    }

    public void setSubscribedPropertiesIsSet(boolean value) {
        if (!value) {
            this.subscribedProperties = null;
        }
    }

    /**
     * Only SubscriptionReply instances can be equal; anything else, including null, returns false.
     */
    @Override
    public boolean equals(Object that) {
        if (that == null) {
            return false;
        }
        if (that instanceof SubscriptionReply) {
            return this.equals((SubscriptionReply)that);
        }
        return false;
    }

    /**
     * A reference field matches when both sides are null, or when both are non-null and equal; one
     * null and one not returns false. expirationTimeInMillis is compared by value alone, ignoring
     * its set flag.
     */
    public boolean equals(SubscriptionReply that) {
        if (that == null) {
            return false;
        }
        boolean this_present_subscriptionId = this.subscriptionId != null;
        boolean that_present_subscriptionId = that.subscriptionId != null;
        if (this_present_subscriptionId || that_present_subscriptionId) {
            if (!this_present_subscriptionId || !that_present_subscriptionId) {
                return false;
            }
            if (!this.subscriptionId.equals(that.subscriptionId)) {
                return false;
            }
        }
        if (this.expirationTimeInMillis != that.expirationTimeInMillis) {
            return false;
        }
        boolean this_present_result = this.result != null;
        boolean that_present_result = that.result != null;
        if (this_present_result || that_present_result) {
            if (!this_present_result || !that_present_result) {
                return false;
            }
            if (!this.result.equals((Object)that.result)) {
                return false;
            }
        }
        boolean this_present_reason = this.reason != null;
        boolean that_present_reason = that.reason != null;
        if (this_present_reason || that_present_reason) {
            if (!this_present_reason || !that_present_reason) {
                return false;
            }
            if (!this.reason.equals((Object)that.reason)) {
                return false;
            }
        }
        boolean this_present_subscribedProperties = this.subscribedProperties != null;
        boolean that_present_subscribedProperties = that.subscribedProperties != null;
        if (this_present_subscribedProperties || that_present_subscribedProperties) {
            if (!this_present_subscribedProperties || !that_present_subscribedProperties) {
                return false;
            }
            // List equality requires the same length and element order and relies on each
            // Property's equals.
            if (!this.subscribedProperties.equals(that.subscribedProperties)) {
                return false;
            }
        }
        return true;
    }

    /**
     * Mirrors equals: each field adds a presence boolean, then its value only if present. Enums
     * contribute their int value rather than the object.
     */
    @Override
    public int hashCode() {
        HashBuilder builder = new HashBuilder();
        boolean present_subscriptionId = this.subscriptionId != null;
        builder.append(present_subscriptionId);
        if (present_subscriptionId) {
            builder.append(this.subscriptionId);
        }
        // The expiration time is always counted as present here, matching equals, which also
        // ignores its flag.
        builder.append(true);
        builder.append(this.expirationTimeInMillis);
        boolean present_result = this.result != null;
        builder.append(present_result);
        if (present_result) {
            builder.append(this.result.getValue());
        }
        boolean present_reason = this.reason != null;
        builder.append(present_reason);
        if (present_reason) {
            builder.append(this.reason.getValue());
        }
        boolean present_subscribedProperties = this.subscribedProperties != null;
        builder.append(present_subscribedProperties);
        if (present_subscribedProperties) {
            builder.append(this.subscribedProperties);
        }
        return builder.toHashCode();
    }

    /**
     * If the classes differ, orders by class name. Otherwise it compares field by field in id
     * order: first the two presence booleans through CompareUtils, then the values, but only when
     * this side's value is present. A null argument throws NullPointerException from getClass.
     */
    @Override
    public int compareTo(Object otherObject) {
        boolean itemPresent;
        if (!this.getClass().equals(otherObject.getClass())) {
            return this.getClass().getName().compareTo(otherObject.getClass().getName());
        }
        SubscriptionReply typedOther = (SubscriptionReply)otherObject;
        itemPresent = this.subscriptionId != null;
        boolean otherPresent = typedOther.subscriptionId != null;
        int compareValue = CompareUtils.compareTo(itemPresent, otherPresent);
        if (compareValue != 0) {
            return compareValue;
        }
        if (this.subscriptionId != null && (compareValue = CompareUtils.compareTo(this.subscriptionId, typedOther.subscriptionId)) != 0) {
            return compareValue;
        }
        // Unlike equals and hashCode, the expiration time is ordered by its set flag first, and by
        // its value only when this side's flag is set.
        compareValue = CompareUtils.compareTo(this.__isset_vector[0], typedOther.__isset_vector[0]);
        if (compareValue != 0) {
            return compareValue;
        }
        if (this.__isset_vector[0] && (compareValue = CompareUtils.compareTo(this.expirationTimeInMillis, typedOther.expirationTimeInMillis)) != 0) {
            return compareValue;
        }
        itemPresent = this.result != null;
        otherPresent = typedOther.result != null;
        compareValue = CompareUtils.compareTo(itemPresent, otherPresent);
        if (compareValue != 0) {
            return compareValue;
        }
        if (this.result != null && (compareValue = CompareUtils.compareTo(this.result, typedOther.result)) != 0) {
            return compareValue;
        }
        itemPresent = this.reason != null;
        otherPresent = typedOther.reason != null;
        compareValue = CompareUtils.compareTo(itemPresent, otherPresent);
        if (compareValue != 0) {
            return compareValue;
        }
        if (this.reason != null && (compareValue = CompareUtils.compareTo(this.reason, typedOther.reason)) != 0) {
            return compareValue;
        }
        itemPresent = this.subscribedProperties != null;
        otherPresent = typedOther.subscribedProperties != null;
        compareValue = CompareUtils.compareTo(itemPresent, otherPresent);
        if (compareValue != 0) {
            return compareValue;
        }
        // Reached only once both lists are known to be non-null; their ordering is left to
        // CompareUtils.
        if (this.subscribedProperties != null && (compareValue = CompareUtils.compareTo(this.subscribedProperties, typedOther.subscribedProperties)) != 0) {
            return compareValue;
        }
        return 0;
    }

    /**
     * Reads fields in whatever order the stream sends them, until the stop marker, type 0. A field
     * whose wire type differs from the expected one is skipped, leaving the current value
     * untouched. Fields absent from the stream also keep what this object held before, so a reused
     * instance carries old values unless clear is called first.
     */
    @Override
    public void read(TProtocol iprot) throws TException {
        iprot.readStructBegin();
        while (true) {
            TField field;
            if ((field = iprot.readFieldBegin()).type == 0) {
                iprot.readStructEnd();
                this.validate();
                return;
            }
            switch (field.id) {
                case 1: {
                    if (field.type != 11) {
                        TProtocolUtil.skip(iprot, field.type);
                        break;
                    }
                    this.subscriptionId = iprot.readString();
                    break;
                }
                case 2: {
                    if (field.type != 10) {
                        TProtocolUtil.skip(iprot, field.type);
                        break;
                    }
                    this.expirationTimeInMillis = iprot.readI64();
                    // Only a correctly typed i64 raises the flag, so a skipped field 2 leaves
                    // isSetExpirationTimeInMillis as it was.
                    this.setExpirationTimeInMillisIsSet(true);
                    break;
                }
                case 3: {
                    if (field.type != 8) {
                        TProtocolUtil.skip(iprot, field.type);
                        break;
                    }
                    // findByValue returns null for any int outside 0 to 4, so an unknown code
                    // reads as an absent result rather than an error.
                    this.result = SubscriptionResult.findByValue(iprot.readI32());
                    break;
                }
                case 4: {
                    if (field.type != 8) {
                        TProtocolUtil.skip(iprot, field.type);
                        break;
                    }
                    // Likewise, codes outside 0 to 7 leave reason null.
                    this.reason = SubscriptionResultReason.findByValue(iprot.readI32());
                    break;
                }
                case 5: {
                    if (field.type != 15) {
                        TProtocolUtil.skip(iprot, field.type);
                        break;
                    }
                    // The list header gives the element count, and each element is read as a
                    // nested Property struct; a count of 0 yields an empty but non-null list.
                    TList list = iprot.readListBegin();
                    this.subscribedProperties = new ArrayList<Property>(list.size);
                    for (int i = 0; i < list.size; ++i) {
                        Property elem = new Property();
                        elem.read(iprot);
                        this.subscribedProperties.add(elem);
                    }
                    iprot.readListEnd();
                    break;
                }
                // Ids outside 1 to 5 are skipped by their type, which consumes their bytes so the
                // next readFieldBegin starts at a field boundary.
                default: {
                    TProtocolUtil.skip(iprot, field.type);
                }
            }
            iprot.readFieldEnd();
        }
    }

    /**
     * Writes only non-null reference fields, but always writes expirationTimeInMillis even when
     * its flag is clear, so a reader sees it as set. Fields go out in id order and end with the
     * stop marker that read needs in order to finish.
     */
    @Override
    public void write(TProtocol oprot) throws TException {
        this.validate();
        oprot.writeStructBegin(new TStruct("SubscriptionReply"));
        if (this.subscriptionId != null) {
            oprot.writeFieldBegin(SUBSCRIPTION_ID_FIELD_DESC);
            oprot.writeString(this.subscriptionId);
            oprot.writeFieldEnd();
        }
        oprot.writeFieldBegin(EXPIRATION_TIME_IN_MILLIS_FIELD_DESC);
        oprot.writeI64(this.expirationTimeInMillis);
        oprot.writeFieldEnd();
        if (this.result != null) {
            oprot.writeFieldBegin(RESULT_FIELD_DESC);
            oprot.writeI32(this.result.getValue());
            oprot.writeFieldEnd();
        }
        if (this.reason != null) {
            oprot.writeFieldBegin(REASON_FIELD_DESC);
            oprot.writeI32(this.reason.getValue());
            oprot.writeFieldEnd();
        }
        if (this.subscribedProperties != null) {
            oprot.writeFieldBegin(SUBSCRIBED_PROPERTIES_FIELD_DESC);
            // Element type 12 marks each entry as a struct. The count is written before the
            // elements and is taken from size() at this moment.
            oprot.writeListBegin(new TList((byte)12, this.subscribedProperties.size()));
            for (Property property : this.subscribedProperties) {
                property.write(oprot);
            }
            oprot.writeListEnd();
            oprot.writeFieldEnd();
        }
        oprot.writeFieldStop();
        oprot.writeStructEnd();
    }

    /**
     * Prints every field, including expirationTimeInMillis whatever its flag, with null fields
     * shown as the text null; enums and the list are appended through their toString.
     */
    @Override
    public String toString() {
        StringBuffer sb = new StringBuffer("SubscriptionReply(");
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
        sb.append("result:");
        if (this.result == null) {
            sb.append("null");
        } else {
            sb.append((Object)this.result);
        }
        sb.append(", ");
        sb.append("reason:");
        if (this.reason == null) {
            sb.append("null");
        } else {
            sb.append((Object)this.reason);
        }
        sb.append(", ");
        sb.append("subscribedProperties:");
        if (this.subscribedProperties == null) {
            sb.append("null");
        } else {
            sb.append(this.subscribedProperties);
        }
        sb.append(")");
        return sb.toString();
    }

    /**
     * Called at the end of read and at the start of write; it checks nothing, so both accept any
     * mix of set and unset fields.
     */
    public void validate() throws TException {
    }

}
