/*
 * Holds the details of one connection as a Thrift struct: a destination device, a source device, a
 * source services hash string and an integer version. The three object fields count as unset when
 * null, while the int version keeps its set state in a one-slot boolean array. read and write move
 * the struct through a Thrift TProtocol, matching fields by id and Thrift type code. equals,
 * hashCode and compareTo walk the fields in id order, checking whether each is present before
 * comparing its value.
 */
package com.amazon.whisperlink.service;

import com.amazon.whisperplay.thrift.CompareUtils;
import com.amazon.whisperplay.thrift.HashBuilder;
import org.apache.thrift.TException;
import com.amazon.whisperplay.thrift.SerializableStruct;

import java.io.Serializable;

import org.apache.thrift.protocol.TField;
import org.apache.thrift.protocol.TProtocol;
import org.apache.thrift.protocol.TProtocolUtil;
import org.apache.thrift.protocol.TStruct;

public class ConnectionInfo implements SerializableStruct, Serializable {
    /**
     * Each descriptor pairs a field name with its Thrift type code (12 struct, 11 string, 8 i32)
     * and field id; write emits these descriptors, and read matches incoming fields on the same id
     * and type code.
     */
    private static final TField DESTINATION_FIELD_DESC = new TField("destination", (byte) 12, (short) 1);
    private static final TField SOURCE_FIELD_DESC = new TField("source", (byte) 12, (short) 2);
    private static final TField SOURCE_SERVICES_HASH_FIELD_DESC = new TField("sourceServicesHash", (byte) 11, (short) 3);
    private static final TField CONNECTION_INFO_VERSION_FIELD_DESC = new TField("connectionInfoVersion", (byte) 8, (short) 4);
    /**
     * Index of the version's flag inside __isset_vector.
     */
    private static final int __CONNECTIONINFOVERSION_ISSET_ID = 0;
    /**
     * A primitive int cannot be null, so whether the version was set is tracked in __isset_vector
     * rather than by its value.
     */
    public int connectionInfoVersion;
    public Device destination;
    public Device source;
    public String sourceServicesHash;
    /**
     * One flag per primitive field; here only the version uses it, because the object fields use
     * null to mean unset.
     */
    private boolean[] __isset_vector;

    public ConnectionInfo() {
        // The flag starts false, so a default instance reports the version as unset even though
        // its value is 0.
        this.__isset_vector = new boolean[1];
    }

    public ConnectionInfo(Device destination, Device source, String sourceServicesHash, int connectionInfoVersion) {
        this();
        this.destination = destination;
        this.source = source;
        this.sourceServicesHash = sourceServicesHash;
        this.connectionInfoVersion = connectionInfoVersion;
        // Marks the version as set even when the value passed is 0.
        setConnectionInfoVersionIsSet(true);
    }

    public ConnectionInfo(ConnectionInfo connectionInfo) {
        this.__isset_vector = new boolean[1];
        // Copies the set flags first, so the copy reports the same set state for the version as
        // the original.
        System.arraycopy(connectionInfo.__isset_vector, 0, this.__isset_vector, 0, connectionInfo.__isset_vector.length);
        if (connectionInfo.destination != null) {
            this.destination = new Device(connectionInfo.destination);
        }
        if (connectionInfo.source != null) {
            this.source = new Device(connectionInfo.source);
        }
        if (connectionInfo.sourceServicesHash != null) {
            // Strings are immutable, so the reference is shared rather than rebuilt.
            this.sourceServicesHash = connectionInfo.sourceServicesHash;
        }
        this.connectionInfoVersion = connectionInfo.connectionInfoVersion;
    }

    public ConnectionInfo deepCopy() {
        return new ConnectionInfo(this);
    }

    /**
     * Returns every field to its unset state: the object fields become null, the version flag is
     * cleared and the value drops back to 0.
     */
    public void clear() {
        this.destination = null;
        this.source = null;
        this.sourceServicesHash = null;
        setConnectionInfoVersionIsSet(false);
        this.connectionInfoVersion = 0;
    }

    public Device getDestination() {
        return this.destination;
    }

    public void setDestination(Device value) {
        this.destination = value;
    }

    public void unsetDestination() {
        this.destination = null;
    }

    public boolean isSetDestination() {
        return this.destination != null;
    }

    /**
     * Passing true does nothing, since a null field has no value to mark as set; only false
     * changes state, by clearing the field.
     */
    public void setDestinationIsSet(boolean value) {
        if (!value) {
            this.destination = null;
        }
    }

    public Device getSource() {
        return this.source;
    }

    public void setSource(Device value) {
        this.source = value;
    }

    public void unsetSource() {
        this.source = null;
    }

    public boolean isSetSource() {
        return this.source != null;
    }

