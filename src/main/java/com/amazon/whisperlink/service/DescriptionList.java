/*
 * Wraps an optional list of service Description structs and moves it to and from a Thrift protocol
 * stream as field 1. The list counts as set only when non-null, so an empty list is set while null
 * is not. equals, compareTo, hashCode, write and the size and iterator helpers all branch on that
 * difference. read replaces the list with freshly read elements, and write emits a list header
 * followed by each element's own struct encoding.
 */
package com.amazon.whisperlink.service;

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

public class DescriptionList implements SerializableStruct, Serializable {
    /**
     * Type 15 is Thrift's list code; read accepts the field only with id 1 and this type.
     */
    private static final TField SERVICES_FIELD_DESC = new TField("services", (byte) 15, (short) 1);
    public List<Description> services;

    public DescriptionList() {
    }

    /**
     * Stores the given list itself, so later changes by the caller show through this object;
     * setServices behaves the same way.
     */
    public DescriptionList(List<Description> list) {
        this();
        this.services = list;
    }

    /**
     * Builds a new ArrayList holding a Description copy of each element, so the copy shares no
     * elements with the source. An unset source leaves services null, and the argument must not be
     * null.
     */
    public DescriptionList(DescriptionList descriptionList) {
        if (descriptionList.isSetServices()) {
            ArrayList arrayList = new ArrayList();
            Iterator<Description> it = descriptionList.services.iterator();
            while (it.hasNext()) {
                arrayList.add(new Description(it.next()));
            }
            this.services = arrayList;
        }
    }

    public DescriptionList deepCopy() {
        return new DescriptionList(this);
    }

    @Override // SerializableStruct
    public void clear() {
        this.services = null;
    }

    @Override // SerializableStruct
    public int compareTo(Object obj) {
        int servicesCompare;
        // An object of another class is ordered by class name. Otherwise set-state is compared
        // first, and contents only when both lists are set.
        if (!getClass().equals(obj.getClass())) {
            return getClass().getName().compareTo(obj.getClass().getName());
        }
        DescriptionList descriptionList = (DescriptionList) obj;
        int servicesSetCompare = CompareUtils.compareTo(isSetServices(), descriptionList.isSetServices());
        if (servicesSetCompare != 0) {
            return servicesSetCompare;
        }
        if (!isSetServices() || (servicesCompare = CompareUtils.compareTo(this.services, descriptionList.services)) == 0) {
            return 0;
        }
        return servicesCompare;
    }

    public boolean equals(DescriptionList descriptionList) {
        if (descriptionList == null) {
            return false;
        }
        boolean isSetServices = isSetServices();
        boolean isSetServices2 = descriptionList.isSetServices();
        if (!isSetServices && !isSetServices2) {
            return true;
        }
        // Delegates to List.equals, so order matters: the same Descriptions in a different order
        // are not equal.
        if (isSetServices && isSetServices2) {
            return this.services.equals(descriptionList.services);
        }
        return false;
    }

    public List<Description> getServices() {
        return this.services;
    }

    /**
     * Returns null, not an empty iterator, when the list is unset, so callers must check;
     * getServicesSize reports 0 instead.
     */
    public Iterator<Description> getServicesIterator() {
        List<Description> list = this.services;
        if (list == null) {
            return null;
        }
        return list.iterator();
    }

    public int getServicesSize() {
        List<Description> list = this.services;
        if (list == null) {
            return 0;
        }
        return list.size();
    }

    public void setServices(List<Description> list) {
        this.services = list;
    }

    /**
     * Passing true has no effect, as set-state is only non-null; false discards the list.
     */
    public void setServicesIsSet(boolean value) {
        if (value) {
            return;
        }
        this.services = null;
    }

    public void unsetServices() {
        this.services = null;
    }

    @Override // SerializableStruct
    public void read(TProtocol iprot) throws TException {
        iprot.readStructBegin();
        while (true) {
            TField readFieldBegin = iprot.readFieldBegin();
            byte fieldType = readFieldBegin.type;
            // Stops at the STOP marker (type 0). Any other field id, or field 1 with a non-list
            // type, is skipped.
            if (fieldType == 0) {
                iprot.readStructEnd();
                validate();
                return;
            }
            if (readFieldBegin.id != 1 || fieldType != 15) {
                TProtocolUtil.skip(iprot, fieldType);
            } else {
                TList readListBegin = iprot.readListBegin();
                // The declared element count sizes the new list and bounds the loop; for example,
                // a header of size 3 reads exactly three Description structs. Any earlier list is
                // replaced, not appended to.
                this.services = new ArrayList(readListBegin.size);
                for (int i = 0; i < readListBegin.size; i++) {
                    Description description = new Description();
                    description.read(iprot);
                    this.services.add(description);
                }
                iprot.readListEnd();
            }
            iprot.readFieldEnd();
        }
    }

    @Override // SerializableStruct
    public void write(TProtocol oprot) throws TException {
        validate();
        oprot.writeStructBegin(new TStruct("DescriptionList"));
        if (this.services != null) {
            oprot.writeFieldBegin(SERVICES_FIELD_DESC);
            // The header declares element type 12 (struct) and the current size, which must equal
            // the number of elements written after it. A null element would throw a
            // NullPointerException when written.
            oprot.writeListBegin(new TList((byte) 12, this.services.size()));
            Iterator<Description> it = this.services.iterator();
            while (it.hasNext()) {
                it.next().write(oprot);
            }
            oprot.writeListEnd();
            oprot.writeFieldEnd();
        }
        oprot.writeFieldStop();
        oprot.writeStructEnd();
    }

    @Override // java.lang.Object
    public String toString() {
        StringBuffer stringBuffer = new StringBuffer("DescriptionList(");
        stringBuffer.append("services:");
        List<Description> list = this.services;
        if (list == null) {
            stringBuffer.append("null");
        } else {
            stringBuffer.append(list);
        }
        stringBuffer.append(")");
        return stringBuffer.toString();
    }

    public void validate() throws TException {
    }

    @Override // java.lang.Object
    public boolean equals(Object obj) {
        if (obj == null) {
            return false;
        }
        if (obj instanceof DescriptionList) {
            return equals((DescriptionList) obj);
        }
        return false;
    }

    @Override // java.lang.Object
    public int hashCode() {
        // Appends the set-flag, and the list only when set, matching equals, which treats an empty
        // list and null as different.
        HashBuilder builder = new HashBuilder();
        boolean isSetServices = isSetServices();
        builder.append(isSetServices);
        if (isSetServices) {
            builder.append(this.services);
        }
        return builder.toHashCode();
    }

    /**
     * Creates the list on first use, so adding to an unset object leaves it set with one element.
     */
    public void addToServices(Description description) {
        if (this.services == null) {
            this.services = new ArrayList();
        }
        this.services.add(description);
    }

    public boolean isSetServices() {
        return this.services != null;
    }
}
