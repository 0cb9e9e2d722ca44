/*
 * Holds one endpoint record (a Device, a service Description and an optional list of channel id
 * strings) and moves it across an Apache Thrift protocol. A field counts as set exactly when it is
 * non-null. The equals, hashCode, compareTo, write and toString methods all follow that rule, so a
 * field cleared through clear() or an unset method also drops out of comparisons and the wire
 * form. The write method emits set fields in id order 1, 2, 3. The read method fills fields from
 * whatever ids arrive and leaves the rest as they were.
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

public class ServiceEndpointData implements SerializableStruct, Serializable {
    /**
     * Each descriptor pairs a field name with a Thrift type code and a field id: 12 is a struct
     * and 15 a list. The id is what the switch in read matches on, so changing it breaks exchange
     * with peers that still use the old one.
     */
    private static final TField DEVICE_FIELD_DESC = new TField("device", (byte) 12, (short) 1);
    private static final TField SERVICE_DESCRIPTION_FIELD_DESC = new TField("serviceDescription", (byte) 12, (short) 2);
    private static final TField CHANNEL_IDS_FIELD_DESC = new TField("channelIds", (byte) 15, (short) 3);
    /**
     * Null means unset. An empty list is set and is written as a list of zero strings, so null and
     * empty differ both in equals and on the wire.
     */
    public List<String> channelIds;
    public Device device;
    public Description serviceDescription;

    public ServiceEndpointData() {
    }

    /**
     * Device and Description are rebuilt through their own copy constructors. The list becomes a
     * new ArrayList holding the same String references, so later changes to the source's list do
     * not show in the copy. Null fields stay null.
     */
    public ServiceEndpointData(ServiceEndpointData serviceEndpointData) {
        if (serviceEndpointData.device != null) {
            this.device = new Device(serviceEndpointData.device);
        }
        if (serviceEndpointData.serviceDescription != null) {
            this.serviceDescription = new Description(serviceEndpointData.serviceDescription);
        }
        if (serviceEndpointData.channelIds != null) {
            List arrayList = new ArrayList();
            for (String channelId : serviceEndpointData.channelIds) {
                arrayList.add(channelId);
            }
            this.channelIds = arrayList;
        }
    }

    /**
     * Stores the three references as given, with no copy. The caller's list and this object
     * therefore share one list, and a change made through either is seen by both.
     */
    public ServiceEndpointData(Device device, Description description, List<String> list) {
        this();
        this.device = device;
        this.serviceDescription = description;
        this.channelIds = list;
    }

    public ServiceEndpointData deepCopy() {
        return new ServiceEndpointData(this);
    }

    /**
     * Unsets every field. Afterwards write emits only the stop marker, and the object equals one
     * built with the no-argument constructor.
     */
    public void clear() {
        this.device = null;
        this.serviceDescription = null;
        this.channelIds = null;
    }

    public Device getDevice() {
        return this.device;
    }

    public void setDevice(Device device) {
        this.device = device;
    }

    public void unsetDevice() {
        this.device = null;
    }

    public boolean isSetDevice() {
        return this.device != null;
    }

    /**
     * Passing true does nothing, because being set means being non-null and there is no value to
     * restore. Only false has an effect, and the same holds for the other two IsSet setters.
     */
    public void setDeviceIsSet(boolean value) {
        if (!value) {
            this.device = null;
        }
    }

    public Description getServiceDescription() {
        return this.serviceDescription;
    }

    public void setServiceDescription(Description description) {
        this.serviceDescription = description;
    }

    public void unsetServiceDescription() {
        this.serviceDescription = null;
    }

    public boolean isSetServiceDescription() {
        return this.serviceDescription != null;
    }

    public void setServiceDescriptionIsSet(boolean value) {
        if (!value) {
            this.serviceDescription = null;
        }
    }

    /**
     * Returns 0 both when the list is unset and when it is set but empty; isSetChannelIds tells
     * the two apart.
     */
    public int getChannelIdsSize() {
        return this.channelIds == null ? 0 : this.channelIds.size();
    }

    /**
     * Returns null rather than an empty iterator when the list is unset, so callers must check
     * before iterating.
     */
    public Iterator<String> getChannelIdsIterator() {
        return this.channelIds == null ? null : this.channelIds.iterator();
    }

    /**
     * Creates the list on the first add. After one call on an unset field, isSetChannelIds is true
     * and the size is 1.
     */
    public void addToChannelIds(String str) {
        if (this.channelIds == null) {
            this.channelIds = new ArrayList();
        }
        this.channelIds.add(str);
    }

    /**
     * Returns the live list, not a copy, so changes made through it alter this object and what
     * write sends.
     */
    public List<String> getChannelIds() {
        return this.channelIds;
    }

    public void setChannelIds(List<String> list) {
        this.channelIds = list;
    }

    public void unsetChannelIds() {
        this.channelIds = null;
    }

    public boolean isSetChannelIds() {
        return this.channelIds != null;
    }

    public void setChannelIdsIsSet(boolean value) {
        if (!value) {
            this.channelIds = null;
        }
    }

    @Override
    public boolean equals(Object obj) {
        if (obj == null) {
            return false;
        }
        if (obj instanceof ServiceEndpointData) {
            return equals((ServiceEndpointData) obj);
        }
        return false;
    }

    /**
     * Compares fields in id order. A field unset on both sides counts as equal, a field set on
     * only one side makes the objects unequal, and a field set on both defers to that field's own
     * equals. For channel ids this is List.equals, so order matters: [a, b] and [b, a] differ, and
     * an empty list differs from null.
     */
    public boolean equals(ServiceEndpointData serviceEndpointData) {
        if (serviceEndpointData == null) {
            return false;
        }
        boolean isSetDevice = isSetDevice();
        boolean isSetDevice2 = serviceEndpointData.isSetDevice();
        if (isSetDevice || isSetDevice2) {
            if (!isSetDevice || !isSetDevice2) {
                return false;
            }
            if (!this.device.equals(serviceEndpointData.device)) {
                return false;
            }
        }
        isSetDevice = isSetServiceDescription();
        isSetDevice2 = serviceEndpointData.isSetServiceDescription();
        if (isSetDevice || isSetDevice2) {
            if (!isSetDevice || !isSetDevice2) {
                return false;
            }
            if (!this.serviceDescription.equals(serviceEndpointData.serviceDescription)) {
                return false;
            }
        }
        boolean isSetChannelIds = isSetChannelIds();
        isSetDevice2 = serviceEndpointData.isSetChannelIds();
        if (isSetChannelIds || isSetDevice2) {
            if (!isSetChannelIds || !isSetDevice2) {
                return false;
            }
            if (!this.channelIds.equals(serviceEndpointData.channelIds)) {
                return false;
            }
        }
        return true;
    }

    /**
     * Mixes in each field's presence flag before its value, using the same presence rule as
     * equals, so objects that equals accepts get the same hash.
     */
    @Override
    public int hashCode() {
        HashBuilder hashBuilder = new HashBuilder();
        boolean isSetDevice = isSetDevice();
        hashBuilder.append(isSetDevice);
        if (isSetDevice) {
            hashBuilder.append(this.device);
        }
        isSetDevice = isSetServiceDescription();
        hashBuilder.append(isSetDevice);
        if (isSetDevice) {
            hashBuilder.append(this.serviceDescription);
        }
        isSetDevice = isSetChannelIds();
        hashBuilder.append(isSetDevice);
        if (isSetDevice) {
            hashBuilder.append(this.channelIds);
        }
        return hashBuilder.toHashCode();
    }

    /**
     * Orders by device, then service description, then channel ids, and returns at the first
     * difference. For each field a difference in presence decides the result before any values are
     * compared, and a field unset on both sides is passed over. An argument of another class is
     * ordered by comparing the two class names as strings.
     */
    @Override
    public int compareTo(Object obj) {
        if (getClass().equals(obj.getClass())) {
            ServiceEndpointData serviceEndpointData = (ServiceEndpointData) obj;
            boolean isSetDevice = isSetDevice();
            boolean isSetDevice2 = serviceEndpointData.isSetDevice();
            int compare;
            if (isSetDevice || isSetDevice2) {
                compare = CompareUtils.compare(isSetDevice, isSetDevice2);
                if (compare != 0) {
                    return compare;
                }
                // Reached only when both sides have the field. The comparison runs once to test
                // for a difference and again to return it.
                if (!(!isSetDevice || this.device == null || this.device.compareTo(serviceEndpointData.device) == 0)) {
                    return this.device.compareTo(serviceEndpointData.device);
                }
            }
            isSetDevice = isSetServiceDescription();
            isSetDevice2 = serviceEndpointData.isSetServiceDescription();
            if (isSetDevice || isSetDevice2) {
                compare = CompareUtils.compare(isSetDevice, isSetDevice2);
                if (compare != 0) {
                    return compare;
                }
                if (!(!isSetDevice || this.serviceDescription == null || this.serviceDescription.compareTo(serviceEndpointData.serviceDescription) == 0)) {
                    return this.serviceDescription.compareTo(serviceEndpointData.serviceDescription);
                }
            }
            isSetDevice = isSetChannelIds();
            isSetDevice2 = serviceEndpointData.isSetChannelIds();
            if (isSetDevice || isSetDevice2) {
                compare = CompareUtils.compare(isSetDevice, isSetDevice2);
                if (compare != 0) {
                    return compare;
                }
                if (!(!isSetDevice || this.channelIds == null || CompareUtils.compare(this.channelIds, serviceEndpointData.channelIds) == 0)) {
                    return CompareUtils.compare(this.channelIds, serviceEndpointData.channelIds);
                }
            }
            return 0;
        }
        return getClass().getName().compareTo(obj.getClass().getName());
    }

    /**
     * Reads fields until the stop marker, type 0. Any field not present in the stream keeps the
     * value this object already held, so reading into a reused instance mixes old and new data
     * unless clear() is called first.
     */
    @Override
    public void read(TProtocol tProtocol) throws TException {
        tProtocol.readStructBegin();
        while (true) {
            TField field = tProtocol.readFieldBegin();
            if (field.type == (byte) 0) {
                tProtocol.readStructEnd();
                validate();
                return;
            }
            int i;
            switch (field.id) {
                case (short) 1:
                    // A known id with an unexpected type is skipped rather than read, which keeps
                    // the protocol positioned at the start of the next field.
                    if (field.type != (byte) 12) {
                        TProtocolUtil.skip(tProtocol, field.type);
                        break;
                    }
                    this.device = new Device();
                    this.device.read(tProtocol);
                    break;
                case (short) 2:
                    if (field.type == (byte) 12) {
                        this.serviceDescription = new Description();
                        this.serviceDescription.read(tProtocol);
                        break;
                    }
                    TProtocolUtil.skip(tProtocol, field.type);
                    break;
                case (short) 3:
                    if (field.type != (byte) 15) {
                        TProtocolUtil.skip(tProtocol, field.type);
                        break;
                    }
                    // The list header gives the element count, which presizes the ArrayList and
                    // bounds the loop. For a header of size 3, three strings are read and appended
                    // in order.
                    TList listHeader = tProtocol.readListBegin();
                    this.channelIds = new ArrayList(listHeader.size);
                    for (i = 0; i < listHeader.size; i++) {
                        String channelId = tProtocol.readString();
                        this.channelIds.add(channelId);
                    }
                    tProtocol.readListEnd();
                    break;
                // Unknown field ids are skipped whole, so input carrying extra fields still reads.
                default:
                    TProtocolUtil.skip(tProtocol, field.type);
                    break;
            }
            tProtocol.readFieldEnd();
        }
    }

    /**
     * Writes only set fields, in id order, then the stop marker that the loop in read waits for.
     * An unset field is absent from the output rather than written as empty.
     */
    @Override
    public void write(TProtocol tProtocol) throws TException {
        validate();
        tProtocol.writeStructBegin(new TStruct("ServiceEndpointData"));
        if (this.device != null) {
            tProtocol.writeFieldBegin(DEVICE_FIELD_DESC);
            this.device.write(tProtocol);
            tProtocol.writeFieldEnd();
        }
        if (this.serviceDescription != null) {
            tProtocol.writeFieldBegin(SERVICE_DESCRIPTION_FIELD_DESC);
            this.serviceDescription.write(tProtocol);
            tProtocol.writeFieldEnd();
        }
        if (this.channelIds != null) {
            tProtocol.writeFieldBegin(CHANNEL_IDS_FIELD_DESC);
            // The header declares string elements (type 11) and the current size, so the loop must
            // write exactly that many strings.
            tProtocol.writeListBegin(new TList((byte) 11, this.channelIds.size()));
            for (String channelId : this.channelIds) {
                tProtocol.writeString(channelId);
            }
            tProtocol.writeListEnd();
            tProtocol.writeFieldEnd();
        }
        tProtocol.writeFieldStop();
        tProtocol.writeStructEnd();
    }

    /**
     * Prints every field and writes null for an unset one, e.g. ServiceEndpointData(device:null,
     * serviceDescription:null, channelIds:[a, b]).
     */
    @Override
    public String toString() {
        StringBuffer stringBuffer = new StringBuffer("ServiceEndpointData(");
        stringBuffer.append("device:");
        if (this.device == null) {
            stringBuffer.append("null");
        } else {
            stringBuffer.append(this.device);
        }
        stringBuffer.append(", ");
        stringBuffer.append("serviceDescription:");
        if (this.serviceDescription == null) {
            stringBuffer.append("null");
        } else {
            stringBuffer.append(this.serviceDescription);
        }
        stringBuffer.append(", ");
        stringBuffer.append("channelIds:");
        if (this.channelIds == null) {
            stringBuffer.append("null");
        } else {
            stringBuffer.append(this.channelIds);
        }
        stringBuffer.append(")");
        return stringBuffer.toString();
    }

    /**
     * Has no checks, so any mix of set and unset fields passes in both read and write.
     */
    public void validate() throws TException {
    }
}
