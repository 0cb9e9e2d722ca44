/*
 * Holds a notification policy as an optional type plus an optional string value, and converts it
 * to and from a Thrift struct with field 1 as an i32 and field 2 as a string. Each field counts as
 * set only when non-null, and equals, hashCode, compareTo, toString and write all follow that
 * rule, so two policies with both fields unset are equal and compare as 0. read calls validate
 * after decoding and write calls it before encoding.
 */
package com.amazon.whisperlink.service.event;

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
 * Fields are public, so setters, the isSet helpers and direct assignment are interchangeable ways
 * to set or unset them.
 */
public class NotificationPolicy implements SerializableStruct, Serializable {
    public NotificationPolicyType policyType;
    public String policyValue;
    /**
     * Type code 8 is Thrift's i32, carrying the policy type's integer value; 11 is string.
     */
    private static final TField POLICY_TYPE_FIELD_DESC = new TField("policyType", (byte)8, (short)1);
    private static final TField POLICY_VALUE_FIELD_DESC = new TField("policyValue", (byte)11, (short)2);

    public NotificationPolicy() {
    }

    public NotificationPolicy(NotificationPolicyType policyType, String policyValue) {
        this();
        this.policyType = policyType;
        this.policyValue = policyValue;
    }

    /**
     * Copies references; the policy type holds only a final int and String is immutable, so the
     * copy shares no state that either side can change.
     */
    public NotificationPolicy(NotificationPolicy other) {
        if (other.policyType != null) {
            this.policyType = other.policyType;
        }

        if (other.policyValue != null) {
            this.policyValue = other.policyValue;
        }

    }

    public NotificationPolicy deepCopy() {
        return new NotificationPolicy(this);
    }

    public void clear() {
        this.policyType = null;
        this.policyValue = null;
    }

    public NotificationPolicyType getPolicyType() {
        return this.policyType;
    }

    public void setPolicyType(NotificationPolicyType policyType) {
        this.policyType = policyType;
    }

    public void unsetPolicyType() {
        this.policyType = null;
    }

    public boolean isSetPolicyType() {
        return this.policyType != null;
    }

    /**
     * Passing true leaves the field unchanged, since presence is just non-null and there is no
     * separate flag; only false clears it.
     */
    public void setPolicyTypeIsSet(boolean value) {
        if (!value) {
            this.policyType = null;
        }

    }

    public String getPolicyValue() {
        return this.policyValue;
    }

    public void setPolicyValue(String policyValue) {
        this.policyValue = policyValue;
    }

    public void unsetPolicyValue() {
        this.policyValue = null;
    }

    public boolean isSetPolicyValue() {
        return this.policyValue != null;
    }

    public void setPolicyValueIsSet(boolean value) {
        if (!value) {
            this.policyValue = null;
        }

    }

    @Override
    public boolean equals(Object that) {
        if (that == null) {
            return false;
        } else if (that instanceof NotificationPolicy) {
            return this.equals((NotificationPolicy)that);
        } else {
            return false;
        }
    }

    /**
     * Two absent fields count as equal, one absent and one present as unequal, and two present
     * fields are compared by value.
     */
    public boolean equals(NotificationPolicy that) {
        if (that == null) {
            return false;
        } else {
            boolean this_present_policyType = this.policyType != null;
            boolean that_present_policyType = that.policyType != null;
            if (this_present_policyType || that_present_policyType) {
                if (!this_present_policyType || !that_present_policyType) {
                    return false;
                }

                // NotificationPolicyType does not override equals, so this is reference equality;
                // read obtains the shared constants through findByValue, so decoded values still
                // match.
                if (!this.policyType.equals(that.policyType)) {
                    return false;
                }
            }

            boolean this_present_policyValue = this.policyValue != null;
            boolean that_present_policyValue = that.policyValue != null;
            if (this_present_policyValue || that_present_policyValue) {
                if (!this_present_policyValue || !that_present_policyValue) {
                    return false;
                }

                if (!this.policyValue.equals(that.policyValue)) {
                    return false;
                }
            }

            return true;
        }
    }

