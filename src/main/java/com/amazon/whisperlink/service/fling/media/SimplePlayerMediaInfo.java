/*
 * Holds three optional text values for one piece of media, source, metadata and extra, as a Thrift
 * struct that can pass through any TProtocol. read decodes fields by ids 1 to 3, and write emits
 * only the non-null ones in id order. A null field therefore marks absence both in memory and on
 * the wire. The set, unset and isSet accessors, equals, compareTo and toString all rely on that
 * same rule that null means unset.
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

public class SimplePlayerMediaInfo implements SerializableStruct, Serializable {
    /**
     * Ids 1, 2 and 3 all use Thrift type code 11 (STRING). read accepts a field only when both its
     * id and this type match.
     */
    private static final TField SOURCE_FIELD_DESC = new TField("source", (byte) 11, (short) 1);
    private static final TField METADATA_FIELD_DESC = new TField("metadata", (byte) 11, (short) 2);
    private static final TField EXTRA_FIELD_DESC = new TField("extra", (byte) 11, (short) 3);
    /**
     * The fields are public and mutable, so code may assign them directly. Any non-null String,
     * including an empty one, counts as set.
     */
    public String source;
    public String metadata;
    public String extra;

    public SimplePlayerMediaInfo() {
    }

    /**
     * Stores the arguments as given, and passing null for any of them leaves that field unset.
     */
    public SimplePlayerMediaInfo(String source, String metadata, String extra) {
        this();
        this.source = source;
        this.metadata = metadata;
        this.extra = extra;
    }

    /**
     * Shares the String references, which is enough for deepCopy because Strings are immutable. A
     * null field in the source object stays null here.
     */
    public SimplePlayerMediaInfo(SimplePlayerMediaInfo other) {
        if (other.source != null) {
            this.source = other.source;
        }
        if (other.metadata != null) {
            this.metadata = other.metadata;
        }
        if (other.extra != null) {
            this.extra = other.extra;
        }
    }

    public SimplePlayerMediaInfo deepCopy() {
        return new SimplePlayerMediaInfo(this);
    }

    /**
     * Resets all three fields to unset, so a following write produces a struct containing only the
     * stop marker.
     */
    public void clear() {
        this.source = null;
        this.metadata = null;
        this.extra = null;
    }

    public String getSource() {
        return this.source;
    }

    public void setSource(String source) {
        this.source = source;
    }

    public void unsetSource() {
        this.source = null;
    }

    public boolean isSetSource() {
        return this.source != null;
    }

    /**
     * Only false has an effect, because true cannot mark a field as set without a value.
     */
    public void setSourceIsSet(boolean value) {
        if (!value) {
            this.source = null;
        }

    }

    public String getMetadata() {
        return this.metadata;
    }

    public void setMetadata(String metadata) {
        this.metadata = metadata;
    }

    public void unsetMetadata() {
        this.metadata = null;
    }

    public boolean isSetMetadata() {
        return this.metadata != null;
    }

    public void setMetadataIsSet(boolean value) {
        if (!value) {
            this.metadata = null;
        }

    }

    public String getExtra() {
        return this.extra;
    }

    public void setExtra(String extra) {
        this.extra = extra;
    }

    public void unsetExtra() {
        this.extra = null;
    }

    public boolean isSetExtra() {
        return this.extra != null;
    }

    public void setExtraIsSet(boolean value) {
        if (!value) {
            this.extra = null;
        }

    }

    @Override
    public boolean equals(Object that) {
        return that == null ? false : (that instanceof SimplePlayerMediaInfo ? this.equals((SimplePlayerMediaInfo) that) : false);
    }

    /**
     * Checks source, then metadata, then extra, and returns false at the first mismatch. Two nulls
     * compare equal, but null against "" does not, because presence is checked before equals.
     */
    public boolean equals(SimplePlayerMediaInfo that) {
        if (that == null) {
            return false;
        } else {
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

            boolean this_present_metadata = this.metadata != null;
            boolean that_present_metadata = that.metadata != null;
            if (this_present_metadata || that_present_metadata) {
                if (!this_present_metadata || !that_present_metadata) {
                    return false;
                }

                if (!this.metadata.equals(that.metadata)) {
                    return false;
                }
            }

            boolean this_present_extra = this.extra != null;
            boolean that_present_extra = that.extra != null;
            if (this_present_extra || that_present_extra) {
                if (!this_present_extra || !that_present_extra) {
                    return false;
                }

                if (!this.extra.equals(that.extra)) {
                    return false;
                }
            }

            return true;
        }
    }

    @Override
    public int hashCode() {
        // Returns 0 for every instance, which meets the equals contract since equal objects get
        // equal hash codes.
        return 0;
    }

    @Override
    public int compareTo(Object otherObject) {
        // A null argument throws NullPointerException here, and objects of another class are
        // ordered by comparing class names.
        if (!this.getClass().equals(otherObject.getClass())) {
            return this.getClass().getName().compareTo(otherObject.getClass().getName());
        } else {
            SimplePlayerMediaInfo other = (SimplePlayerMediaInfo) otherObject;
            int lastComparison;
            // For each field in id order, presence is compared first and the values only when both
            // are set. The first nonzero result decides, so source outranks metadata, and metadata
            // outranks extra.
            lastComparison = CompareUtils.compare(this.source != null, other.source != null);
            if (lastComparison != 0) {
                return lastComparison;
            } else {
                if (this.source != null) {
                    lastComparison = CompareUtils.compare(this.source, other.source);
                    if (lastComparison != 0) {
                        return lastComparison;
                    }
                }

                lastComparison = CompareUtils.compare(this.metadata != null, other.metadata != null);
                if (lastComparison != 0) {
                    return lastComparison;
                } else {
                    if (this.metadata != null) {
                        lastComparison = CompareUtils.compare(this.metadata, other.metadata);
                        if (lastComparison != 0) {
                            return lastComparison;
                        }
                    }

                    lastComparison = CompareUtils.compare(this.extra != null, other.extra != null);
                    if (lastComparison != 0) {
                        return lastComparison;
                    } else {
                        if (this.extra != null) {
                            lastComparison = CompareUtils.compare(this.extra, other.extra);
                            if (lastComparison != 0) {
                                return lastComparison;
                            }
                        }

                        return 0;
                    }
                }
            }
        }
    }

    @Override
    public void read(TProtocol iprot) throws TException {
        iprot.readStructBegin();

        // Reads field headers until the STOP marker, type 0, and then ends the struct and
        // validates.
        while (true) {
            TField field = iprot.readFieldBegin();
            if (field.type == 0) {
                iprot.readStructEnd();
                this.validate();
                return;
            }

            // Unknown ids, and known ids with a type other than STRING, are skipped with
            // TProtocolUtil.skip so the stream stays aligned for the next header. For example, id
            // 2 sent as I32 is skipped, and metadata keeps whatever value it held before read.
            switch (field.id) {
                case 1:
                    if (field.type == 11) {
                        this.source = iprot.readString();
                    } else {
                        TProtocolUtil.skip(iprot, field.type);
                    }
                    break;
                case 2:
                    if (field.type == 11) {
                        this.metadata = iprot.readString();
                    } else {
                        TProtocolUtil.skip(iprot, field.type);
                    }
                    break;
                case 3:
                    if (field.type == 11) {
                        this.extra = iprot.readString();
                    } else {
                        TProtocolUtil.skip(iprot, field.type);
                    }
                    break;
                default:
                    TProtocolUtil.skip(iprot, field.type);
            }

            iprot.readFieldEnd();
        }
    }

    @Override
    public void write(TProtocol oprot) throws TException {
        // validate checks nothing here, so any mix of unset fields is written.
        this.validate();
        oprot.writeStructBegin(new TStruct("SimplePlayerMediaInfo"));
        // Each field is written only when set, in id order 1, 2, 3, and the stop marker that read
        // waits for comes last.
        if (this.source != null) {
            oprot.writeFieldBegin(SOURCE_FIELD_DESC);
            oprot.writeString(this.source);
            oprot.writeFieldEnd();
        }

        if (this.metadata != null) {
            oprot.writeFieldBegin(METADATA_FIELD_DESC);
            oprot.writeString(this.metadata);
            oprot.writeFieldEnd();
        }

        if (this.extra != null) {
            oprot.writeFieldBegin(EXTRA_FIELD_DESC);
            oprot.writeString(this.extra);
            oprot.writeFieldEnd();
        }

        oprot.writeFieldStop();
        oprot.writeStructEnd();
    }

    @Override
    public String toString() {
        // Lists all three fields in id order and shows unset ones as null.
        StringBuffer sb = new StringBuffer("SimplePlayerMediaInfo(");
        sb.append("source:");
        if (this.source == null) {
            sb.append("null");
        } else {
            sb.append(this.source);
        }

        sb.append(", ");
        sb.append("metadata:");
        if (this.metadata == null) {
            sb.append("null");
        } else {
            sb.append(this.metadata);
        }

        sb.append(", ");
        sb.append("extra:");
        if (this.extra == null) {
            sb.append("null");
        } else {
            sb.append(this.extra);
        }

        sb.append(")");
        return sb.toString();
    }

    public void validate() throws TException {
    }
}
