/*
 * Holds an authentication secret string, an integer level and a local-creation flag, and moves
 * them to and from a Thrift protocol stream as a three-field struct. The secret counts as set when
 * it is non-null. The two primitive fields track presence in a two-slot flag array, which the
 * setters, the unset methods, the all-args constructor and read keep up to date. write sends the
 * fields in id order 1 to 3, and read accepts them in any order, skipping unknown ids. equals and
 * hashCode use only the secret's presence, while compareTo also orders by both primitive presence
 * flags.
 */
package com.amazon.whisperlink.platform.authentication;

import com.amazon.whisperplay.thrift.CompareUtils;
import com.amazon.whisperplay.thrift.HashBuilder;
import org.apache.thrift.TException;
import com.amazon.whisperplay.thrift.SerializableStruct;

import java.io.Serializable;

import org.apache.thrift.protocol.TField;
import org.apache.thrift.protocol.TProtocol;
import org.apache.thrift.protocol.TProtocolUtil;
import org.apache.thrift.protocol.TStruct;

/**
 * Serializable record holding an authentication secret, its highest level
 * and whether it was created locally.
 */
public class DeviceAuthenticationRecord implements SerializableStruct,
        Serializable {
    /**
     * Each descriptor gives a field's name, wire type code and id; read checks incoming fields
     * against the same ids and type codes.
     */
    private static final TField SECRET_FIELD_DESC = new TField("secret",
            (byte) 11, (short) 1);
    private static final TField HIGHEST_LEVEL_FIELD_DESC = new TField(
            "highestLevel", (byte) 8, (short) 2);
    private static final TField CREATED_LOCALLY_FIELD_DESC = new TField(
            "createdLocally", (byte) 2, (short) 3);
    /**
     * Slots in __isset_vector: primitives cannot be null, so their presence is recorded here
     * instead.
     */
    private static final int __HIGHESTLEVEL_ISSET_ID = 0;
    private static final int __CREATEDLOCALLY_ISSET_ID = 1;
    public String secret;
    public int highestLevel;
    public boolean createdLocally;
    private boolean[] __isset_vector;

    /**
     * A new record has no field marked set: secret is null and both flags are false, while the
     * primitives hold 0 and false.
     */
    public DeviceAuthenticationRecord() {
        __isset_vector = new boolean[2];
    }

    /**
     * Both primitive fields are marked set; the secret counts as set only if the argument is
     * non-null.
     */
    public DeviceAuthenticationRecord(String secret, int highestLevel,
            boolean createdLocally) {
        this();
        this.secret = secret;
        this.highestLevel = highestLevel;
        this.__isset_vector[__HIGHESTLEVEL_ISSET_ID] = true;
        this.createdLocally = createdLocally;
        this.__isset_vector[__CREATEDLOCALLY_ISSET_ID] = true;
    }

    /**
     * Performs a deep copy on <i>other</i>.
     */
    public DeviceAuthenticationRecord(DeviceAuthenticationRecord other) {
        // Presence flags are copied along with the values so the copy reports the same set state
        // as other.
        __isset_vector = new boolean[2];
        System.arraycopy(other.__isset_vector, 0, __isset_vector, 0,
                other.__isset_vector.length);
        if (other.secret != null) {
            this.secret = other.secret;
        }
        this.highestLevel = other.highestLevel;
        this.createdLocally = other.createdLocally;
    }

    public DeviceAuthenticationRecord deepCopy() {
        return new DeviceAuthenticationRecord(this);
    }

    /**
     * Returns the record to the state produced by the no-arg constructor.
     */
    public void clear() {
        this.secret = null;
        setHighestLevelIsSet(false);
        this.highestLevel = 0;
        setCreatedLocallyIsSet(false);
        this.createdLocally = false;
    }

    public String getSecret() {
        return this.secret;
    }

    public void setSecret(String secret) {
        this.secret = secret;
    }

    public void unsetSecret() {
        this.secret = null;
    }

    /**
     * Returns true if field secret is set (has been assigned a value) and
     * false otherwise
     */
    public boolean isSetSecret() {
        return this.secret != null;
    }

    /**
     * Passing true has no effect; the secret becomes set only by assigning a non-null value.
     */
    public void setSecretIsSet(boolean value) {
        if (!value) {
            this.secret = null;
        }
    }

    public int getHighestLevel() {
        return this.highestLevel;
    }

    public void setHighestLevel(int highestLevel) {
        this.highestLevel = highestLevel;
        this.__isset_vector[__HIGHESTLEVEL_ISSET_ID] = true;
    }

    /**
     * Only clears the flag; the old value stays in highestLevel, and write still sends it.
     */
    public void unsetHighestLevel() {
        this.__isset_vector[__HIGHESTLEVEL_ISSET_ID] = false;
    }

    /**
     * Returns true if field highestLevel is set (has been assigned a value) and
     * false otherwise
     */
    public boolean isSetHighestLevel() {
        return this.__isset_vector[__HIGHESTLEVEL_ISSET_ID];
    }

    public void setHighestLevelIsSet(boolean value) {
        this.__isset_vector[__HIGHESTLEVEL_ISSET_ID] = value;
    }

    public boolean isCreatedLocally() {
        return this.createdLocally;
    }

    public void setCreatedLocally(boolean createdLocally) {
        this.createdLocally = createdLocally;
        this.__isset_vector[__CREATEDLOCALLY_ISSET_ID] = true;
    }

    public void unsetCreatedLocally() {
        this.__isset_vector[__CREATEDLOCALLY_ISSET_ID] = false;
    }

    /**
     * Returns true if field createdLocally is set (has been assigned a value)
     * and false otherwise
     */
    public boolean isSetCreatedLocally() {
        return this.__isset_vector[__CREATEDLOCALLY_ISSET_ID];
    }

    public void setCreatedLocallyIsSet(boolean value) {
        this.__isset_vector[__CREATEDLOCALLY_ISSET_ID] = value;
    }

    public boolean equals(Object that) {
        if (that == null)
            return false;
        if (that instanceof DeviceAuthenticationRecord)
            return this.equals((DeviceAuthenticationRecord) that);
        return false;
    }

    public boolean equals(DeviceAuthenticationRecord that) {
        if (that == null)
            return false;

        // Two null secrets match; one null and one non-null do not.
        boolean this_present_secret = true && this.isSetSecret();
        boolean that_present_secret = true && that.isSetSecret();
        if (this_present_secret || that_present_secret) {
            if (!(this_present_secret && that_present_secret))
                return false;
            if (!this.secret.equals(that.secret))
                return false;
        }

        // Presence is fixed at true for both primitive fields, so records with equal values
        // compare equal even when one has them unset; only the secret uses its real presence.
        boolean this_present_highestLevel = true;
        boolean that_present_highestLevel = true;
        if (this_present_highestLevel || that_present_highestLevel) {
            if (!(this_present_highestLevel && that_present_highestLevel))
                return false;
            if (this.highestLevel != that.highestLevel)
                return false;
        }

        boolean this_present_createdLocally = true;
        boolean that_present_createdLocally = true;
        if (this_present_createdLocally || that_present_createdLocally) {
            if (!(this_present_createdLocally && that_present_createdLocally))
                return false;
            if (this.createdLocally != that.createdLocally)
                return false;
        }

        return true;
    }

    public int hashCode() {
        HashBuilder builder = new HashBuilder();

        // Mirrors equals: a presence flag is appended before each value, and the primitive fields
        // always count as present, so records equal under equals hash alike.
        boolean present_secret = true && (isSetSecret());
        builder.append(present_secret);
        if (present_secret)
            builder.append(secret);
        boolean present_highestLevel = true;
        builder.append(present_highestLevel);
        if (present_highestLevel)
            builder.append(this.highestLevel);
        boolean present_createdLocally = true;
        builder.append(present_createdLocally);
        if (present_createdLocally)
            builder.append(createdLocally);
        return builder.build();
    }

    /**
     * Orders by class name when the classes differ, then field by field in id order. For each
     * field the presence flags are compared first, and the values only when both are set. Example:
     * two records with the same secret and highestLevel 1 versus 3 are decided at the highestLevel
     * step. otherObject must be non-null, since getClass is called on it.
     */
    @SuppressWarnings("unchecked")
    public int compareTo(Object otherObject) {
        if (!getClass().equals(otherObject.getClass())) {
            return getClass().getName().compareTo(
                    otherObject.getClass().getName());
        }

        int lastComparison = 0;
        DeviceAuthenticationRecord typedOther = (DeviceAuthenticationRecord) otherObject;

        lastComparison = CompareUtils.compare(isSetSecret(),
                typedOther.isSetSecret());
        if (lastComparison != 0) {
            return lastComparison;
        }

        if (isSetSecret()) {
            lastComparison = CompareUtils.compare(this.secret,
                    typedOther.secret);
            if (lastComparison != 0) {
                return lastComparison;
            }
        }

        lastComparison = CompareUtils.compare(isSetHighestLevel(),
                typedOther.isSetHighestLevel());
        if (lastComparison != 0) {
            return lastComparison;
        }
        if (isSetHighestLevel()) {
            lastComparison = CompareUtils.compare(this.highestLevel,
                    typedOther.highestLevel);
            if (lastComparison != 0) {
                return lastComparison;
            }
        }

        lastComparison = CompareUtils.compare(isSetCreatedLocally(),
                typedOther.isSetCreatedLocally());
        if (lastComparison != 0) {
            return lastComparison;
        }
        if (isSetCreatedLocally()) {
            lastComparison = CompareUtils.compare(this.createdLocally,
                    typedOther.createdLocally);
            if (lastComparison != 0) {
                return lastComparison;
            }
        }
        return 0;
    }

    /**
     * Fields are read until the stop marker and assigned into the existing object without clearing
     * it first, so fields absent from the stream keep their current values and flags. A field with
     * a known id but a different wire type is skipped rather than failing the read.
     */
    public void read(TProtocol iprot) throws TException {
        TField __field;
        iprot.readStructBegin();
        while (true) {
            __field = iprot.readFieldBegin();
            // type 0 marks the end of the struct
            if (__field.type == 0) {
                break;
            }
            switch (__field.id) {
            case 1: // SECRET
                if (__field.type == 11) {
                    this.secret = iprot.readString();
                } else {
                    TProtocolUtil.skip(iprot, __field.type);
                }
                break;
            case 2: // HIGHEST_LEVEL
                if (__field.type == 8) {
                    this.highestLevel = iprot.readI32();
                    this.__isset_vector[__HIGHESTLEVEL_ISSET_ID] = true;
                } else {
                    TProtocolUtil.skip(iprot, __field.type);
                }
                break;
            case 3: // CREATED_LOCALLY
                if (__field.type == 2) {
                    this.createdLocally = iprot.readBool();
                    this.__isset_vector[__CREATEDLOCALLY_ISSET_ID] = true;
                } else {
                    TProtocolUtil.skip(iprot, __field.type);
                }
                break;
            // Unknown ids are skipped, leaving the record unchanged.
            default:
                TProtocolUtil.skip(iprot, __field.type);
                break;
            }
            iprot.readFieldEnd();
        }
        iprot.readStructEnd();

        validate();
    }

    /**
     * secret is written only when non-null. The two primitive fields are always written, even with
     * their flags unset, so reading the result back marks them set.
     */
    public void write(TProtocol oprot) throws TException {
        validate();

        oprot.writeStructBegin(new TStruct("DeviceAuthenticationRecord"));
        if (this.secret != null) {
            oprot.writeFieldBegin(SECRET_FIELD_DESC);
            oprot.writeString(this.secret);
            oprot.writeFieldEnd();
        }
        oprot.writeFieldBegin(HIGHEST_LEVEL_FIELD_DESC);
        oprot.writeI32(this.highestLevel);
        oprot.writeFieldEnd();
        oprot.writeFieldBegin(CREATED_LOCALLY_FIELD_DESC);
        oprot.writeBool(this.createdLocally);
        oprot.writeFieldEnd();
        oprot.writeFieldStop();
        oprot.writeStructEnd();
    }

    /**
     * The secret appears in the output as plain text.
     */
    public String toString() {
        StringBuffer sb = new StringBuffer("DeviceAuthenticationRecord(");
        sb.append("secret:");
        if (this.secret == null) {
            sb.append("null");
        } else {
            sb.append(this.secret);
        }
        sb.append(", ");
        sb.append("highestLevel:");
        sb.append(this.highestLevel);
        sb.append(", ");
        sb.append("createdLocally:");
        sb.append(this.createdLocally);
        sb.append(")");
        return sb.toString();
    }

    /**
     * Performs no checks, so read and write accept any combination of fields.
     */
    public void validate() throws TException {
    }

}
