/*
 * Pairs one device with a list of service descriptions and converts that pair to and from the
 * Thrift wire format. It also provides deep copies, equality, hashing, ordering and a readable
 * dump. Null marks either field as unset. The list can be set as a whole, built element by element
 * through addToServices, or filled by read, which decodes it as a Thrift list of structs. Both
 * equality and ordering check the set flags before comparing values.
 */
package com.amazon.whisperlink.service;

import com.amazon.whisperplay.thrift.HashBuilder;
import com.amazon.whisperplay.thrift.SerializableStruct;
import com.amazon.whisperplay.thrift.CompareUtils;
import org.apache.thrift.TException;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.apache.thrift.protocol.TField;
import org.apache.thrift.protocol.TList;
import org.apache.thrift.protocol.TProtocol;
import org.apache.thrift.protocol.TProtocolUtil;
import org.apache.thrift.protocol.TStruct;

public class DeviceServices implements SerializableStruct, Serializable {
    private static final TField DEVICE_FIELD_DESC = new TField("device", (byte) 12, (short) 1);
    /**
     * Type code 15 marks a Thrift list; the element type, struct, is written separately in the
     * list header by write.
     */
    private static final TField SERVICES_FIELD_DESC = new TField("services", (byte) 15, (short) 2);
    public Device device;
    public List<Description> services;

    public DeviceServices() {
    }

    /**
     * The caller's list is stored by reference, not copied, so later changes the caller makes to
     * it show up in this object.
     */
    public DeviceServices(Device device2, List<Description> services2) {
        this();
        this.device = device2;
        this.services = services2;
    }

    /**
     * Builds a new ArrayList and copies each Description into it, so adding, removing or changing
     * elements in the copy leaves the original untouched.
     */
    public DeviceServices(DeviceServices other) {
        if (other.device != null) {
            this.device = new Device(other.device);
        }
        if (other.services != null) {
            List<Description> __this__services = new ArrayList<>();
            for (Description other_element : other.services) {
                __this__services.add(new Description(other_element));
            }
            this.services = __this__services;
        }
    }

    public DeviceServices deepCopy() {
        return new DeviceServices(this);
    }

    public void clear() {
        this.device = null;
        this.services = null;
    }

    public Device getDevice() {
        return this.device;
    }

    public void setDevice(Device device2) {
        this.device = device2;
    }

    public void unsetDevice() {
        this.device = null;
    }

    public boolean isSetDevice() {
        return this.device != null;
    }

    public void setDeviceIsSet(boolean z) {
        if (!z) {
            this.device = null;
        }
    }

    /**
     * Returns 0 both for an unset list and for an empty one, so it cannot tell the two apart.
     */
    public int getServicesSize() {
        List<Description> list = this.services;
        if (list == null) {
            return 0;
        }
        return list.size();
    }

    /**
     * Unlike getServicesSize, this returns null when the list is unset, so callers must check for
     * null before iterating.
     */
    public Iterator<Description> getServicesIterator() {
        List<Description> list = this.services;
        if (list == null) {
            return null;
        }
        return list.iterator();
    }

    /**
     * Creates the list the first time an element is added, so after one call the field counts as
     * set even if it was unset before.
     */
    public void addToServices(Description description) {
        if (this.services == null) {
            this.services = new ArrayList();
        }
        this.services.add(description);
    }

    /**
     * Returns the live list, not a copy, so changes made through it alter this object.
     */
    public List<Description> getServices() {
        return this.services;
    }

    public void setServices(List<Description> list) {
        this.services = list;
    }

    public void unsetServices() {
        this.services = null;
    }

    public boolean isSetServices() {
        return this.services != null;
    }

    public void setServicesIsSet(boolean z) {
        if (!z) {
            this.services = null;
        }
    }

    @Override
    public boolean equals(Object obj) {
        if (obj == null) {
            return false;
        }
        if (obj instanceof DeviceServices) {
            return equals((DeviceServices) obj);
        }
        return false;
    }

    public boolean equals(DeviceServices deviceServices) {
        boolean z;
        boolean z2;
        boolean z3;
        boolean z4;
        if (deviceServices == null) {
            return false;
        }
        Device device2 = this.device;
        if (device2 != null) {
            z = true;
        } else {
            z = false;
        }
        Device device3 = deviceServices.device;
        if (device3 != null) {
            z2 = true;
        } else {
            z2 = false;
        }
        if ((z || z2) && (!z || !z2 || !device2.equals(device3))) {
            return false;
        }
        List<Description> list = this.services;
        if (list != null) {
            z3 = true;
        } else {
            z3 = false;
        }
        List<Description> list2 = deviceServices.services;
        if (list2 != null) {
            z4 = true;
        } else {
            z4 = false;
        }
        // List.equals compares the elements in order, so lists [a, b] and [b, a] are not equal
        // even though they hold the same descriptions.
        if ((z3 || z4) && (!z3 || !z4 || !list.equals(list2))) {
            return false;
        }
        return true;
    }

