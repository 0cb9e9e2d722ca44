/*
 * Holds one device record as a Thrift struct and moves it to and from a TProtocol stream. It has
 * nine fields: several strings, two ints, a nested ExtendedInfo and a map from string keys to
 * Route. An object field counts as present when it is non-null; the two int fields keep their
 * presence in a two-slot boolean vector, because a primitive cannot be null. read decodes fields
 * by id and wire type and write emits them in id order, and both call validate. equals, hashCode,
 * compareTo and toString walk the same field order and treat presence as part of the value.
 */
package com.amazon.whisperlink.service;

import com.amazon.whisperplay.thrift.CompareUtils;
import com.amazon.whisperplay.thrift.HashBuilder;
import org.apache.thrift.TException;
import com.amazon.whisperplay.thrift.SerializableStruct;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

import org.apache.thrift.protocol.TField;
import org.apache.thrift.protocol.TMap;
import org.apache.thrift.protocol.TProtocol;
import org.apache.thrift.protocol.TProtocolUtil;
import org.apache.thrift.protocol.TStruct;

public class Device implements SerializableStruct, Serializable {
    /**
     * Each descriptor pairs a field name with its Thrift wire type code (11 string, 8 i32, 12
     * struct, 13 map) and its field id; write passes these to writeFieldBegin, but read matches
     * ids and type codes as literals in its switch, so a change here needs the same change there.
     */
    private static final TField ACCOUNT_HINT_FIELD_DESC = new TField("accountHint", (byte) 11, (short) 6);
    private static final TField CDS_ID_FIELD_DESC = new TField("cdsId", (byte) 11, (short) 8);
    private static final TField DEVICE_TYPE_FIELD_DESC = new TField("deviceType", (byte) 8, (short) 3);
    /**
     * Index of deviceType's presence flag in __isset_vector; the accessors below use the literal 0
     * rather than this constant.
     */
    private static final int DEVICETYPE_ISSET_ID = 0;
    private static final TField EXT_PROTOCOL_VERSION_FIELD_DESC = new TField("extProtocolVersion", (byte) 8, (short) 9);
    /**
     * Index of extProtocolVersion's presence flag; the accessors use the literal 1.
     */
    private static final int EXTPROTOCOLVERSION_ISSET_ID = 1;
    private static final TField EX_INFO_FIELD_DESC = new TField("exInfo", (byte) 12, (short) 4);
    private static final TField FAMILY_HINT_FIELD_DESC = new TField("familyHint", (byte) 11, (short) 7);
    private static final TField FRIENDLY_NAME_FIELD_DESC = new TField("friendlyName", (byte) 11, (short) 1);
    private static final TField ROUTES_FIELD_DESC = new TField("routes", (byte) 13, (short) 5);
    private static final TField UUID_FIELD_DESC = new TField("uuid", (byte) 11, (short) 2);
    public String accountHint;
    public String cdsId;
    public int deviceType;
    public int extProtocolVersion;
    public ExtendedInfo exInfo;
    public String familyHint;
    public String friendlyName;
    public Map<String, Route> routes;
    public String uuid;
    /**
     * Slot 0 tracks deviceType and slot 1 tracks extProtocolVersion; both constructors size it to
     * exactly two, and every flag accessor indexes it directly.
     */
    private boolean[] __isset_vector;

    /**
     * Starts with every field unset: object fields null, ints 0 with both flags false.
     */
    public Device() {
        this.__isset_vector = new boolean[2];
    }

    /**
     * Marks deviceType present but leaves extProtocolVersion unset, so write omits it until
     * setExtProtocolVersion is called.
     */
    public Device(String friendlyName, String uuid, int deviceType) {
        this();
        this.friendlyName = friendlyName;
        this.uuid = uuid;
        this.deviceType = deviceType;
        setDeviceTypeIsSet(true);
    }

