/*
 * Holds a key of three strings (service id, activity id and description) as a Thrift struct that
 * reads and writes itself over a TProtocol. A field counts as present exactly when its string is
 * non-null. The isSet, unset and setXIsSet methods all work on that null-ness, and equals,
 * hashCode, compareTo, write and toString all branch on it. read fills fields from the stream by
 * numeric field id and calls validate at the end. write calls validate first, then emits only the
 * non-null fields.
 */
package com.amazon.whisperlink.service.activity;

import com.amazon.whisperplay.thrift.CompareUtils;
import com.amazon.whisperplay.thrift.HashBuilder;
import org.apache.thrift.TException;
import com.amazon.whisperplay.thrift.SerializableStruct;

import java.io.Serializable;

import org.apache.thrift.protocol.TField;
import org.apache.thrift.protocol.TProtocol;
import org.apache.thrift.protocol.TProtocolUtil;
import org.apache.thrift.protocol.TStruct;

public class BasicActivityKey implements SerializableStruct, Serializable {
    /**
     * Wire descriptors: type code 11 is Thrift's string type, and ids 1, 2 and 3 are the field
     * numbers read() matches on, so an id changed here without the same change in read() breaks
     * round trips.
     */
    private static final TField SERVICE_ID_FIELD_DESC = new TField("serviceId", (byte) 11, (short) 1);
    private static final TField ACTIVITY_ID_FIELD_DESC = new TField("activityId", (byte) 11, (short) 2);
    private static final TField DESCRIPTION_FIELD_DESC = new TField("description", (byte) 11, (short) 3);
    public String activityId;
    public String description;
    public String serviceId;

    public BasicActivityKey() {
    }

    /**
     * Copies a field only when the source's value is non-null; this instance starts with every
     * field null, so a null in the source stays null here. The strings are shared rather than
     * duplicated, which String's immutability allows. A null argument throws NullPointerException.
     */
    public BasicActivityKey(BasicActivityKey basicActivityKey) {
        String otherServiceId = basicActivityKey.serviceId;
        if (otherServiceId != null) {
            this.serviceId = otherServiceId;
        }
        String otherActivityId = basicActivityKey.activityId;
        if (otherActivityId != null) {
            this.activityId = otherActivityId;
        }
        String otherDescription = basicActivityKey.description;
        if (otherDescription != null) {
            this.description = otherDescription;
        }
    }

    /**
     * Goes through the copy constructor, so the result is a separate object equal to this one
     * under equals().
     */
    public BasicActivityKey deepCopy() {
        return new BasicActivityKey(this);
    }

    public String getActivityId() {
        return this.activityId;
    }

    public String getDescription() {
        return this.description;
    }

    public String getServiceId() {
        return this.serviceId;
    }

    public boolean isSetActivityId() {
        return this.activityId != null;
    }

    public boolean isSetDescription() {
        return this.description != null;
    }

    public boolean isSetServiceId() {
        return this.serviceId != null;
    }

    /**
     * Passing true does nothing because there is no separate flag: a field counts as set only once
     * a non-null string is assigned. Passing false clears the field; the two methods below behave
     * the same way.
     */
    public void setActivityIdIsSet(boolean value) {
        if (!value) {
            this.activityId = null;
        }
    }

    public void setDescriptionIsSet(boolean value) {
        if (!value) {
            this.description = null;
        }
    }

    public void setServiceIdIsSet(boolean value) {
        if (!value) {
            this.serviceId = null;
        }
    }

    public void unsetActivityId() {
        this.activityId = null;
    }

    public void unsetDescription() {
        this.description = null;
    }

    public void unsetServiceId() {
        this.serviceId = null;
    }

    public void clear() {
        this.serviceId = null;
        this.activityId = null;
        this.description = null;
    }

    /**
     * Leaves activityId and description null, that is, unset.
     */
    public BasicActivityKey(String serviceId) {
        this();
        this.serviceId = serviceId;
    }

