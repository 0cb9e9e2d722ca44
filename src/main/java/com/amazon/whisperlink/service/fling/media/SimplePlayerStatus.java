/*
 * Holds a status record made of a state, a condition, a mute flag and a volume, and moves it to
 * and from a Thrift protocol stream. state and condition count as present when non-null. mute and
 * volume are primitives, so their presence is kept in a two-slot flag array that the setters,
 * unset calls and read update. write, equals, compareTo and toString all check that presence: a
 * field that is absent is not written, compared or printed, except that toString prints a missing
 * state or condition as null. read fills fields from a field-tagged stream and leaves any field
 * the stream does not carry at its prior value.
 */
package com.amazon.whisperlink.service.fling.media;

import com.amazon.whisperplay.thrift.CompareUtils;
import org.apache.thrift.TException;
import com.amazon.whisperplay.thrift.SerializableStruct;

import java.io.Serializable;

import org.apache.thrift.protocol.TField;
import org.apache.thrift.protocol.TProtocol;
import org.apache.thrift.protocol.TProtocolUtil;
import org.apache.thrift.protocol.TStruct;

public class SimplePlayerStatus implements SerializableStruct, Serializable {
    /**
     * Thrift type codes here are 8 for I32 (both enums travel as ints), 2 for BOOL and 4 for
     * DOUBLE. The ids 1 to 4 must match the cases that read switches on.
     */
    private static final TField STATE_FIELD_DESC = new TField("state", (byte) 8, (short) 1);
    private static final TField CONDITION_FIELD_DESC = new TField("condition", (byte) 8, (short) 2);
    private static final TField MUTE_FIELD_DESC = new TField("mute", (byte) 2, (short) 3);
    private static final TField VOLUME_FIELD_DESC = new TField("volume", (byte) 4, (short) 4);
    /**
     * Index constants for the flag array, but the methods below use the literals 0 and 1 directly,
     * so any change to the slots must be made in both places.
     */
    private static final int __MUTE_ISSET_ID = 0;
    private static final int __VOLUME_ISSET_ID = 1;
    public boolean mute;
    public SimplePlayerState state;
    public double volume;
    /**
     * Presence flags for mute (slot 0) and volume (slot 1). Assigning the public fields directly
     * does not set a flag, so write, equals, compareTo and toString then ignore the assigned
     * value.
     */
    private boolean[] __isset_vector;
    public SimplePlayerCondition condition;

    public SimplePlayerStatus() {
        this.__isset_vector = new boolean[2];
    }

    public SimplePlayerStatus(SimplePlayerState state, SimplePlayerCondition condition) {
        this();
        this.state = state;
        this.condition = condition;
    }

    /**
     * Copies the flag array and shares the enum references. When the other side's field is null,
     * the assignment is skipped and this side's field stays null.
     */
    public SimplePlayerStatus(SimplePlayerStatus other) {
        this.__isset_vector = new boolean[2];
        System.arraycopy(other.__isset_vector, 0, this.__isset_vector, 0, other.__isset_vector.length);
        if (other.state != null) {
            this.state = other.state;
        }
        if (other.condition != null) {
            this.condition = other.condition;
        }
        this.mute = other.mute;
        this.volume = other.volume;
    }

    public SimplePlayerStatus deepCopy() {
        return new SimplePlayerStatus(this);
    }

    /**
     * Resets both the presence flags and the stored values. After clear, write emits only the STOP
     * marker and no fields.
     */
    public void clear() {
        this.state = null;
        this.condition = null;
        setMuteIsSet(false);
        this.mute = false;
        setVolumeIsSet(false);
        this.volume = 0.0d;
    }

    public SimplePlayerState getState() {
        return this.state;
    }

    public void setState(SimplePlayerState state) {
        this.state = state;
    }

    public void unsetState() {
        this.state = null;
    }

    public boolean isSetState() {
        return this.state != null;
    }

    /**
     * Presence of state is simply being non-null, so passing true does nothing and only false has
     * an effect.
     */
    public void setStateIsSet(boolean value) {
        if (!value) {
            this.state = null;
        }
    }