    /**
     * Copies the presence flags first so the two int fields carry over both value and presence;
     * strings are shared as immutable values, exInfo goes through the ExtendedInfo copy
     * constructor, and routes is rebuilt with a fresh Route per entry so later changes to the
     * copy's map or its Routes do not reach the original.
     */
    public Device(Device other) {
        this.__isset_vector = new boolean[2];
        System.arraycopy(other.__isset_vector, 0, this.__isset_vector, 0, other.__isset_vector.length);
        if (other.isSetFriendlyName()) {
            this.friendlyName = other.friendlyName;
        }
        if (other.isSetUuid()) {
            this.uuid = other.uuid;
        }
        // Copied unconditionally; whether it counts as present comes from the flag copied above.
        this.deviceType = other.deviceType;
        if (other.isSetExInfo()) {
            this.exInfo = new ExtendedInfo(other.exInfo);
        }
        if (other.isSetRoutes()) {
            // A new HashMap is built even when other.routes is empty, so an empty map stays
            // present in the copy.
            Map<String, Route> __this__routes = new HashMap();
            for (Map.Entry<String, Route> other_element : other.routes.entrySet()) {
                __this__routes.put((String) other_element.getKey(), new Route((Route) other_element.getValue()));
            }
            this.routes = __this__routes;
        }
        if (other.isSetAccountHint()) {
            this.accountHint = other.accountHint;
        }
        if (other.isSetFamilyHint()) {
            this.familyHint = other.familyHint;
        }
        if (other.isSetCdsId()) {
            this.cdsId = other.cdsId;
        }
        // Copied regardless of its flag, matching deviceType above.
        this.extProtocolVersion = other.extProtocolVersion;
    }

    /**
     * Delegates to the copy constructor, so it copies exactly what that constructor copies.
     */
    public Device deepCopy() {
        return new Device(this);
    }

    /**
     * Returns the object to the same state the no-arg constructor produces, flags included.
     */
    public void clear() {
        this.friendlyName = null;
        this.uuid = null;
        setDeviceTypeIsSet(false);
        this.deviceType = 0;
        this.exInfo = null;
        this.routes = null;
        this.accountHint = null;
        this.familyHint = null;
        this.cdsId = null;
        setExtProtocolVersionIsSet(false);
        this.extProtocolVersion = 0;
    }

    public String getFriendlyName() {
        return this.friendlyName;
    }

    /**
     * Passing null here is the same as unsetFriendlyName, since presence is just non-null.
     */
    public void setFriendlyName(String friendlyName) {
        this.friendlyName = friendlyName;
    }

    public void unsetFriendlyName() {
        this.friendlyName = null;
    }

    public boolean isSetFriendlyName() {
        return this.friendlyName != null;
    }

    /**
     * Passing true does nothing: a string field becomes present only by assigning a value.
     */
    public void setFriendlyNameIsSet(boolean value) {
        if (!value) {
            this.friendlyName = null;
        }
    }

    public String getUuid() {
        return this.uuid;
    }

    public void setUuid(String uuid) {
        this.uuid = uuid;
    }

    public void unsetUuid() {
        this.uuid = null;
    }

    public boolean isSetUuid() {
        return this.uuid != null;
    }

    public void setUuidIsSet(boolean value) {
        if (!value) {
            this.uuid = null;
        }
    }

    public int getDeviceType() {
        return this.deviceType;
    }

    /**
     * Also raises the presence flag; assigning the public field directly skips this, and
     * isSetDeviceType then still reports the old flag.
     */
    public void setDeviceType(int deviceType) {
        this.deviceType = deviceType;
        setDeviceTypeIsSet(true);
    }

    /**
     * Clears only the flag and keeps the stored number; equals and write still use that number.
     */
    public void unsetDeviceType() {
        this.__isset_vector[0] = false;
    }

    public boolean isSetDeviceType() {
        return this.__isset_vector[0];
    }

    /**
     * Flag-only setter; the value is left as it is.
     */
    public void setDeviceTypeIsSet(boolean value) {
        this.__isset_vector[0] = value;
    }

    public ExtendedInfo getExInfo() {
        return this.exInfo;
    }

