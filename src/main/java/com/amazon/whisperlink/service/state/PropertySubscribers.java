/*
 * Holds one Property together with two lists of DeviceCallback entries, one called valid and one
 * called invalid, and moves them to and from a Thrift protocol stream. Each of the three fields
 * counts as unset when it is null. That null test drives copying, equality, hashing, ordering,
 * writing and text output alike. read fills the fields from field ids 1 to 3 and skips anything
 * else. write emits only the non-null fields and then a stop marker, so a null list is left out
 * while an empty list is sent and read back as an empty list.
 */
package com.amazon.whisperlink.service.state;

import com.amazon.whisperlink.service.DeviceCallback;
import com.amazon.whisperlink.service.event.Property;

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

public class PropertySubscribers implements SerializableStruct, Serializable {
    /**
     * Descriptor written ahead of the property field; its id 1 and struct type must agree with
     * case 1 in read, or the field would be skipped when read back.
     */
    private static final TField PROPERTY_FIELD_DESC;
    private static final TField VALID_SUBSCRIBERS_FIELD_DESC;
    private static final TField INVALID_SUBSCRIBERS_FIELD_DESC;
    /**
     * The fields are public and may be assigned directly; for all three, null means unset, so
     * assigning null has the same effect as the matching unset method.
     */
    public Property property;
    public List<DeviceCallback> validSubscribers;
    public List<DeviceCallback> invalidSubscribers;
    
    
    
    public PropertySubscribers() {
    }
    
    /**
     * Leaves invalidSubscribers null, so it stays unset and is left out by write and by toString
     * until something assigns it.
     */
    public PropertySubscribers(final Property property, final List<DeviceCallback> validSubscribers) {
        this();
        this.property = property;
        this.validSubscribers = validSubscribers;
    }
    
    /**
     * Copy constructor: rebuilds property and every DeviceCallback through their own copy
     * constructors into fresh ArrayLists, so neither list object is shared with the source; a null
     * field in the source stays null here. A null argument throws NullPointerException at the
     * first isSet call.
     */
    public PropertySubscribers(final PropertySubscribers set) {
        if (set.isSetProperty()) {
            this.property = new Property(set.property);
        }
        if (set.isSetValidSubscribers()) {
            final List<DeviceCallback> validSubscribers = new ArrayList<DeviceCallback>();
            final Iterator<DeviceCallback> iterator = set.validSubscribers.iterator();
            while (iterator.hasNext()) {
                validSubscribers.add(new DeviceCallback(iterator.next()));
            }
            this.validSubscribers = validSubscribers;
        }
        if (set.isSetInvalidSubscribers()) {
            final List<DeviceCallback> invalidSubscribers = new ArrayList<DeviceCallback>();
            final Iterator<DeviceCallback> iterator2 = set.invalidSubscribers.iterator();
            while (iterator2.hasNext()) {
                invalidSubscribers.add(new DeviceCallback(iterator2.next()));
            }
            this.invalidSubscribers = invalidSubscribers;
        }
    }
    
    public PropertySubscribers deepCopy() {
        return new PropertySubscribers(this);
    }
    
    /**
     * Returns all three fields to the unset state that a new instance starts in.
     */
    public void clear() {
        this.property = null;
        this.validSubscribers = null;
        this.invalidSubscribers = null;
    }
    
    public Property getProperty() {
        return this.property;
    }
    
    public void setProperty(final Property property) {
        this.property = property;
    }
    
    public void unsetProperty() {
        this.property = null;
    }
    
    public boolean isSetProperty() {
        return this.property != null;
    }
    
    /**
     * Passing true changes nothing, because being set only means being non-null; a value has to be
     * assigned through setProperty or the field itself.
     */
    public void setPropertyIsSet(final boolean b) {
        if (!b) {
            this.property = null;
        }
    }
    
    /**
     * Reports 0 both for an unset list and for an empty one, so callers need isSetValidSubscribers
     * to tell the two apart.
     */
    public int getValidSubscribersSize() {
        return (this.validSubscribers == null) ? 0 : this.validSubscribers.size();
    }
    