    @Override
    public int hashCode() {
        // A presence flag is appended before each value so an absent field hashes differently from
        // a present one; the type contributes its integer value, and since each value has exactly
        // one constant this agrees with equals.
        HashBuilder builder = new HashBuilder();
        boolean present_policyType = this.policyType != null;
        builder.append(present_policyType);
        if (present_policyType) {
            builder.append(this.policyType.getValue());
        }

        boolean present_policyValue = this.policyValue != null;
        builder.append(present_policyValue);
        if (present_policyValue) {
            builder.append(this.policyValue);
        }

        return builder.build();
    }

    @Override
    public int compareTo(Object otherObject) {
        // Objects of different classes are ordered by class name; otherwise presence is compared
        // before value, field by field in id order, and the first nonzero result wins.
        if (!getClass().equals(otherObject.getClass())) {
            return getClass().getName().compareTo(otherObject.getClass().getName());
        }
        NotificationPolicy other = (NotificationPolicy) otherObject;
        int lastComparison = CompareUtils.compare(this.policyType != null, other.policyType != null);
        if (lastComparison != 0) {
            return lastComparison;
        }
        if (this.policyType != null) {
            lastComparison = CompareUtils.compare(this.policyType, other.policyType);
            if (lastComparison != 0) {
                return lastComparison;
            }
        }
        lastComparison = CompareUtils.compare(this.policyValue != null, other.policyValue != null);
        if (lastComparison != 0) {
            return lastComparison;
        }
        if (this.policyValue != null) {
            lastComparison = CompareUtils.compare(this.policyValue, other.policyValue);
            if (lastComparison != 0) {
                return lastComparison;
            }
        }
        return 0;
    }

    @Override
    public void read(TProtocol iprot) throws TException {
        TField __field;
        iprot.readStructBegin();
        while(true) {
            __field = iprot.readFieldBegin();
            // The stop field marks the struct as complete, and only then does validate run.
            if ( __field.type == (byte)0) {
                iprot.readStructEnd();
                this.validate();
                return;
            }
            switch( __field.id) {
                case 1:
                    if ( __field.type == (byte)8) {
                        // An integer outside 0 to 2 makes findByValue return null, so the field
                        // ends up unset rather than failing the read.
                        this.policyType = NotificationPolicyType.findByValue(iprot.readI32());
                    } else {
                        // A type mismatch is skipped, leaving the field as it was.
                        TProtocolUtil.skip(iprot, __field.type);
                    }
                    break;
                case 2:
                    if ( __field.type == (byte)11) {
                        this.policyValue = iprot.readString();
                    } else {
                        TProtocolUtil.skip(iprot,  __field.type);
                    }
                    break;
                default:
                    TProtocolUtil.skip(iprot,  __field.type);
            }
            iprot.readFieldEnd();
        }
    }

    @Override
    public void write(TProtocol oprot) throws TException {
        // Validation runs before anything is written, so an exception from it leaves the output
        // untouched.
        this.validate();
        TStruct struct = new TStruct("NotificationPolicy");
        oprot.writeStructBegin(struct);
        // Unset fields are omitted entirely, and a reader then leaves them null.
        if (this.policyType != null) {
            oprot.writeFieldBegin(POLICY_TYPE_FIELD_DESC);
            oprot.writeI32(this.policyType.getValue());
            oprot.writeFieldEnd();
        }

        if (this.policyValue != null) {
            oprot.writeFieldBegin(POLICY_VALUE_FIELD_DESC);
            oprot.writeString(this.policyValue);
            oprot.writeFieldEnd();
        }

        oprot.writeFieldStop();
        oprot.writeStructEnd();
    }

    @Override
    public String toString() {
        // Unset fields print as null; with only policyValue "5" set the result is
        // NotificationPolicy(policyType:null, policyValue:5).
        StringBuffer sb = new StringBuffer("NotificationPolicy(");
        sb.append("policyType:");
        if (this.policyType == null) {
            sb.append("null");
        } else {
            sb.append(this.policyType);
        }

        sb.append(", ");

        sb.append("policyValue:");
        if (this.policyValue == null) {
            sb.append("null");
        } else {
            sb.append(this.policyValue);
        }

        sb.append(")");
        return sb.toString();
    }

    public void validate() throws TException {
    }
}