    public SimplePlayerCondition getCondition() {
        return this.condition;
    }

    public void setCondition(SimplePlayerCondition condition) {
        this.condition = condition;
    }

    public void unsetCondition() {
        this.condition = null;
    }

    public boolean isSetCondition() {
        return this.condition != null;
    }

    public void setConditionIsSet(boolean value) {
        if (!value) {
            this.condition = null;
        }
    }

    public boolean isMute() {
        return this.mute;
    }

    public void setMute(boolean mute) {
        this.mute = mute;
        this.__isset_vector[0] = true;
    }

    /**
     * Clears only the flag, so isMute still returns the old value even though write and equals now
     * ignore it.
     */
    public void unsetMute() {
        this.__isset_vector[0] = false;
    }

    public boolean isSetMute() {
        return this.__isset_vector[0];
    }

    public void setMuteIsSet(boolean value) {
        this.__isset_vector[0] = value;
    }

    public double getVolume() {
        return this.volume;
    }

    public void setVolume(double volume) {
        this.volume = volume;
        this.__isset_vector[1] = true;
    }

    public void unsetVolume() {
        this.__isset_vector[1] = false;
    }

    public boolean isSetVolume() {
        return this.__isset_vector[1];
    }

    public void setVolumeIsSet(boolean value) {
        this.__isset_vector[1] = value;
    }

    @Override
    public boolean equals(Object that) {
        if (that == null) {
            return false;
        }
        if (that instanceof SimplePlayerStatus) {
            return equals((SimplePlayerStatus) that);
        }
        return false;
    }

    /**
     * A field present on one side only makes the two objects unequal. A field absent on both sides
     * counts as equal whatever is stored: if a.mute is true and b.mute is false but neither has
     * its flag set, that field still matches.
     */
    public boolean equals(SimplePlayerStatus that) {
        if (that == null) {
            return false;
        }
        boolean this_present_state = this.state != null;
        boolean that_present_state = that.state != null;
        if (this_present_state || that_present_state) {
            if (!this_present_state || !that_present_state || !this.state.equals(that.state)) {
                return false;
            }
        }
        boolean this_present_condition = this.condition != null;
        boolean that_present_condition = that.condition != null;
        if (this_present_condition || that_present_condition) {
            if (!this_present_condition || !that_present_condition || !this.condition.equals(that.condition)) {
                return false;
            }
        }
        boolean this_present_mute = this.__isset_vector[0];
        boolean that_present_mute = that.__isset_vector[0];
        if (this_present_mute || that_present_mute) {
            if (!this_present_mute || !that_present_mute || this.mute != that.mute) {
                return false;
            }
        }
        boolean this_present_volume = this.__isset_vector[1];
        boolean that_present_volume = that.__isset_vector[1];
        if (this_present_volume || that_present_volume) {
            // Uses primitive !=, so a NaN volume set on both sides compares unequal, while 0.0 and
            // -0.0 compare equal.
            if (!this_present_volume || !that_present_volume || this.volume != that.volume) {
                return false;
            }
        }
        return true;
    }

    @Override
    public int hashCode() {
        return 0;
    }