    public void setActivityId(String activityId) {
        this.activityId = activityId;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setServiceId(String serviceId) {
        this.serviceId = serviceId;
    }

    /**
     * Two keys match when, for each field, both leave it unset or both hold equal strings. For
     * example, serviceId "a" with no activityId equals another "a" with no activityId, but not an
     * "a" whose activityId is "x", because presence differs.
     */
    public boolean equals(BasicActivityKey basicActivityKey) {
        if (basicActivityKey == null) {
            return false;
        }
        boolean isSetServiceId = isSetServiceId();
        boolean isSetServiceId2 = basicActivityKey.isSetServiceId();
        // Returns false whenever either side has the field unless both have it with equal strings;
        // when both are null the field is skipped.
        if ((isSetServiceId || isSetServiceId2) && !(isSetServiceId && isSetServiceId2 && this.serviceId.equals(basicActivityKey.serviceId))) {
            return false;
        }
        boolean isSetActivityId = isSetActivityId();
        boolean isSetActivityId2 = basicActivityKey.isSetActivityId();
        if ((isSetActivityId || isSetActivityId2) && !(isSetActivityId && isSetActivityId2 && this.activityId.equals(basicActivityKey.activityId))) {
            return false;
        }
        boolean isSetDescription = isSetDescription();
        boolean isSetDescription2 = basicActivityKey.isSetDescription();
        if (isSetDescription || isSetDescription2) {
            return isSetDescription && isSetDescription2 && this.description.equals(basicActivityKey.description);
        }
        return true;
    }

    /**
     * Delegates to the typed overload for any BasicActivityKey; anything else, including null, is
     * unequal.
     */
    public boolean equals(Object obj) {
        if (obj == null) {
            return false;
        }
        if (obj instanceof BasicActivityKey) {
            return equals((BasicActivityKey) obj);
        }
        return false;
    }

    /**
     * Mixes in each field's presence flag and then, only when present, its value, in the same
     * order and on the same null rule as equals(), so equal keys get equal hashes.
     */
    public int hashCode() {
        HashBuilder hashBuilder = new HashBuilder();
        boolean isSetServiceId = isSetServiceId();
        hashBuilder.append(isSetServiceId);
        if (isSetServiceId) {
            hashBuilder.append(this.serviceId);
        }
        boolean isSetActivityId = isSetActivityId();
        hashBuilder.append(isSetActivityId);
        if (isSetActivityId) {
            hashBuilder.append(this.activityId);
        }
        boolean isSetDescription = isSetDescription();
        hashBuilder.append(isSetDescription);
        if (isSetDescription) {
            hashBuilder.append(this.description);
        }
        return hashBuilder.build();
    }

    /**
     * An object of a different class is ordered by class name. For the same class it compares the
     * fields in the order serviceId, activityId, description: first whether each is set, then,
     * when this side's value is non-null (and so, after the presence check, the other's too), the
     * strings themselves. The first non-zero result wins. A null obj throws NullPointerException.
     */
    public int compareTo(Object obj) {
        if (!getClass().equals(obj.getClass())) {
            return getClass().getName().compareTo(obj.getClass().getName());
        }
        int compare = CompareUtils.compare(isSetServiceId(), ((BasicActivityKey) obj).isSetServiceId());
        if (compare != 0) {
            return compare;
        }
        String ownServiceId = this.serviceId;
        if (ownServiceId != null && (compare = CompareUtils.compare(ownServiceId, ((BasicActivityKey) obj).serviceId)) != 0) {
            return compare;
        }
        int compare2 = CompareUtils.compare(isSetActivityId(), ((BasicActivityKey) obj).isSetActivityId());
        if (compare2 != 0) {
            return compare2;
        }
        String ownActivityId = this.activityId;
        if (ownActivityId != null && (compare2 = CompareUtils.compare(ownActivityId, ((BasicActivityKey) obj).activityId)) != 0) {
            return compare2;
        }
        int compare3 = CompareUtils.compare(isSetDescription(), ((BasicActivityKey) obj).isSetDescription());
        if (compare3 != 0) {
            return compare3;
        }
        String ownDescription = this.description;
        // Last field: returns 0 when description is unset on both sides or the strings compare
        // equal, otherwise the string comparison.
        if (ownDescription == null || (compare3 = CompareUtils.compare(ownDescription, ((BasicActivityKey) obj).description)) == 0) {
            return 0;
        }
        return compare3;
    }

    /**
     * Reads fields until a field header of type 0, Thrift's stop marker. A field is stored only
     * when its id is 1, 2 or 3 and its type is 11 (string). Any other id, or a known id with
     * another type, is passed over with TProtocolUtil.skip so the stream stays aligned. Fields
     * missing from the stream keep whatever value this object already had, since nothing is
     * cleared first.
     */
    public void read(TProtocol protocol) throws TException {
        protocol.readStructBegin();
        while (true) {
            TField readFieldBegin = protocol.readFieldBegin();
            byte fieldType = readFieldBegin.type;
            if (fieldType == 0) {
                break;
            }
            short fieldId = readFieldBegin.id;
            if (fieldId != 1) {
                if (fieldId != 2) {
                    if (fieldId != 3) {
                        TProtocolUtil.skip(protocol, fieldType);
                    } else if (fieldType == 11) {
                        this.description = protocol.readString();
                    } else {
                        TProtocolUtil.skip(protocol, fieldType);
                    }
                } else if (fieldType == 11) {
                    this.activityId = protocol.readString();
                } else {
                    TProtocolUtil.skip(protocol, fieldType);
                }
            } else if (fieldType == 11) {
                this.serviceId = protocol.readString();
            } else {
                TProtocolUtil.skip(protocol, fieldType);
            }
            // Every field, stored or skipped, is closed before the next header is read.
            protocol.readFieldEnd();
        }
        protocol.readStructEnd();
        validate();
    }

    public void validate() throws TException {
    }

    /**
     * Emits only non-null fields, so an unset field is absent on the wire and comes back null
     * after read(). The field stop marker must come before writeStructEnd, because read() relies
     * on it to end its loop.
     */
    public void write(TProtocol protocol) throws TException {
        validate();
        protocol.writeStructBegin(new TStruct("BasicActivityKey"));
        if (this.serviceId != null) {
            protocol.writeFieldBegin(SERVICE_ID_FIELD_DESC);
            protocol.writeString(this.serviceId);
            protocol.writeFieldEnd();
        }
        if (this.activityId != null && isSetActivityId()) {
            protocol.writeFieldBegin(ACTIVITY_ID_FIELD_DESC);
            protocol.writeString(this.activityId);
            protocol.writeFieldEnd();
        }
        if (this.description != null && isSetDescription()) {
            protocol.writeFieldBegin(DESCRIPTION_FIELD_DESC);
            protocol.writeString(this.description);
            protocol.writeFieldEnd();
        }
        protocol.writeFieldStop();
        protocol.writeStructEnd();
    }

    /**
     * serviceId is always printed, as "null" when unset, while activityId and description appear
     * only when set. For example, a key with no activityId prints as BasicActivityKey(serviceId:a,
     * description:d).
     */
    public String toString() {
        StringBuffer stringBuffer = new StringBuffer("BasicActivityKey(");
        stringBuffer.append("serviceId:");
        String ownServiceId = this.serviceId;
        if (ownServiceId == null) {
            stringBuffer.append("null");
        } else {
            stringBuffer.append(ownServiceId);
        }
        if (this.activityId != null) {
            stringBuffer.append(", ");
            stringBuffer.append("activityId:");
            String ownActivityId = this.activityId;
            if (ownActivityId == null) {
                stringBuffer.append("null");
            } else {
                stringBuffer.append(ownActivityId);
            }
        }
        if (this.description != null) {
            stringBuffer.append(", ");
            stringBuffer.append("description:");
            String ownDescription = this.description;
            if (ownDescription == null) {
                stringBuffer.append("null");
            } else {
                stringBuffer.append(ownDescription);
            }
        }
        stringBuffer.append(")");
        return stringBuffer.toString();
    }
}