    public void setExInfo(ExtendedInfo exInfo) {
        this.exInfo = exInfo;
    }

    public void unsetExInfo() {
        this.exInfo = null;
    }

    public boolean isSetExInfo() {
        return this.exInfo != null;
    }

    /**
     * Like the string fields, true has no effect; a null exInfo stays absent.
     */
    public void setExInfoIsSet(boolean value) {
        if (!value) {
            this.exInfo = null;
        }
    }

    /**
     * Reports 0 both for a null map and for an empty one, so it cannot tell unset from empty.
     */
    public int getRoutesSize() {
        return this.routes == null ? 0 : this.routes.size();
    }

    /**
     * Creates the map on first use, which makes routes present; a repeated key replaces the
     * earlier Route.
     */
    public void putToRoutes(String key, Route val) {
        if (this.routes == null) {
            this.routes = new HashMap();
        }
        this.routes.put(key, val);
    }

    public Map<String, Route> getRoutes() {
        return this.routes;
    }

    /**
     * Stores the caller's map itself, so later changes the caller makes to it show up in this
     * Device.
     */
    public void setRoutes(Map<String, Route> routes) {
        this.routes = routes;
    }

    public void unsetRoutes() {
        this.routes = null;
    }

    public boolean isSetRoutes() {
        return this.routes != null;
    }

    public void setRoutesIsSet(boolean value) {
        if (!value) {
            this.routes = null;
        }
    }

    public String getAccountHint() {
        return this.accountHint;
    }

    public void setAccountHint(String accountHint) {
        this.accountHint = accountHint;
    }

    public void unsetAccountHint() {
        this.accountHint = null;
    }

    public boolean isSetAccountHint() {
        return this.accountHint != null;
    }

    public void setAccountHintIsSet(boolean value) {
        if (!value) {
            this.accountHint = null;
        }
    }

    public String getFamilyHint() {
        return this.familyHint;
    }

    public void setFamilyHint(String familyHint) {
        this.familyHint = familyHint;
    }

    public void unsetFamilyHint() {
        this.familyHint = null;
    }

    public boolean isSetFamilyHint() {
        return this.familyHint != null;
    }

    public void setFamilyHintIsSet(boolean value) {
        if (!value) {
            this.familyHint = null;
        }
    }

    public String getCdsId() {
        return this.cdsId;
    }

    public void setCdsId(String cdsId) {
        this.cdsId = cdsId;
    }

    public void unsetCdsId() {
        this.cdsId = null;
    }

    public boolean isSetCdsId() {
        return this.cdsId != null;
    }

    public void setCdsIdIsSet(boolean value) {
        if (!value) {
            this.cdsId = null;
        }
    }

    public int getExtProtocolVersion() {
        return this.extProtocolVersion;
    }

    /**
     * Raises the flag, so write, equals and hashCode start including this field.
     */
    public void setExtProtocolVersion(int extProtocolVersion) {
        this.extProtocolVersion = extProtocolVersion;
        setExtProtocolVersionIsSet(true);
    }

    /**
     * Only the flag is cleared; the old number stays in the field but is ignored by equals,
     * hashCode, compareTo, write and toString while the flag is false.
     */
    public void unsetExtProtocolVersion() {
        this.__isset_vector[1] = false;
    }

    public boolean isSetExtProtocolVersion() {
        return this.__isset_vector[1];
    }

    public void setExtProtocolVersionIsSet(boolean value) {
        this.__isset_vector[1] = value;
    }

    @Override
    public boolean equals(Object that) {
        if (that == null) {
            return false;
        }
        if (that instanceof Device) {
            return equals((Device) that);
        }
        return false;
    }