    /**
     * As with the destination, only false has an effect.
     */
    public void setSourceIsSet(boolean value) {
        if (!value) {
            this.source = null;
        }
    }

    public String getSourceServicesHash() {
        return this.sourceServicesHash;
    }

    public void setSourceServicesHash(String value) {
        this.sourceServicesHash = value;
    }

    public void unsetSourceServicesHash() {
        this.sourceServicesHash = null;
    }

    public boolean isSetSourceServicesHash() {
        return this.sourceServicesHash != null;
    }

    public void setSourceServicesHashIsSet(boolean value) {
        if (!value) {
            this.sourceServicesHash = null;
        }
    }

    public int getConnectionInfoVersion() {
        return this.connectionInfoVersion;
    }

    public void setConnectionInfoVersion(int value) {
        this.connectionInfoVersion = value;
        setConnectionInfoVersionIsSet(true);
    }

    /**
     * Only the flag drops; the stored int keeps its value, and write still emits that value.
     */
    public void unsetConnectionInfoVersion() {
        this.__isset_vector[0] = false;
    }

    public boolean isSetConnectionInfoVersion() {
        return this.__isset_vector[0];
    }

    public void setConnectionInfoVersionIsSet(boolean value) {
        this.__isset_vector[0] = value;
    }

    /**
     * Any non-ConnectionInfo argument, including null, returns false; matching types go to the
     * typed overload.
     */
    @Override
    public boolean equals(Object that) {
        if (that == null) {
            return false;
        }
        if (that instanceof ConnectionInfo) {
            return equals((ConnectionInfo) that);
        }
        return false;
    }

    /**
     * For each object field, both null counts as equal, exactly one null as unequal, and otherwise
     * the values' own equals decides. The version is compared by value alone, without its set
     * flag, so an unset 0 and a set 0 match.
     */
    public boolean equals(ConnectionInfo that) {
        if (that == null) {
            return false;
        }
        boolean this_present_destination = this.destination != null;
        boolean that_present_destination = that.destination != null;
        if (this_present_destination || that_present_destination) {
            if (!this_present_destination || !that_present_destination) {
                return false;
            }
            if (!this.destination.equals(that.destination)) {
                return false;
            }
        }
        boolean this_present_source = this.source != null;
        boolean that_present_source = that.source != null;
        if (this_present_source || that_present_source) {
            if (!this_present_source || !that_present_source) {
                return false;
            }
            if (!this.source.equals(that.source)) {
                return false;
            }
        }
        boolean this_present_sourceServicesHash = this.sourceServicesHash != null;
        boolean that_present_sourceServicesHash = that.sourceServicesHash != null;
        if (this_present_sourceServicesHash || that_present_sourceServicesHash) {
            if (!this_present_sourceServicesHash || !that_present_sourceServicesHash) {
                return false;
            }
            if (!this.sourceServicesHash.equals(that.sourceServicesHash)) {
                return false;
            }
        }
        if (this.connectionInfoVersion != that.connectionInfoVersion) {
            return false;
        }
        return true;
    }

    /**
     * For each object field a presence boolean is appended, followed by the value only when it is
     * non-null. The version is appended with a constant true presence, which matches equals
     * ignoring its set flag.
     */
    @Override
    public int hashCode() {
        HashBuilder builder = new HashBuilder();
        boolean z = true;
        if (this.destination == null) {
            z = false;
        }
        builder.append(z);
        if (z) {
            builder.append(this.destination);
        }
        z = true;
        if (this.source == null) {
            z = false;
        }
        builder.append(z);
        if (z) {
            builder.append(this.source);
        }
        z = true;
        if (this.sourceServicesHash == null) {
            z = false;
        }
        builder.append(z);
        if (z) {
            builder.append(this.sourceServicesHash);
        }
        builder.append(true);
        builder.append(this.connectionInfoVersion);
        return builder.build();
    }

