/*
 * Pairs a publisher Description with a list of PropertySubscribers records and carries them over a
 * Thrift protocol stream. A null field counts as unset, and that test governs copying, equality,
 * hashing, ordering, writing and text output. read accepts field ids 1 and 2 and passes each list
 * element to PropertySubscribers.read. write emits the non-null fields and passes each element to
 * PropertySubscribers.write, so the nested struct's own wire rules apply inside the list.
 */
package com.amazon.whisperlink.service.state;

import com.amazon.whisperlink.service.Description;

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

public class PublisherProperties implements SerializableStruct, Serializable {
    private static final TField PUBLISHER_FIELD_DESC;
    /**
     * Descriptor for field id 2 with the list type; case 2 in read checks for the same list type.
     */
    private static final TField PROPERTY_SUBCRIBERS_FIELD_DESC;
    public Description publisher;
    /**
     * A null value is the unset state, the same as calling the matching unset method.
     */
    public List<PropertySubscribers> propertySubcribers;
    
    public PublisherProperties() {
    }
    
    /**
     * Stores both references as given, so the caller's list becomes this object's list and later
     * edits through either reference show in both.
     */
    public PublisherProperties(final Description publisher, final List<PropertySubscribers> propertySubcribers) {
        this();
        this.publisher = publisher;
        this.propertySubcribers = propertySubcribers;
    }
    
    /**
     * Copy constructor: rebuilds the Description and each PropertySubscribers through their copy
     * constructors, so each nested callback list is rebuilt by PropertySubscribers' own copy
     * constructor; null fields stay null. A null argument throws NullPointerException.
     */
    public PublisherProperties(final PublisherProperties set) {
        if (set.isSetPublisher()) {
            this.publisher = new Description(set.publisher);
        }
        if (set.isSetPropertySubcribers()) {
            final List<PropertySubscribers> propertySubcribers = new ArrayList<PropertySubscribers>();
            final Iterator<PropertySubscribers> iterator = set.propertySubcribers.iterator();
            while (iterator.hasNext()) {
                propertySubcribers.add(new PropertySubscribers(iterator.next()));
            }
            this.propertySubcribers = propertySubcribers;
        }
    }
    
    public PublisherProperties deepCopy() {
        return new PublisherProperties(this);
    }
    
    public void clear() {
        this.publisher = null;
        this.propertySubcribers = null;
    }
    
    public Description getPublisher() {
        return this.publisher;
    }
    
    public void setPublisher(final Description publisher) {
        this.publisher = publisher;
    }
    
    public void unsetPublisher() {
        this.publisher = null;
    }
    
    public boolean isSetPublisher() {
        return this.publisher != null;
    }
    
    /**
     * True leaves the field unchanged; only false has an effect, by nulling the publisher.
     */
    public void setPublisherIsSet(final boolean b) {
        if (!b) {
            this.publisher = null;
        }
    }
    
    /**
     * Gives 0 both for an unset list and for an empty one.
     */
    public int getPropertySubcribersSize() {
        return (this.propertySubcribers == null) ? 0 : this.propertySubcribers.size();
    }
    
    /**
     * Returns null instead of an empty iterator while the list is unset.
     */
    public Iterator<PropertySubscribers> getPropertySubcribersIterator() {
        return (this.propertySubcribers == null) ? null : this.propertySubcribers.iterator();
    }
    
    /**
     * Creates the list on first use, so the first add turns the field from unset to set.
     */
    public void addToPropertySubcribers(final PropertySubscribers e) {
        if (this.propertySubcribers == null) {
            this.propertySubcribers = new ArrayList<PropertySubscribers>();
        }
        this.propertySubcribers.add(e);
    }
    
    /**
     * Returns the live list, so edits through it change this object.
     */
    public List<PropertySubscribers> getPropertySubcribers() {
        return this.propertySubcribers;
    }
    
    public void setPropertySubcribers(final List<PropertySubscribers> propertySubcribers) {
        this.propertySubcribers = propertySubcribers;
    }
    
    public void unsetPropertySubcribers() {
        this.propertySubcribers = null;
    }
    
    public boolean isSetPropertySubcribers() {
        return this.propertySubcribers != null;
    }
    
    public void setPropertySubcribersIsSet(final boolean b) {
        if (!b) {
            this.propertySubcribers = null;
        }
    }
    
    @Override
    public boolean equals(final Object o) {
        return o != null && o instanceof PublisherProperties && this.equals((PublisherProperties)o);
    }
    
    /**
     * Two unset fields match, one set and one unset differ, and two set fields defer to equals.
     * List equality keeps element order and calls PropertySubscribers.equals on each pair.
     */
    public boolean equals(final PublisherProperties publisherProperties) {
        if (publisherProperties == null) {
            return false;
        }
        final boolean setPublisher = this.isSetPublisher();
        final boolean setPublisher2 = publisherProperties.isSetPublisher();
        if ((setPublisher || setPublisher2) && (!setPublisher || !setPublisher2 || !this.publisher.equals(publisherProperties.publisher))) {
            return false;
        }
        final boolean setPropertySubcribers = this.isSetPropertySubcribers();
        final boolean setPropertySubcribers2 = publisherProperties.isSetPropertySubcribers();
        return (!setPropertySubcribers && !setPropertySubcribers2) || (setPropertySubcribers && setPropertySubcribers2 && this.propertySubcribers.equals(publisherProperties.propertySubcribers));
    }
    