    /**
     * Returns null rather than an empty iterator when the list is unset, so callers must check
     * before looping.
     */
    public Iterator<DeviceCallback> getValidSubscribersIterator() {
        return (this.validSubscribers == null) ? null : this.validSubscribers.iterator();
    }
    
    /**
     * Creates the list on first use, so adding to an unset field makes it set; one call on a fresh
     * instance takes the size from 0 to 1.
     */
    public void addToValidSubscribers(final DeviceCallback e) {
        if (this.validSubscribers == null) {
            this.validSubscribers = new ArrayList<DeviceCallback>();
        }
        this.validSubscribers.add(e);
    }
    
    /**
     * Returns the live list, so changes made through it show up in this object.
     */
    public List<DeviceCallback> getValidSubscribers() {
        return this.validSubscribers;
    }
    
    public void setValidSubscribers(final List<DeviceCallback> validSubscribers) {
        this.validSubscribers = validSubscribers;
    }
    
    public void unsetValidSubscribers() {
        this.validSubscribers = null;
    }
    
    public boolean isSetValidSubscribers() {
        return this.validSubscribers != null;
    }
    
    public void setValidSubscribersIsSet(final boolean b) {
        if (!b) {
            this.validSubscribers = null;
        }
    }
    
    /**
     * Follows the same rules as the valid-list accessors: 0 when unset, a null iterator when
     * unset, and the list is created on the first add.
     */
    public int getInvalidSubscribersSize() {
        return (this.invalidSubscribers == null) ? 0 : this.invalidSubscribers.size();
    }
    
    public Iterator<DeviceCallback> getInvalidSubscribersIterator() {
        return (this.invalidSubscribers == null) ? null : this.invalidSubscribers.iterator();
    }
    
    public void addToInvalidSubscribers(final DeviceCallback e) {
        if (this.invalidSubscribers == null) {
            this.invalidSubscribers = new ArrayList<DeviceCallback>();
        }
        this.invalidSubscribers.add(e);
    }
    
    public List<DeviceCallback> getInvalidSubscribers() {
        return this.invalidSubscribers;
    }
    
    public void setInvalidSubscribers(final List<DeviceCallback> invalidSubscribers) {
        this.invalidSubscribers = invalidSubscribers;
    }
    
    public void unsetInvalidSubscribers() {
        this.invalidSubscribers = null;
    }
    
    public boolean isSetInvalidSubscribers() {
        return this.invalidSubscribers != null;
    }
    
    public void setInvalidSubscribersIsSet(final boolean b) {
        if (!b) {
            this.invalidSubscribers = null;
        }
    }
    
    @Override
    public boolean equals(final Object o) {
        // Hands off to the typed overload after the type check; instanceof already turns away
        // null.
        return o != null && o instanceof PropertySubscribers && this.equals((PropertySubscribers)o);
    }
    
    /**
     * Compares field by field: two unset fields match, one set and one unset differ, and two set
     * fields defer to their own equals. Lists compare element by element in order, so the same
     * callbacks in another order are unequal.
     */
    public boolean equals(final PropertySubscribers propertySubscribers) {
        if (propertySubscribers == null) {
            return false;
        }
        final boolean setProperty = this.isSetProperty();
        final boolean setProperty2 = propertySubscribers.isSetProperty();
        if ((setProperty || setProperty2) && (!setProperty || !setProperty2 || !this.property.equals(propertySubscribers.property))) {
            return false;
        }
        final boolean setValidSubscribers = this.isSetValidSubscribers();
        final boolean setValidSubscribers2 = propertySubscribers.isSetValidSubscribers();
        if ((setValidSubscribers || setValidSubscribers2) && (!setValidSubscribers || !setValidSubscribers2 || !this.validSubscribers.equals(propertySubscribers.validSubscribers))) {
            return false;
        }
        final boolean setInvalidSubscribers = this.isSetInvalidSubscribers();
        final boolean setInvalidSubscribers2 = propertySubscribers.isSetInvalidSubscribers();
        return (!setInvalidSubscribers && !setInvalidSubscribers2) || (setInvalidSubscribers && setInvalidSubscribers2 && this.invalidSubscribers.equals(propertySubscribers.invalidSubscribers));
    }
    