    /**
     * For each field in id order, if either side has it then both must have it and the values must
     * match. For example, a familyHint of "x" on one side and null on the other returns false.
     * Routes are compared with Map.equals, so the result depends on Route.equals.
     */
    public boolean equals(Device that) {
        if (that == null) {
            return false;
        }
        boolean this_present_friendlyName = isSetFriendlyName();
        boolean that_present_friendlyName = that.isSetFriendlyName();
        if ((this_present_friendlyName || that_present_friendlyName) && !(this_present_friendlyName && that_present_friendlyName && this.friendlyName.equals(that.friendlyName))) {
            return false;
        }
        boolean this_present_uuid = isSetUuid();
        boolean that_present_uuid = that.isSetUuid();
        if ((this_present_uuid || that_present_uuid) && (!this_present_uuid || !that_present_uuid || !this.uuid.equals(that.uuid))) {
            return false;
        }
        // deviceType is compared by value whatever its flag, unlike extProtocolVersion below,
        // which is compared only when one side has it.
        if (this.deviceType != that.deviceType) {
            return false;
        }
        boolean this_present_exInfo = isSetExInfo();
        boolean that_present_exInfo = that.isSetExInfo();
        if ((this_present_exInfo || that_present_exInfo) && (!this_present_exInfo || !that_present_exInfo || !this.exInfo.equals(that.exInfo))) {
            return false;
        }
        boolean this_present_routes = isSetRoutes();
        boolean that_present_routes = that.isSetRoutes();
        if ((this_present_routes || that_present_routes) && (!this_present_routes || !that_present_routes || !this.routes.equals(that.routes))) {
            return false;
        }
        boolean this_present_accountHint = isSetAccountHint();
        boolean that_present_accountHint = that.isSetAccountHint();
        if ((this_present_accountHint || that_present_accountHint) && (!this_present_accountHint || !that_present_accountHint || !this.accountHint.equals(that.accountHint))) {
            return false;
        }
        boolean this_present_familyHint = isSetFamilyHint();
        boolean that_present_familyHint = that.isSetFamilyHint();
        if ((this_present_familyHint || that_present_familyHint) && (!this_present_familyHint || !that_present_familyHint || !this.familyHint.equals(that.familyHint))) {
            return false;
        }
        boolean this_present_cdsId = isSetCdsId();
        boolean that_present_cdsId = that.isSetCdsId();
        if ((this_present_cdsId || that_present_cdsId) && (!this_present_cdsId || !that_present_cdsId || !this.cdsId.equals(that.cdsId))) {
            return false;
        }
        boolean this_present_extProtocolVersion = isSetExtProtocolVersion();
        boolean that_present_extProtocolVersion = that.isSetExtProtocolVersion();
        if ((this_present_extProtocolVersion || that_present_extProtocolVersion) && (!this_present_extProtocolVersion || !that_present_extProtocolVersion || this.extProtocolVersion != that.extProtocolVersion)) {
            return false;
        }
        return true;
    }

    @Override
    public int hashCode() {
        HashBuilder builder = new HashBuilder();
        boolean present_friendlyName = isSetFriendlyName();
        builder.append(present_friendlyName);
        if (present_friendlyName) {
            builder.append(this.friendlyName);
        }
        boolean present_uuid = isSetUuid();
        builder.append(present_uuid);
        if (present_uuid) {
            builder.append(this.uuid);
        }
        // deviceType is always counted as present
        builder.append(true);
        builder.append(this.deviceType);
        boolean present_exInfo = isSetExInfo();
        builder.append(present_exInfo);
        if (present_exInfo) {
            builder.append(this.exInfo);
        }
        boolean present_routes = isSetRoutes();
        builder.append(present_routes);
        if (present_routes) {
            builder.append(this.routes);
        }
        boolean present_accountHint = isSetAccountHint();
        builder.append(present_accountHint);
        if (present_accountHint) {
            builder.append(this.accountHint);
        }
        boolean present_familyHint = isSetFamilyHint();
        builder.append(present_familyHint);
        if (present_familyHint) {
            builder.append(this.familyHint);
        }
        boolean present_cdsId = isSetCdsId();
        builder.append(present_cdsId);
        if (present_cdsId) {
            builder.append(this.cdsId);
        }
        boolean present_extProtocolVersion = isSetExtProtocolVersion();
        builder.append(present_extProtocolVersion);
        if (present_extProtocolVersion) {
            builder.append(this.extProtocolVersion);
        }
        return builder.build();
    }