    @Override
    public int hashCode() {
        // Each set flag is mixed in before its value, so an unset list and an empty list hash
        // differently, matching equals.
        HashBuilder hashBuilder = new HashBuilder();
        boolean isSetDevice = isSetDevice();
        hashBuilder.append(isSetDevice);
        if (isSetDevice) {
            hashBuilder.append(this.device);
        }
        boolean isSetServices = isSetServices();
        hashBuilder.append(isSetServices);
        if (isSetServices) {
            hashBuilder.append(this.services);
        }
        return hashBuilder.toHashCode();
    }

    @Override
    public int compareTo(Object obj) {
        int compareTo;
        int compareTo2;
        if (!getClass().equals(obj.getClass())) {
            return getClass().getName().compareTo(obj.getClass().getName());
        }
        DeviceServices deviceServices = (DeviceServices) obj;
        int compare = CompareUtils.compare(isSetDevice(), deviceServices.isSetDevice());
        if (compare != 0) {
            return compare;
        }
        if (isSetDevice() && (compareTo2 = this.device.compareTo(deviceServices.device)) != 0) {
            return compareTo2;
        }
        int compare2 = CompareUtils.compare(isSetServices(), deviceServices.isSetServices());
        if (compare2 != 0) {
            return compare2;
        }
        // The services lists are ordered by CompareUtils only when both are set; when they compare
        // as 0, the whole result is 0.
        if (!isSetServices() || (compareTo = CompareUtils.compare(this.services, deviceServices.services)) == 0) {
            return 0;
        }
        return compareTo;
    }

    @Override
    public void read(TProtocol iprot) throws TException {
        // Same loop as other structs: read until the stop marker, skip unknown ids or mismatched
        // types, and keep earlier values for fields that are absent.
        iprot.readStructBegin();
        while (true) {
            TField readFieldBegin = iprot.readFieldBegin();
            byte b = readFieldBegin.type;
            if (b != 0) {
                short s = readFieldBegin.id;
                if (s != 1) {
                    if (s != 2) {
                        TProtocolUtil.skip(iprot, b);
                    } else if (b == 15) {
                        TList readListBegin = iprot.readListBegin();
                        // A new list replaces any previous one; its capacity comes from the size
                        // in the list header, and exactly that many elements are read.
                        this.services = new ArrayList(readListBegin.size);
                        for (int i = 0; i < readListBegin.size; i++) {
                            // Every element is decoded as a Description struct, each into a fresh
                            // object, so no element is shared with earlier contents.
                            Description description = new Description();
                            description.read(iprot);
                            this.services.add(description);
                        }
                        // readListEnd must follow the element loop before readFieldEnd, keeping
                        // the protocol's begin and end calls paired.
                        iprot.readListEnd();
                    } else {
                        TProtocolUtil.skip(iprot, b);
                    }
                } else if (b == 12) {
                    Device device2 = new Device();
                    this.device = device2;
                    device2.read(iprot);
                } else {
                    TProtocolUtil.skip(iprot, b);
                }
                iprot.readFieldEnd();
            } else {
                iprot.readStructEnd();
                validate();
                return;
            }
        }
    }

    @Override
    public void write(TProtocol oprot) throws TException {
        validate();
        oprot.writeStructBegin(new TStruct("DeviceServices"));
        if (this.device != null) {
            oprot.writeFieldBegin(DEVICE_FIELD_DESC);
            this.device.write(oprot);
            oprot.writeFieldEnd();
        }
        if (this.services != null) {
            oprot.writeFieldBegin(SERVICES_FIELD_DESC);
            // The list header carries the element type (12, struct) and the current count, which
            // read uses to know how many elements follow.
            oprot.writeListBegin(new TList((byte) 12, this.services.size()));
            for (Description description : this.services) {
                description.write(oprot);
            }
            oprot.writeListEnd();
            oprot.writeFieldEnd();
        }
        oprot.writeFieldStop();
        oprot.writeStructEnd();
    }

    @Override
    public String toString() {
        // Both fields are always printed, shown as "null" when unset; the list uses List's own
        // toString, so each element prints through Description's toString.
        StringBuffer stringBuffer = new StringBuffer("DeviceServices(");
        stringBuffer.append("device:");
        Device device2 = this.device;
        if (device2 == null) {
            stringBuffer.append("null");
        } else {
            stringBuffer.append(device2);
        }
        stringBuffer.append(", ");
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

    /**
     * Has no checks, so either field may be unset on read or write.
     */
    public void validate() throws TException {
    }
}