    /**
     * Appends each set flag before its value, so equal objects, which must agree on which fields
     * are set, produce the same hash.
     */
    @Override
    public int hashCode() {
        final HashBuilder hashBuilder = new HashBuilder();
        final boolean setPublisher = this.isSetPublisher();
        hashBuilder.append(setPublisher);
        if (setPublisher) {
            hashBuilder.append(this.publisher);
        }
        final boolean setPropertySubcribers = this.isSetPropertySubcribers();
        hashBuilder.append(setPropertySubcribers);
        if (setPropertySubcribers) {
            hashBuilder.append(this.propertySubcribers);
        }
        return hashBuilder.toHashCode();
    }
    
    /**
     * Sorts by class name for a different type, then compares publisher and then the list. In each
     * case the set flags are compared before the values, and CompareUtils compares the two lists.
     */
    @Override
    public int compareTo(final Object o) {
        if (!this.getClass().equals(o.getClass())) {
            return this.getClass().getName().compareTo(o.getClass().getName());
        }
        final PublisherProperties set = (PublisherProperties)o;
        int a = CompareUtils.compareTo(this.isSetPublisher(), set.isSetPublisher());
        if (a != 0) {
            return a;
        }
        if (this.isSetPublisher() && (a = this.publisher.compareTo(set.publisher)) != 0) {
            return a;
        }
        final int b = CompareUtils.compareTo(this.isSetPropertySubcribers(), set.isSetPropertySubcribers());
        if (b != 0) {
            return b;
        }
        if (this.isSetPropertySubcribers() && (a = CompareUtils.compareTo(this.propertySubcribers, set.propertySubcribers)) != 0) {
            return a;
        }
        return 0;
    }
    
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
                    if (readFieldBegin.type == 12) {
                        (this.publisher = new Description()).read(iprot);
                        break;
                    }
                    TProtocolUtil.skip(iprot, readFieldBegin.type);
                    break;
                }
                case 2: {
                    // 15 is Thrift's list type; each element is read as a nested struct, and its
                    // own read runs its own validate.
                    if (readFieldBegin.type == 15) {
                        final TList listBegin = iprot.readListBegin();
                        // Replaces any earlier list, sizing the new one from the count in the list
                        // header.
                        this.propertySubcribers = new ArrayList<PropertySubscribers>(listBegin.size);
                        for (int i = 0; i < listBegin.size; ++i) {
                            final PropertySubscribers propertySubscribers = new PropertySubscribers();
                            propertySubscribers.read(iprot);
                            this.propertySubcribers.add(propertySubscribers);
                        }
                        iprot.readListEnd();
                        break;
                    }
                    TProtocolUtil.skip(iprot, readFieldBegin.type);
                    break;
                }
                default: {
                    TProtocolUtil.skip(iprot, readFieldBegin.type);
                    break;
                }
            }
            iprot.readFieldEnd();
        }
        iprot.readStructEnd();
        // validate has an empty body, so this call never turns anything down.
        this.validate();
    }
    
    @Override
    public void write(final TProtocol oprot) throws TException {
        // Null fields are left out; list entries are declared with element type 12 because each
        // one is written as a struct.
        this.validate();
        oprot.writeStructBegin(new TStruct("PublisherProperties"));
        if (this.publisher != null) {
            oprot.writeFieldBegin(PublisherProperties.PUBLISHER_FIELD_DESC);
            this.publisher.write(oprot);
            oprot.writeFieldEnd();
        }
        if (this.propertySubcribers != null) {
            oprot.writeFieldBegin(PublisherProperties.PROPERTY_SUBCRIBERS_FIELD_DESC);
            oprot.writeListBegin(new TList((byte)12, this.propertySubcribers.size()));
            final Iterator<PropertySubscribers> iterator = this.propertySubcribers.iterator();
            while (iterator.hasNext()) {
                iterator.next().write(oprot);
            }
            oprot.writeListEnd();
            oprot.writeFieldEnd();
        }
        oprot.writeFieldStop();
        oprot.writeStructEnd();
    }
    
    @Override
    public String toString() {
        final StringBuffer sb = new StringBuffer("PublisherProperties(");
        sb.append("publisher:");
        if (this.publisher == null) {
            sb.append("null");
        }
        else {
            sb.append(this.publisher);
        }
        sb.append(", ");
        sb.append("propertySubcribers:");
        if (this.propertySubcribers == null) {
            sb.append("null");
        }
        else {
            sb.append(this.propertySubcribers);
        }
        sb.append(")");
        return sb.toString();
    }
    
    /**
     * Has no checks, so both read and write accept any fields.
     */
    public void validate() throws TException {
    }
    
    static {
        // Ids and wire types here must match the case labels and type checks in read.
        PUBLISHER_FIELD_DESC = new TField("publisher", (byte)12, (short)1);
        PROPERTY_SUBCRIBERS_FIELD_DESC = new TField("propertySubcribers", (byte)15, (short)2);
    }
}