    @Override
    public int compareTo(Object otherObject) {
        if (getClass().equals(otherObject.getClass())) {
            int lastComparison;
            Device other = (Device) otherObject;
            lastComparison = CompareUtils.compare(isSetFriendlyName(), other.isSetFriendlyName());
            if (lastComparison != 0) {
                return lastComparison;
            }
            if (isSetFriendlyName()) {
                lastComparison = CompareUtils.compare(this.friendlyName, other.friendlyName);
                if (lastComparison != 0) {
                    return lastComparison;
                }
            }
            lastComparison = CompareUtils.compare(isSetUuid(), other.isSetUuid());
            if (lastComparison != 0) {
                return lastComparison;
            }
            if (isSetUuid()) {
                lastComparison = CompareUtils.compare(this.uuid, other.uuid);
                if (lastComparison != 0) {
                    return lastComparison;
                }
            }
            // Here deviceType is gated by its flag, so two Devices with the flag unset skip the
            // number entirely.
            lastComparison = CompareUtils.compare(isSetDeviceType(), other.isSetDeviceType());
            if (lastComparison != 0) {
                return lastComparison;
            }
            if (isSetDeviceType()) {
                lastComparison = CompareUtils.compare(this.deviceType, other.deviceType);
                if (lastComparison != 0) {
                    return lastComparison;
                }
            }
            lastComparison = CompareUtils.compare(isSetExInfo(), other.isSetExInfo());
            if (lastComparison != 0) {
                return lastComparison;
            }
            if (isSetExInfo()) {
                // Reached only when both sides have exInfo, since presence already matched, so
                // other.exInfo is non-null.
                lastComparison = this.exInfo.compareTo(other.exInfo);
                if (lastComparison != 0) {
                    return lastComparison;
                }
            }
            lastComparison = CompareUtils.compare(isSetRoutes(), other.isSetRoutes());
            if (lastComparison != 0) {
                return lastComparison;
            }
            if (isSetRoutes()) {
                lastComparison = CompareUtils.compare(this.routes, other.routes);
                if (lastComparison != 0) {
                    return lastComparison;
                }
            }
            lastComparison = CompareUtils.compare(isSetAccountHint(), other.isSetAccountHint());
            if (lastComparison != 0) {
                return lastComparison;
            }
            if (isSetAccountHint()) {
                lastComparison = CompareUtils.compare(this.accountHint, other.accountHint);
                if (lastComparison != 0) {
                    return lastComparison;
                }
            }
            lastComparison = CompareUtils.compare(isSetFamilyHint(), other.isSetFamilyHint());
            if (lastComparison != 0) {
                return lastComparison;
            }
            if (isSetFamilyHint()) {
                lastComparison = CompareUtils.compare(this.familyHint, other.familyHint);
                if (lastComparison != 0) {
                    return lastComparison;
                }
            }
            lastComparison = CompareUtils.compare(isSetCdsId(), other.isSetCdsId());
            if (lastComparison != 0) {
                return lastComparison;
            }
            if (isSetCdsId()) {
                lastComparison = CompareUtils.compare(this.cdsId, other.cdsId);
                if (lastComparison != 0) {
                    return lastComparison;
                }
            }
            lastComparison = CompareUtils.compare(isSetExtProtocolVersion(), other.isSetExtProtocolVersion());
            if (lastComparison != 0) {
                return lastComparison;
            }
            // When neither side has the field, the comparison ends equal without looking at the
            // stored numbers.
            if (!isSetExtProtocolVersion()) {
                return 0;
            }
            lastComparison = CompareUtils.compare(this.extProtocolVersion, other.extProtocolVersion);
            if (lastComparison != 0) {
                return lastComparison;
            }
            return 0;
        }
        // Objects of different classes are ordered by class name, so the result is consistent but
        // unrelated to field contents.
        return getClass().getName().compareTo(otherObject.getClass().getName());
    }

