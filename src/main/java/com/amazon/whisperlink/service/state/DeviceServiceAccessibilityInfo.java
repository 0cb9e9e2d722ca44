/*
 * Carries one device's service accessibility as a Thrift struct: a Device, an int access level,
 * and two lists of service Descriptions. read fills the fields from a TProtocol by field id, and
 * write emits them in id order, closing with a stop field. The object fields count as present when
 * non-null, while the primitive level keeps its presence in a one-slot boolean array. The copy
 * constructor, and deepCopy through it, rebuild every nested value. equals, hashCode and compareTo
 * all walk the same four fields in the order device, level, accessibleServices,
 * inaccessibleServices.
 */
package com.amazon.whisperlink.service.state;

import com.amazon.whisperlink.service.Description;
import com.amazon.whisperlink.service.Device;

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

public class DeviceServiceAccessibilityInfo implements SerializableStruct, Serializable {
    /**
     * Each descriptor pairs a field name with a Thrift type code (15 list, 12 struct, 8 i32 in
     * Thrift's TType) and a field id. write sends these descriptors, while read checks the same
     * ids and type codes directly in its switch.
     */
    private static final TField ACCESSIBLE_SERVICES_FIELD_DESC = new TField("accessibleServices", (byte) 15, (short) 3);
    private static final TField DEVICE_FIELD_DESC = new TField("device", (byte) 12, (short) 1);
    private static final TField INACCESSIBLE_SERVICES_FIELD_DESC = new TField("inaccessibleServices", (byte) 15, (short) 4);
    private static final TField LAST_KNOWN_ACCESS_LEVEL_FIELD_DESC = new TField("lastKnownAccessLevel", (byte) 8, (short) 2);
    /**
     * Names the slot in __isset_vector for lastKnownAccessLevel; the accessors below index slot 0
     * directly.
     */
    private static final int __LASTKNOWNACCESSLEVEL_ISSET_ID = 0;
    public List<Description> accessibleServices;
    public Device device;
    public List<Description> inaccessibleServices;
    /**
     * A primitive cannot be null, so its presence is tracked in __isset_vector, which keeps an
     * assigned 0 distinct from never assigned.
     */
    public int lastKnownAccessLevel;
    /**
     * Holds one flag per primitive field, and only lastKnownAccessLevel needs one; the copy
     * constructor copies it by value.
     */
    private boolean[] __isset_vector = new boolean[1];

    public DeviceServiceAccessibilityInfo() {
    }

    /**
     * Marks the level as set and stores the given list by reference without copying it;
     * inaccessibleServices stays null.
     */
    public DeviceServiceAccessibilityInfo(Device device, int lastKnownAccessLevel, List<Description> accessibleServices) {
        this();
        this.device = device;
        this.lastKnownAccessLevel = lastKnownAccessLevel;
        setLastKnownAccessLevelIsSet(true);
        this.accessibleServices = accessibleServices;
    }

    /**
     * Builds a deep copy: the flag array is copied, and device and every Description are rebuilt
     * through their own copy constructors. Changing the copy's lists or elements therefore leaves
     * the source untouched. A null list in the source stays null here rather than becoming empty.
     */
    public DeviceServiceAccessibilityInfo(DeviceServiceAccessibilityInfo other) {
        this.__isset_vector = new boolean[1];
        System.arraycopy(other.__isset_vector, 0, this.__isset_vector, 0, other.__isset_vector.length);
        if (other.device != null) {
            this.device = new Device(other.device);
        }
        this.lastKnownAccessLevel = other.lastKnownAccessLevel;
        if (other.accessibleServices != null) {
            List<Description> __this__accessibleServices = new ArrayList();
            for (Description other_element : other.accessibleServices) {
                __this__accessibleServices.add(new Description(other_element));
            }
            this.accessibleServices = __this__accessibleServices;
        }
        if (other.inaccessibleServices != null) {
            List<Description> __this__inaccessibleServices = new ArrayList();
            for (Description other_element2 : other.inaccessibleServices) {
                __this__inaccessibleServices.add(new Description(other_element2));
            }
            this.inaccessibleServices = __this__inaccessibleServices;
        }
    }

    public DeviceServiceAccessibilityInfo deepCopy() {
        return new DeviceServiceAccessibilityInfo(this);
    }