    @Override
    public int compareTo(Object otherObject) {
        if (getClass().equals(otherObject.getClass())) {
            SimplePlayerStatus simplePlayerStatus = (SimplePlayerStatus) otherObject;
            int lastComparison = CompareUtils.compare(this.state != null, simplePlayerStatus.state != null);
            if (lastComparison != 0) {
                return lastComparison;
            }
            if (this.state != null) {
                lastComparison = CompareUtils.compare(this.state, simplePlayerStatus.state);
                if (lastComparison != 0) {
                    return lastComparison;
                }
            }
            lastComparison = CompareUtils.compare(this.condition != null, simplePlayerStatus.condition != null);
            if (lastComparison != 0) {
                return lastComparison;
            }
            if (this.condition != null) {
                lastComparison = CompareUtils.compare(this.condition, simplePlayerStatus.condition);
                if (lastComparison != 0) {
                    return lastComparison;
                }
            }
            lastComparison = CompareUtils.compare(this.__isset_vector[0], simplePlayerStatus.__isset_vector[0]);
            if (lastComparison != 0) {
                return lastComparison;
            }
            if (this.__isset_vector[0]) {
                lastComparison = CompareUtils.compare(this.mute, simplePlayerStatus.mute);
                if (lastComparison != 0) {
                    return lastComparison;
                }
            }
            lastComparison = CompareUtils.compare(this.__isset_vector[1], simplePlayerStatus.__isset_vector[1]);
            if (lastComparison != 0) {
                return lastComparison;
            }
            if (this.__isset_vector[1]) {
                lastComparison = CompareUtils.compare(this.volume, simplePlayerStatus.volume);
                if (lastComparison != 0) {
                    return lastComparison;
                }
            }
            return 0;
        }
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
            switch (field.id) {
                case 1:
                    if (field.type != (byte) 8) {
                        TProtocolUtil.skip(iprot, field.type);
                        break;
                    }
                    // Rebuilds the enum from its wire int through the enum's findByValue lookup.
                    this.state = SimplePlayerState.findByValue(iprot.readI32());
                    break;
                case 2:
                    if (field.type != (byte) 8) {
                        TProtocolUtil.skip(iprot, field.type);
                        break;
                    }
                    this.condition = SimplePlayerCondition.findByValue(iprot.readI32());
                    break;
                case 3:
                    if (field.type != (byte) 2) {
                        TProtocolUtil.skip(iprot, field.type);
                        break;
                    }
                    this.mute = iprot.readBool();
                    // The flag is set only after the bool is read, so a skipped field leaves mute
                    // marked absent.
                    this.__isset_vector[0] = true;
                    break;
                case 4:
                    if (field.type != (byte) 4) {
                        TProtocolUtil.skip(iprot, field.type);
                        break;
                    }
                    this.volume = iprot.readDouble();
                    this.__isset_vector[1] = true;
                    break;
                default:
                    TProtocolUtil.skip(iprot, field.type);
                    break;
            }
            iprot.readFieldEnd();
        }
    }

    @Override
    public void write(TProtocol oprot) throws TException {
        validate();
        oprot.writeStructBegin(new TStruct("SimplePlayerStatus"));
        if (this.state != null) {
            oprot.writeFieldBegin(STATE_FIELD_DESC);
            oprot.writeI32(this.state.getValue());
            oprot.writeFieldEnd();
        }
        if (this.condition != null) {
            oprot.writeFieldBegin(CONDITION_FIELD_DESC);
            oprot.writeI32(this.condition.getValue());
            oprot.writeFieldEnd();
        }
        if (this.__isset_vector[0]) {
            oprot.writeFieldBegin(MUTE_FIELD_DESC);
            oprot.writeBool(this.mute);
            oprot.writeFieldEnd();
        }
        if (this.__isset_vector[1]) {
            oprot.writeFieldBegin(VOLUME_FIELD_DESC);
            oprot.writeDouble(this.volume);
            oprot.writeFieldEnd();
        }
        oprot.writeFieldStop();
        oprot.writeStructEnd();
    }

    @Override
    public String toString() {
        StringBuffer sb = new StringBuffer("SimplePlayerStatus(");
        sb.append("state:");
        if (this.state == null) {
            sb.append("null");
        } else {
            sb.append(this.state);
        }
        sb.append(", ");
        sb.append("condition:");
        if (this.condition == null) {
            sb.append("null");
        } else {
            sb.append(this.condition);
        }
        if (this.__isset_vector[0]) {
            sb.append(", ");
            sb.append("mute:");
            sb.append(this.mute);
        }
        if (this.__isset_vector[1]) {
            sb.append(", ");
            sb.append("volume:");
            sb.append(this.volume);
        }
        sb.append(")");
        return sb.toString();
    }

    /**
     * Runs at the end of read and at the start of write. With an empty body it rejects nothing.
     */
    public void validate() throws TException {
    }
}