    /**
     * Appends each field's set flag before its value, in line with equals; an unset field
     * contributes only false, so equal objects feed the builder the same sequence.
     */
    @Override
    public int hashCode() {
        final HashBuilder hashBuilder = new HashBuilder();
        final boolean setProperty = this.isSetProperty();
        hashBuilder.append(setProperty);
        if (setProperty) {
            hashBuilder.append(this.property);
        }
        final boolean setValidSubscribers = this.isSetValidSubscribers();
        hashBuilder.append(setValidSubscribers);
        if (setValidSubscribers) {
            hashBuilder.append(this.validSubscribers);
        }
        final boolean setInvalidSubscribers = this.isSetInvalidSubscribers();
        hashBuilder.append(setInvalidSubscribers);
        if (setInvalidSubscribers) {
            hashBuilder.append(this.invalidSubscribers);
        }
        return hashBuilder.toHashCode();
    }
    
    /**
     * Sorts first by class name when the other object has a different type, then field by field in
     * declaration order. For each field the set flags are compared with CompareUtils before any
     * values are. A null argument throws NullPointerException from getClass.
     */
    @Override
    public int compareTo(final Object o) {
        if (!this.getClass().equals(o.getClass())) {
            return this.getClass().getName().compareTo(o.getClass().getName());
        }
        final PropertySubscribers set = (PropertySubscribers)o;
        int a = CompareUtils.compareTo(this.isSetProperty(), set.isSetProperty());
        if (a != 0) {
            return a;
        }
        // Values are compared only when both sides are set, because the flag check above has
        // already returned on any mismatch.
        if (this.isSetProperty() && (a = this.property.compareTo(set.property)) != 0) {
            return a;
        }
        final int b = CompareUtils.compareTo(this.isSetValidSubscribers(), set.isSetValidSubscribers());
        if (b != 0) {
            return b;
        }
        if (this.isSetValidSubscribers() && (a = CompareUtils.compareTo(this.validSubscribers, set.validSubscribers)) != 0) {
            return a;
        }
        final int c = CompareUtils.compareTo(this.isSetInvalidSubscribers(), set.isSetInvalidSubscribers());
        if (c != 0) {
            return c;
        }
        if (this.isSetInvalidSubscribers() && (a = CompareUtils.compareTo(this.invalidSubscribers, set.invalidSubscribers)) != 0) {
            return a;
        }
        return 0;
    }
    
    /**
     * Reads fields in whatever order they arrive until the stop marker. A known id with an
     * unexpected wire type is skipped rather than rejected, and fields missing from the stream
     * keep whatever values they held before the call.
     */
    @Override
    public void read(final TProtocol iprot) throws TException {
        iprot.readStructBegin();
        while (true) {
            final TField readFieldBegin = iprot.readFieldBegin();
            // type 0 marks the end of the struct
            if (readFieldBegin.type == 0) {
                break;
            }
            switch (readFieldBegin.id) {
                case 1: {
                    // 12 is Thrift's struct type code, the same type that PROPERTY_FIELD_DESC
                    // declares.
                    if (readFieldBegin.type == 12) {
                        (this.property = new Property()).read(iprot);
                        break;
                    }
                    TProtocolUtil.skip(iprot, readFieldBegin.type);
                    break;
                }
                case 2: {
                    // 15 is Thrift's list type code; the new list is sized from the count in the
                    // list header, and each element is read as a DeviceCallback struct.
                    if (readFieldBegin.type == 15) {
                        final TList listBegin = iprot.readListBegin();
                        // Replaces the whole list, so if field id 2 appears twice in a stream only
                        // the last list remains.
                        this.validSubscribers = new ArrayList<DeviceCallback>(listBegin.size);
                        for (int i = 0; i < listBegin.size; ++i) {
                            final DeviceCallback deviceCallback = new DeviceCallback();
                            deviceCallback.read(iprot);
                            this.validSubscribers.add(deviceCallback);
                        }
                        iprot.readListEnd();
                        break;
                    }
                    TProtocolUtil.skip(iprot, readFieldBegin.type);
                    break;
                }
                case 3: {
                    if (readFieldBegin.type == 15) {
                        final TList listBegin2 = iprot.readListBegin();
                        this.invalidSubscribers = new ArrayList<DeviceCallback>(listBegin2.size);
                        for (int j = 0; j < listBegin2.size; ++j) {
                            final DeviceCallback deviceCallback2 = new DeviceCallback();
                            deviceCallback2.read(iprot);
                            this.invalidSubscribers.add(deviceCallback2);
                        }
                        iprot.readListEnd();
                        break;
                    }
                    TProtocolUtil.skip(iprot, readFieldBegin.type);
                    break;
                }
                // Unknown field ids are skipped, so a stream that carries extra fields still
                // parses.
                default: {
                    TProtocolUtil.skip(iprot, readFieldBegin.type);
                    break;
                }
            }
            iprot.readFieldEnd();
        }
        iprot.readStructEnd();
        // validate has an empty body, so this call accepts any combination of fields that was
        // read.
        this.validate();
    }
    