    @Override
    public void read(TProtocol iprot) throws TException {
        iprot.readStructBegin();
        while (true) {
            TField field = iprot.readFieldBegin();
            if (field.type == (byte) 0) {
                iprot.readStructEnd();
                validate();
                return;
            }
            TMap routesMap;
            switch (field.id) {
                case (short) 1:
                    if (field.type != (byte) 11) {
                        TProtocolUtil.skip(iprot, field.type);
                        break;
                    }
                    this.friendlyName = iprot.readString();
                    break;
                case (short) 2:
                    if (field.type != (byte) 11) {
                        TProtocolUtil.skip(iprot, field.type);
                        break;
                    }
                    this.uuid = iprot.readString();
                    break;
                case (short) 3:
                    if (field.type != (byte) 8) {
                        TProtocolUtil.skip(iprot, field.type);
                        break;
                    }
                    // Int fields must raise their flag after reading; string and struct fields
                    // become present just by being assigned.
                    this.deviceType = iprot.readI32();
                    setDeviceTypeIsSet(true);
                    break;
                case (short) 4:
                    if (field.type != (byte) 12) {
                        TProtocolUtil.skip(iprot, field.type);
                        break;
                    }
                    // A fresh ExtendedInfo replaces any earlier one, so nothing from a previous
                    // value merges in.
                    this.exInfo = new ExtendedInfo();
                    this.exInfo.read(iprot);
                    break;
                case (short) 5:
                    if (field.type != (byte) 13) {
                        TProtocolUtil.skip(iprot, field.type);
                        break;
                    }
                    // The header gives the entry count; each entry is a string key followed by a
                    // Route struct read in place.
                    routesMap = iprot.readMapBegin();
                    // A new map replaces any earlier routes, sized at twice the entry count; for 3
                    // entries the initial capacity is 6.
                    this.routes = new HashMap(routesMap.size * 2);
                    for (int i = 0; i < routesMap.size; i++) {
                        String key = iprot.readString();
                        Route route = new Route();
                        route.read(iprot);
                        // A key repeated within the stream keeps the Route read last.
                        this.routes.put(key, route);
                    }
                    iprot.readMapEnd();
                    break;
                case (short) 6:
                    if (field.type != (byte) 11) {
                        TProtocolUtil.skip(iprot, field.type);
                        break;
                    }
                    this.accountHint = iprot.readString();
                    break;
                case (short) 7:
                    if (field.type != (byte) 11) {
                        TProtocolUtil.skip(iprot, field.type);
                        break;
                    }
                    this.familyHint = iprot.readString();
                    break;
                case (short) 8:
                    if (field.type != (byte) 11) {
                        TProtocolUtil.skip(iprot, field.type);
                        break;
                    }
                    this.cdsId = iprot.readString();
                    break;
                case (short) 9:
                    if (field.type != (byte) 8) {
                        TProtocolUtil.skip(iprot, field.type);
                        break;
                    }
                    this.extProtocolVersion = iprot.readI32();
                    setExtProtocolVersionIsSet(true);
                    break;
                default:
                    TProtocolUtil.skip(iprot, field.type);
                    break;
            }
            // Runs after every field, including skipped ones, to close the field before reading
            // the next header.
            iprot.readFieldEnd();
        }
    }