    /**
     * Compares the fields in id order; for each one, presence is compared first
     * (CompareUtils.compare on the booleans) and then the values, and the first nonzero result is
     * returned. For the version, the set flag is compared before the value, so two instances both
     * holding 0, one set and one unset, compare as nonzero.
     */
    @Override
    public int compareTo(Object other) {
        if (getClass().equals(other.getClass())) {
            int lastComparison;
            ConnectionInfo typedOther = (ConnectionInfo) other;
            lastComparison = CompareUtils.compare(this.destination != null, typedOther.destination != null);
            if (lastComparison != 0) {
                return lastComparison;
            }
            if (this.destination != null) {
                lastComparison = this.destination.compareTo(typedOther.destination);
                if (lastComparison != 0) {
                    return lastComparison;
                }
            }
            lastComparison = CompareUtils.compare(this.source != null, typedOther.source != null);
            if (lastComparison != 0) {
                return lastComparison;
            }
            if (this.source != null) {
                lastComparison = this.source.compareTo(typedOther.source);
                if (lastComparison != 0) {
                    return lastComparison;
                }
            }
            lastComparison = CompareUtils.compare(this.sourceServicesHash != null, typedOther.sourceServicesHash != null);
            if (lastComparison != 0) {
                return lastComparison;
            }
            if (this.sourceServicesHash != null) {
                lastComparison = CompareUtils.compare(this.sourceServicesHash, typedOther.sourceServicesHash);
                if (lastComparison != 0) {
                    return lastComparison;
                }
            }
            lastComparison = CompareUtils.compare(this.__isset_vector[0], typedOther.__isset_vector[0]);
            if (lastComparison != 0) {
                return lastComparison;
            }
            if (this.__isset_vector[0]) {
                lastComparison = CompareUtils.compare(this.connectionInfoVersion, typedOther.connectionInfoVersion);
                if (lastComparison != 0) {
                    return lastComparison;
                }
            }
            return 0;
        }
        // Objects of different classes are ordered by class name; a null argument throws
        // NullPointerException at getClass.
        return getClass().getName().compareTo(other.getClass().getName());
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
            switch (field.id) {
                case (short) 1:
                    if (field.type != (byte) 12) {
                        TProtocolUtil.skip(iprot, field.type);
                        break;
                    }
                    // The new Device is stored in the field first and then filled from the stream.
                    Device device = new Device();
                    this.destination = device;
                    device.read(iprot);
                    break;
                case (short) 2:
                    if (field.type != (byte) 12) {
                        TProtocolUtil.skip(iprot, field.type);
                        break;
                    }
                    Device sourceDevice = new Device();
                    this.source = sourceDevice;
                    sourceDevice.read(iprot);
                    break;
                case (short) 3:
                    if (field.type != (byte) 11) {
                        TProtocolUtil.skip(iprot, field.type);
                        break;
                    } else {
                        this.sourceServicesHash = iprot.readString();
                        break;
                    }
                case (short) 4:
                    if (field.type != (byte) 8) {
                        TProtocolUtil.skip(iprot, field.type);
                        break;
                    } else {
                        this.connectionInfoVersion = iprot.readI32();
                        // The flag is set only when field 4 arrives as an i32; if field 4 is
                        // absent, the flag keeps whatever state it had before read.
                        setConnectionInfoVersionIsSet(true);
                        break;
                    }
                default:
                    TProtocolUtil.skip(iprot, field.type);
                    break;
            }
            // Each handled or skipped field is closed before the next header is read.
            iprot.readFieldEnd();
        }
    }

    @Override
    public void write(TProtocol oprot) throws TException {
        validate();
        oprot.writeStructBegin(new TStruct("ConnectionInfo"));
        if (this.destination != null) {
            oprot.writeFieldBegin(DESTINATION_FIELD_DESC);
            this.destination.write(oprot);
            oprot.writeFieldEnd();
        }
        if (this.source != null) {
            oprot.writeFieldBegin(SOURCE_FIELD_DESC);
            this.source.write(oprot);
            oprot.writeFieldEnd();
        }
        if (this.sourceServicesHash != null) {
            oprot.writeFieldBegin(SOURCE_SERVICES_HASH_FIELD_DESC);
            oprot.writeString(this.sourceServicesHash);
            oprot.writeFieldEnd();
        }
        oprot.writeFieldBegin(CONNECTION_INFO_VERSION_FIELD_DESC);
        oprot.writeI32(this.connectionInfoVersion);
        oprot.writeFieldEnd();
        // The stop marker is what ends the field loop in read on the receiving side.
        oprot.writeFieldStop();
        oprot.writeStructEnd();
    }

    @Override
    public String toString() {
        // The version is printed as its int value whatever its set flag; null object fields print
        // as "null".
        StringBuffer sb = new StringBuffer("ConnectionInfo(");
        sb.append("destination:");
        if (this.destination == null) {
            sb.append("null");
        } else {
            sb.append(this.destination);
        }
        sb.append(", ");
        sb.append("source:");
        if (this.source == null) {
            sb.append("null");
        } else {
            sb.append(this.source);
        }
        sb.append(", ");
        sb.append("sourceServicesHash:");
        if (this.sourceServicesHash == null) {
            sb.append("null");
        } else {
            sb.append(this.sourceServicesHash);
        }
        sb.append(", ");
        sb.append("connectionInfoVersion:");
        sb.append(this.connectionInfoVersion);
        sb.append(")");
        return sb.toString();
    }

    /**
     * The body is empty, so read and write accept any mix of null fields.
     */
    public void validate() throws TException {
    }
}