    @Override
    public void write(final TProtocol oprot) throws TException {
        this.validate();
        oprot.writeStructBegin(new TStruct("PropertySubscribers"));
        if (this.property != null) {
            oprot.writeFieldBegin(PropertySubscribers.PROPERTY_FIELD_DESC);
            this.property.write(oprot);
            oprot.writeFieldEnd();
        }
        if (this.validSubscribers != null) {
            oprot.writeFieldBegin(PropertySubscribers.VALID_SUBSCRIBERS_FIELD_DESC);
            // Element type 12 marks each entry as a struct, written by DeviceCallback.write in
            // list order.
            oprot.writeListBegin(new TList((byte)12, this.validSubscribers.size()));
            final Iterator<DeviceCallback> iterator = this.validSubscribers.iterator();
            while (iterator.hasNext()) {
                iterator.next().write(oprot);
            }
            oprot.writeListEnd();
            oprot.writeFieldEnd();
        }
        if (this.invalidSubscribers != null && this.invalidSubscribers != null) {
            oprot.writeFieldBegin(PropertySubscribers.INVALID_SUBSCRIBERS_FIELD_DESC);
            oprot.writeListBegin(new TList((byte)12, this.invalidSubscribers.size()));
            final Iterator<DeviceCallback> iterator2 = this.invalidSubscribers.iterator();
            while (iterator2.hasNext()) {
                iterator2.next().write(oprot);
            }
            oprot.writeListEnd();
            oprot.writeFieldEnd();
        }
        // The stop field is what read's type-0 check looks for to end its loop.
        oprot.writeFieldStop();
        oprot.writeStructEnd();
    }
    
    @Override
    public String toString() {
        final StringBuffer sb = new StringBuffer("PropertySubscribers(");
        sb.append("property:");
        if (this.property == null) {
            sb.append("null");
        }
        else {
            sb.append(this.property);
        }
        sb.append(", ");
        sb.append("validSubscribers:");
        if (this.validSubscribers == null) {
            sb.append("null");
        }
        else {
            sb.append(this.validSubscribers);
        }
        if (this.invalidSubscribers != null) {
            sb.append(", ");
            sb.append("invalidSubscribers:");
            if (this.invalidSubscribers == null) {
                sb.append("null");
            }
            else {
                sb.append(this.invalidSubscribers);
            }
        }
        sb.append(")");
        return sb.toString();
    }
    
    /**
     * Has no checks, so every mix of set and unset fields passes through both read and write.
     */
    public void validate() throws TException {
    }
    
    static {
        // The ids 1 to 3 and the wire types given here must stay in step with the case labels and
        // type checks in read.
        PROPERTY_FIELD_DESC = new TField("property", (byte)12, (short)1);
        VALID_SUBSCRIBERS_FIELD_DESC = new TField("validSubscribers", (byte)15, (short)2);
        INVALID_SUBSCRIBERS_FIELD_DESC = new TField("invalidSubscribers", (byte)15, (short)3);
    }
}