    /**
     * Returns the object to its no-arg state: the flag is cleared and the level zeroed, so
     * isSetLastKnownAccessLevel reports false afterwards.
     */
    public void clear() {
        this.device = null;
        setLastKnownAccessLevelIsSet(false);
        this.lastKnownAccessLevel = 0;
        this.accessibleServices = null;
        this.inaccessibleServices = null;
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
     * Passing true has no effect, because device presence simply means non-null; only false
     * changes anything, by clearing the field.
     */
    public void setDeviceIsSet(boolean value) {
        if (!value) {
            this.device = null;
        }
    }

    public int getLastKnownAccessLevel() {
        return this.lastKnownAccessLevel;
    }

    public void setLastKnownAccessLevel(int lastKnownAccessLevel) {
        this.lastKnownAccessLevel = lastKnownAccessLevel;
        setLastKnownAccessLevelIsSet(true);
    }

    /**
     * Clears only the flag and keeps the stored int, so getLastKnownAccessLevel still returns the
     * old value and write still emits it.
     */
    public void unsetLastKnownAccessLevel() {
        this.__isset_vector[0] = false;
    }

    public boolean isSetLastKnownAccessLevel() {
        return this.__isset_vector[0];
    }

    public void setLastKnownAccessLevelIsSet(boolean value) {
        this.__isset_vector[0] = value;
    }

    /**
     * An unset list and an empty list both report 0 here; use isSetAccessibleServices to tell them
     * apart.
     */
    public int getAccessibleServicesSize() {
        return this.accessibleServices == null ? 0 : this.accessibleServices.size();
    }

    /**
     * Returns null rather than an empty iterator when the list is unset, so callers must check
     * before iterating.
     */
    public Iterator<Description> getAccessibleServicesIterator() {
        return this.accessibleServices == null ? null : this.accessibleServices.iterator();
    }

    /**
     * Creates the list on the first add. On a fresh object, one add makes isSetAccessibleServices
     * true and the size 1.
     */
    public void addToAccessibleServices(Description elem) {
        if (this.accessibleServices == null) {
            this.accessibleServices = new ArrayList();
        }
        this.accessibleServices.add(elem);
    }

    public List<Description> getAccessibleServices() {
        return this.accessibleServices;
    }

    /**
     * Stores the caller's list by reference, so later changes to that list show through this
     * object.
     */
    public void setAccessibleServices(List<Description> accessibleServices) {
        this.accessibleServices = accessibleServices;
    }

    public void unsetAccessibleServices() {
        this.accessibleServices = null;
    }

    public boolean isSetAccessibleServices() {
        return this.accessibleServices != null;
    }

    public void setAccessibleServicesIsSet(boolean value) {
        if (!value) {
            this.accessibleServices = null;
        }
    }

    /**
     * Follows the same null-means-0 rule as getAccessibleServicesSize.
     */
    public int getInaccessibleServicesSize() {
        return this.inaccessibleServices == null ? 0 : this.inaccessibleServices.size();
    }

    public Iterator<Description> getInaccessibleServicesIterator() {
        return this.inaccessibleServices == null ? null : this.inaccessibleServices.iterator();
    }

    /**
     * Creates the list lazily, as addToAccessibleServices does.
     */
    public void addToInaccessibleServices(Description elem) {
        if (this.inaccessibleServices == null) {
            this.inaccessibleServices = new ArrayList();
        }
        this.inaccessibleServices.add(elem);
    }

    public List<Description> getInaccessibleServices() {
        return this.inaccessibleServices;
    }

    public void setInaccessibleServices(List<Description> inaccessibleServices) {
        this.inaccessibleServices = inaccessibleServices;
    }

    public void unsetInaccessibleServices() {
        this.inaccessibleServices = null;
    }

    public boolean isSetInaccessibleServices() {
        return this.inaccessibleServices != null;
    }

    public void setInaccessibleServicesIsSet(boolean value) {
        if (!value) {
            this.inaccessibleServices = null;
        }
    }

    /**
     * Null and objects of other types give false; instances of this class go to the typed
     * overload.
     */
    @Override
    public boolean equals(Object that) {
        if (that == null) {
            return false;
        }
        if (that instanceof DeviceServiceAccessibilityInfo) {
            return equals((DeviceServiceAccessibilityInfo) that);
        }
        return false;
    }

    /**
     * Each object field must be null on both sides, or non-null on both and equal. The int is
     * compared by value without its set flag, so an unset level of 0 equals a set level of 0.
     */
    public boolean equals(DeviceServiceAccessibilityInfo that) {
        if (that == null) {
            return false;
        }
        boolean this_present_device;
        boolean that_present_device;
        if (this.device != null) {
            this_present_device = true;
        } else {
            this_present_device = false;
        }
        if (that.device != null) {
            that_present_device = true;
        } else {
            that_present_device = false;
        }
        // Reached only when at least one side has a device. Presence on just one side means
        // unequal; when both are null the check is skipped.
        if (this_present_device || that_present_device) {
            if (!this_present_device || !that_present_device) {
                return false;
            }
            if (!this.device.equals(that.device)) {
                return false;
            }
        }
        if (this.lastKnownAccessLevel != that.lastKnownAccessLevel) {
            return false;
        }
        boolean this_present_accessibleServices;
        boolean that_present_accessibleServices;
        if (this.accessibleServices != null) {
            this_present_accessibleServices = true;
        } else {
            this_present_accessibleServices = false;
        }
        if (that.accessibleServices != null) {
            that_present_accessibleServices = true;
        } else {
            that_present_accessibleServices = false;
        }
        if (this_present_accessibleServices || that_present_accessibleServices) {
            if (!this_present_accessibleServices || !that_present_accessibleServices) {
                return false;
            }
            // List equality is order-sensitive and compares element by element through
            // Description.equals.
            if (!this.accessibleServices.equals(that.accessibleServices)) {
                return false;
            }
        }
        boolean this_present_inaccessibleServices;
        boolean that_present_inaccessibleServices;
        if (this.inaccessibleServices != null) {
            this_present_inaccessibleServices = true;
        } else {
            this_present_inaccessibleServices = false;
        }
        if (that.inaccessibleServices != null) {
            that_present_inaccessibleServices = true;
        } else {
            that_present_inaccessibleServices = false;
        }
        if (this_present_inaccessibleServices || that_present_inaccessibleServices) {
            if (!this_present_inaccessibleServices || !that_present_inaccessibleServices) {
                return false;
            }
            if (!this.inaccessibleServices.equals(that.inaccessibleServices)) {
                return false;
            }
        }
        return true;
    }

    /**
     * Mirrors equals so that equal objects feed the same sequence: each object field adds its
     * presence flag and then its value when present. The level always adds true and then its
     * value, matching equals, which ignores the flag.
     */
    @Override
    public int hashCode() {
        HashBuilder hb = new HashBuilder();
        boolean present_device = this.device != null;
        hb.append(present_device);
        if (present_device) {
            hb.append(this.device);
        }
        hb.append(true);
        hb.append(this.lastKnownAccessLevel);
        boolean present_accessibleServices = this.accessibleServices != null;
        hb.append(present_accessibleServices);
        if (present_accessibleServices) {
            hb.append(this.accessibleServices);
        }
        boolean present_inaccessibleServices = this.inaccessibleServices != null;
        hb.append(present_inaccessibleServices);
        if (present_inaccessibleServices) {
            hb.append(this.inaccessibleServices);
        }
        return hb.toHashCode();
    }

    /**
     * Decides on the first field that differs, in the order device, level flag, level value,
     * accessibleServices, inaccessibleServices. For each field, presence is compared before value.
     * Objects of another class are ordered by class name instead.
     */
    @Override
    public int compareTo(Object otherObject) {
        if (getClass().equals(otherObject.getClass())) {
            boolean this_present_device;
            boolean typedOther_present_device;
            int lastComparison;
            DeviceServiceAccessibilityInfo typedOther = (DeviceServiceAccessibilityInfo) otherObject;
            if (this.device != null) {
                this_present_device = true;
            } else {
                this_present_device = false;
            }
            if (typedOther.device != null) {
                typedOther_present_device = true;
            } else {
                typedOther_present_device = false;
            }
            // CompareUtils is called a second time to produce the returned value once a difference
            // is found.
            if (CompareUtils.compare(this_present_device, typedOther_present_device) != 0) {
                return CompareUtils.compare(this_present_device, typedOther_present_device);
            }
            if (this.device != null && (lastComparison = this.device.compareTo(typedOther.device)) != 0) {
                return lastComparison;
            }
            // Unlike equals, the set flag matters here: two objects that both hold 0, one flagged
            // and one not, compare as nonzero while equals returns true.
            if (CompareUtils.compare(this.__isset_vector[0], typedOther.__isset_vector[0]) != 0) {
                return CompareUtils.compare(this.__isset_vector[0], typedOther.__isset_vector[0]);
            }
            // Values are compared only when this side's flag is set; the check above has already
            // made both flags equal at this point.
            if (this.__isset_vector[0] && (lastComparison = CompareUtils.compare(this.lastKnownAccessLevel, typedOther.lastKnownAccessLevel)) != 0) {
                return lastComparison;
            }
            boolean this_present_accessibleServices;
            boolean typedOther_present_accessibleServices;
            if (this.accessibleServices != null) {
                this_present_accessibleServices = true;
            } else {
                this_present_accessibleServices = false;
            }
            if (typedOther.accessibleServices != null) {
                typedOther_present_accessibleServices = true;
            } else {
                typedOther_present_accessibleServices = false;
            }
            if (CompareUtils.compare(this_present_accessibleServices, typedOther_present_accessibleServices) != 0) {
                return CompareUtils.compare(this_present_accessibleServices, typedOther_present_accessibleServices);
            }
            // Leaves the ordering of the two lists to CompareUtils once both are known to be
            // present.
            if (this.accessibleServices != null && (lastComparison = CompareUtils.compare(this.accessibleServices, typedOther.accessibleServices)) != 0) {
                return lastComparison;
            }
            boolean this_present_inaccessibleServices;
            boolean typedOther_present_inaccessibleServices;
            if (this.inaccessibleServices != null) {
                this_present_inaccessibleServices = true;
            } else {
                this_present_inaccessibleServices = false;
            }
            if (typedOther.inaccessibleServices != null) {
                typedOther_present_inaccessibleServices = true;
            } else {
                typedOther_present_inaccessibleServices = false;
            }
            if (CompareUtils.compare(this_present_inaccessibleServices, typedOther_present_inaccessibleServices) != 0) {
                return CompareUtils.compare(this_present_inaccessibleServices, typedOther_present_inaccessibleServices);
            }
            if (this.inaccessibleServices != null && (lastComparison = CompareUtils.compare(this.inaccessibleServices, typedOther.inaccessibleServices)) != 0) {
                return lastComparison;
            }
            return 0;
        }
        return getClass().getName().compareTo(otherObject.getClass().getName());
    }

    /**
     * Reads fields in any order until a stop field (type 0), dispatching on field id. A field
     * whose wire type differs from the expected one is skipped rather than treated as an error, so
     * the current value survives. Unknown ids are also skipped. Fields missing from the input keep
     * whatever the object held, because nothing is cleared first.
     */
    @Override
    public void read(TProtocol iprot) throws TException {
        iprot.readStructBegin();
        while (true) {
            TField field = iprot.readFieldBegin();
            if (field.type == (byte) 0) {
                iprot.readStructEnd();
                // Runs the checks only after the whole struct has been consumed, including the
                // struct end.
                validate();
                return;
            }
            TList _list;
            switch (field.id) {
                case (short) 1:
                    if (field.type != (byte) 12) {
                        TProtocolUtil.skip(iprot, field.type);
                        break;
                    } else {
                        // Builds a new Device each time, so a repeated id 1 replaces the earlier
                        // value.
                        this.device = new Device();
                        this.device.read(iprot);
                        break;
                    }
                case (short) 2:
                    if (field.type != (byte) 8) {
                        TProtocolUtil.skip(iprot, field.type);
                        break;
                    } else {
                        this.lastKnownAccessLevel = iprot.readI32();
                        // The flag is raised only when an i32 actually arrives, leaving an absent
                        // level reported as unset.
                        setLastKnownAccessLevelIsSet(true);
                        break;
                    }
                case (short) 3:
                    if (field.type != (byte) 15) {
                        TProtocolUtil.skip(iprot, field.type);
                        break;
                    } else {
                        _list = iprot.readListBegin();
                        // Presizes to the declared count and replaces any earlier list rather than
                        // appending to it. The loop must read exactly that many elements, or the
                        // protocol position drifts.
                        this.accessibleServices = new ArrayList(_list.size);
                        for (int i = 0; i < _list.size; i++) {
                            Description _elem = new Description();
                            _elem.read(iprot);
                            this.accessibleServices.add(_elem);
                        }
                        iprot.readListEnd();
                        break;
                    }
                case (short) 4:
                    if (field.type != (byte) 15) {
                        TProtocolUtil.skip(iprot, field.type);
                        break;
                    } else {
                        _list = iprot.readListBegin();
                        this.inaccessibleServices = new ArrayList(_list.size);
                        for (int i2 = 0; i2 < _list.size; i2++) {
                            Description _elem2 = new Description();
                            _elem2.read(iprot);
                            this.inaccessibleServices.add(_elem2);
                        }
                        iprot.readListEnd();
                        break;
                    }
                default:
                    TProtocolUtil.skip(iprot, field.type);
                    break;
            }
            // Closes every field, whether it was read or skipped.
            iprot.readFieldEnd();
        }
    }

    /**
     * Validates before writing anything. Device and both lists are written only when non-null, but
     * the level is always written whatever its flag. An unset level therefore goes out as its
     * stored value (0 after clear), and a reader of this output marks it set.
     */
    @Override
    public void write(TProtocol oprot) throws TException {
        validate();
        oprot.writeStructBegin(new TStruct("DeviceServiceAccessibilityInfo"));
        if (this.device != null) {
            oprot.writeFieldBegin(DEVICE_FIELD_DESC);
            this.device.write(oprot);
            oprot.writeFieldEnd();
        }
        oprot.writeFieldBegin(LAST_KNOWN_ACCESS_LEVEL_FIELD_DESC);
        oprot.writeI32(this.lastKnownAccessLevel);
        oprot.writeFieldEnd();
        if (this.accessibleServices != null) {
            oprot.writeFieldBegin(ACCESSIBLE_SERVICES_FIELD_DESC);
            // Declares struct elements with a count equal to the current size; the loop must write
            // exactly that many.
            oprot.writeListBegin(new TList((byte) 12, this.accessibleServices.size()));
            for (Description _iter4 : this.accessibleServices) {
                _iter4.write(oprot);
            }
            oprot.writeListEnd();
            oprot.writeFieldEnd();
        }
        if (this.inaccessibleServices != null && this.inaccessibleServices != null) {
            oprot.writeFieldBegin(INACCESSIBLE_SERVICES_FIELD_DESC);
            oprot.writeListBegin(new TList((byte) 12, this.inaccessibleServices.size()));
            for (Description _iter5 : this.inaccessibleServices) {
                _iter5.write(oprot);
            }
            oprot.writeListEnd();
            oprot.writeFieldEnd();
        }
        // The stop field is what ends read's loop on the receiving side.
        oprot.writeFieldStop();
        oprot.writeStructEnd();
    }

    /**
     * Always prints device and accessibleServices, showing "null" when absent, and always prints
     * the level whatever its flag. The inaccessibleServices part is left out entirely when that
     * list is null.
     */
    @Override
    public String toString() {
        StringBuffer sb = new StringBuffer("DeviceServiceAccessibilityInfo(");
        sb.append("device:");
        if (this.device == null) {
            sb.append("null");
        } else {
            sb.append(this.device);
        }
        sb.append(", ");
        sb.append("lastKnownAccessLevel:");
        sb.append(this.lastKnownAccessLevel);
        sb.append(", ");
        sb.append("accessibleServices:");
        if (this.accessibleServices == null) {
            sb.append("null");
        } else {
            sb.append(this.accessibleServices);
        }
        if (this.inaccessibleServices != null) {
            sb.append(", ");
            sb.append("inaccessibleServices:");
            if (this.inaccessibleServices == null) {
                sb.append("null");
            } else {
                sb.append(this.inaccessibleServices);
            }
        }
        sb.append(")");
        return sb.toString();
    }

    /**
     * Contains no checks, so every combination of fields passes; read calls it after consuming the
     * struct and write calls it before any output.
     */
    public void validate() throws TException {
    }
}