    @Override
    public void write(TProtocol oprot) throws TException {
        validate();
        oprot.writeStructBegin(new TStruct("Device"));
        if (this.friendlyName != null) {
            oprot.writeFieldBegin(FRIENDLY_NAME_FIELD_DESC);
            oprot.writeString(this.friendlyName);
            oprot.writeFieldEnd();
        }
        if (this.uuid != null) {
            oprot.writeFieldBegin(UUID_FIELD_DESC);
            oprot.writeString(this.uuid);
            oprot.writeFieldEnd();
        }
        oprot.writeFieldBegin(DEVICE_TYPE_FIELD_DESC);
        oprot.writeI32(this.deviceType);
        oprot.writeFieldEnd();
        if (this.exInfo != null && isSetExInfo()) {
            oprot.writeFieldBegin(EX_INFO_FIELD_DESC);
            this.exInfo.write(oprot);
            oprot.writeFieldEnd();
        }
        if (this.routes != null && isSetRoutes()) {
            oprot.writeFieldBegin(ROUTES_FIELD_DESC);
            // The map header declares string keys (11), struct values (12) and the current entry
            // count, which must match the number of key and value pairs written after it.
            oprot.writeMapBegin(new TMap((byte) 11, (byte) 12, this.routes.size()));
            for (Map.Entry<String, Route> entry : this.routes.entrySet()) {
                // Each key is written immediately before its Route, the same pairing read expects.
                oprot.writeString((String) entry.getKey());
                ((Route) entry.getValue()).write(oprot);
            }
            oprot.writeMapEnd();
            oprot.writeFieldEnd();
        }
        if (this.accountHint != null && isSetAccountHint()) {
            oprot.writeFieldBegin(ACCOUNT_HINT_FIELD_DESC);
            oprot.writeString(this.accountHint);
            oprot.writeFieldEnd();
        }
        if (this.familyHint != null && isSetFamilyHint()) {
            oprot.writeFieldBegin(FAMILY_HINT_FIELD_DESC);
            oprot.writeString(this.familyHint);
            oprot.writeFieldEnd();
        }
        if (this.cdsId != null && isSetCdsId()) {
            oprot.writeFieldBegin(CDS_ID_FIELD_DESC);
            oprot.writeString(this.cdsId);
            oprot.writeFieldEnd();
        }
        // Gated only by the flag; the stored number alone never causes this field to be written.
        if (isSetExtProtocolVersion()) {
            oprot.writeFieldBegin(EXT_PROTOCOL_VERSION_FIELD_DESC);
            oprot.writeI32(this.extProtocolVersion);
            oprot.writeFieldEnd();
        }
        oprot.writeFieldStop();
        oprot.writeStructEnd();
    }

    @Override
    public String toString() {
        StringBuffer sb = new StringBuffer("Device(");
        sb.append("friendlyName:");
        if (this.friendlyName == null) {
            sb.append("null");
        } else {
            sb.append(this.friendlyName);
        }
        sb.append(", ");
        sb.append("uuid:");
        if (this.uuid == null) {
            sb.append("null");
        } else {
            sb.append(this.uuid);
        }
        sb.append(", ");
        sb.append("deviceType:");
        // Printed even when its flag is unset, matching write.
        sb.append(this.deviceType);
        if (isSetExInfo()) {
            sb.append(", ");
            sb.append("exInfo:");
            if (this.exInfo == null) {
                sb.append("null");
            } else {
                sb.append(this.exInfo);
            }
        }
        if (isSetRoutes()) {
            sb.append(", ");
            sb.append("routes:");
            if (this.routes == null) {
                sb.append("null");
            } else {
                sb.append(this.routes);
            }
        }
        if (isSetAccountHint()) {
            sb.append(", ");
            sb.append("accountHint:");
            if (this.accountHint == null) {
                sb.append("null");
            } else {
                sb.append(this.accountHint);
            }
        }
        if (isSetFamilyHint()) {
            sb.append(", ");
            sb.append("familyHint:");
            if (this.familyHint == null) {
                sb.append("null");
            } else {
                sb.append(this.familyHint);
            }
        }
        if (isSetCdsId()) {
            sb.append(", ");
            sb.append("cdsId:");
            if (this.cdsId == null) {
                sb.append("null");
            } else {
                sb.append(this.cdsId);
            }
        }
        // Unlike deviceType, this number appears only when its flag is set.
        if (isSetExtProtocolVersion()) {
            sb.append(", ");
            sb.append("extProtocolVersion:");
            sb.append(this.extProtocolVersion);
        }
        sb.append(")");
        return sb.toString();
    }

    /**
     * The body is empty, so neither read nor write rejects a Device for missing fields; both still
     * call it.
     */
    public void validate() throws TException {
    }
}
