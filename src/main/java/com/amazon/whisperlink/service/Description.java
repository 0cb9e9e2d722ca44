/*
 * Holds a service description as a Thrift struct with eight fields, and moves it to and from a
 * Thrift protocol. The three string fields count as present when non-null. The five numeric fields
 * track presence in a boolean vector indexed by the __*_ISSET_ID constants. The setters, unset
 * methods, read and the copy constructor keep that vector in step with the values. read fills
 * fields by id and type, and write emits them in id order; both call validate. equals, hashCode,
 * compareTo and toString build on the same presence rules, but they differ in how they treat
 * accessLevel, security, flags and version.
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

/**
 * Supplies read, write and compareTo for SerializableStruct. Serializable lets the public fields
 * and the presence vector also travel through Java serialization.
 */
public class Description implements SerializableStruct , Serializable {

  /**
   * Each descriptor pairs a field name with its Thrift type code (11 string, 8 i32, 6 i16) and
   * field id. write uses the descriptors, but read matches ids and type codes by hand in its
   * switch, so changing an id or type here also means changing the matching case in read.
   */
  private static final TField SID_FIELD_DESC = new TField("sid", (byte)11, (short)1);
  private static final TField FRIENDLY_NAME_FIELD_DESC = new TField("friendlyName", (byte)11, (short)2);
  private static final TField ACCESS_LEVEL_FIELD_DESC = new TField("accessLevel", (byte)8, (short)3);
  private static final TField SECURITY_FIELD_DESC = new TField("security", (byte)8, (short)6);
  private static final TField FLAGS_FIELD_DESC = new TField("flags", (byte)8, (short)7);
  /**
   * version has id 4 although it is declared after ids 6 and 7. write emits it right after
   * accessLevel, so output order is ids 1, 2, 3, 4, 6, 7, 8, 9.
   */
  private static final TField VERSION_FIELD_DESC = new TField("version", (byte)6, (short)4);
  private static final TField MIN_SUPPORTED_VERSION_FIELD_DESC = new TField("minSupportedVersion", (byte)6, (short)8);
  private static final TField APP_DATA_FIELD_DESC = new TField("appData", (byte)11, (short)9);
  /**
   * Indexes into __isset_vector, one per primitive field. The array is sized 5 in both the field
   * initializer and the copy constructor, so adding a primitive field needs a new index and a
   * larger array in both places.
   */
  private static final int __ACCESSLEVEL_ISSET_ID = 0;
  private static final int __SECURITY_ISSET_ID = 1;
  private static final int __FLAGS_ISSET_ID = 2;
  private static final int __VERSION_ISSET_ID = 3;
  private static final int __MINSUPPORTEDVERSION_ISSET_ID = 4;

    /**
     * These fields are public and mutable. Assigning them directly bypasses the setters, and for
     * the numeric fields only the setters, read and the four-number constructor mark a value
     * present.
     */
    public String sid;
    public String friendlyName;
    public int accessLevel;
    public int security;
    public int flags;
    public short version;
    public short minSupportedVersion;
    public String appData;

  /**
   * Presence of a primitive can't be inferred from its value, because 0 is a legal value, so each
   * primitive gets a flag here.
   */
  private boolean[] __isset_vector = new boolean[5];

  /**
   * Sets four numbers to 0 without marking them present. minSupportedVersion keeps Java's default
   * 0 and the strings start null, so a new instance reports no field as set.
   */
  public Description() {
    this.accessLevel = 0;
    this.security = 0;
    this.flags = 0;
    this.version = 0;
  }

  public Description(
    String sid,
    String friendlyName,
    int accessLevel,
    int security,
    int flags,
    short version) {
    // Runs the no-arg constructor first, then marks the four numeric arguments present.
    // minSupportedVersion and appData stay unset, and a null sid or friendlyName argument stays
    // unset because string presence is just non-null.
    this();
    this.sid = sid;
    this.friendlyName = friendlyName;
    this.accessLevel = accessLevel;
    this.__isset_vector[__ACCESSLEVEL_ISSET_ID] = true;
    this.security = security;
    this.__isset_vector[__SECURITY_ISSET_ID] = true;
    this.flags = flags;
    this.__isset_vector[__FLAGS_ISSET_ID] = true;
    this.version = version;
    this.__isset_vector[__VERSION_ISSET_ID] = true;
  }

            /**
             * Performs a deep copy on <i>other</i>.
             */
  public Description(Description other) {
    // A fresh array keeps this copy's presence flags independent of other's.
    __isset_vector = new boolean[5];
    System.arraycopy(other.__isset_vector, 0, __isset_vector, 0, other.__isset_vector.length);
    // String references are shared, which is enough because Java strings are immutable. When
    // other's string is unset, this field simply stays null.
    if (other.isSetSid()) {
      this.sid = other.sid;
    }
    if (other.isSetFriendlyName()) {
      this.friendlyName = other.friendlyName;
    }
    // Numbers are copied whatever their flags say; the flags copied above decide whether they
    // count as set.
    this.accessLevel = other.accessLevel;
    this.security = other.security;
    this.flags = other.flags;
    this.version = other.version;
    this.minSupportedVersion = other.minSupportedVersion;
    if (other.isSetAppData()) {
      this.appData = other.appData;
    }
  }

  public Description deepCopy() {
    return new Description(this);
  }

  /**
   * Nulls the strings and zeroes the numbers. Of the five presence flags, only
   * minSupportedVersion's is cleared here; the other four keep their current state.
   */
  public void clear() {
    this.sid = null;
    this.friendlyName = null;
    this.accessLevel = 0;
    this.security = 0;
    this.flags = 0;
    this.version = 0;
    setMinSupportedVersionIsSet(false);
    this.minSupportedVersion = 0;
    this.appData = null;
  }

            /**
             * The unique service ID
             */
  public String getSid() {
    return this.sid;
  }

            /**
             * The unique service ID
             */
  public void setSid(String sid) {
    this.sid = sid;
  }

  public void unsetSid() {
    this.sid = null;
  }

  /** Returns true if field sid is set (has been assigned a value) and false otherwise */
  public boolean isSetSid() {
    return this.sid != null;
  }

  /**
   * Passing true does nothing: a string becomes present only when a non-null value is assigned.
   */
  public void setSidIsSet(boolean value) {
    if (!value) {
      this.sid = null;
    }
  }

            /**
             * The friendly name of the service
             */
  public String getFriendlyName() {
    return this.friendlyName;
  }

            /**
             * The friendly name of the service
             */
  public void setFriendlyName(String friendlyName) {
    this.friendlyName = friendlyName;
  }

  public void unsetFriendlyName() {
    this.friendlyName = null;
  }

  /** Returns true if field friendlyName is set (has been assigned a value) and false otherwise */
  public boolean isSetFriendlyName() {
    return this.friendlyName != null;
  }

  /**
   * As with sid, true leaves friendlyName unchanged and only false clears it.
   */
  public void setFriendlyNameIsSet(boolean value) {
    if (!value) {
      this.friendlyName = null;
    }
  }

            /**
             * Access level for the service
             */
  public int getAccessLevel() {
    return this.accessLevel;
  }

            /**
             * Access level for the service
             */
  public void setAccessLevel(int accessLevel) {
    // Assigning always marks the field present. For example, setAccessLevel(0) makes
    // isSetAccessLevel() return true even though the value equals the default.
    this.accessLevel = accessLevel;
    this.__isset_vector[__ACCESSLEVEL_ISSET_ID] = true;
  }

  /**
   * Only clears the flag. The old value stays in the field, and write and equals still use it.
   */
  public void unsetAccessLevel() {
    this.__isset_vector[__ACCESSLEVEL_ISSET_ID] = false;
  }

  /** Returns true if field accessLevel is set (has been assigned a value) and false otherwise */
  public boolean isSetAccessLevel() {
    return this.__isset_vector[__ACCESSLEVEL_ISSET_ID];
  }

  /**
   * Changes presence without touching the value, so calling this with true on a fresh instance
   * marks the default 0 as set.
   */
  public void setAccessLevelIsSet(boolean value) {
    this.__isset_vector[__ACCESSLEVEL_ISSET_ID] = value;
  }

            /**
             * The security policy for the service
             */
  public int getSecurity() {
    return this.security;
  }

            /**
             * The security policy for the service
             */
  public void setSecurity(int security) {
    this.security = security;
    this.__isset_vector[__SECURITY_ISSET_ID] = true;
  }

  /**
   * Clears only the flag; write still emits security and equals still compares it.
   */
  public void unsetSecurity() {
    this.__isset_vector[__SECURITY_ISSET_ID] = false;
  }

  /** Returns true if field security is set (has been assigned a value) and false otherwise */
  public boolean isSetSecurity() {
    return this.__isset_vector[__SECURITY_ISSET_ID];
  }

  public void setSecurityIsSet(boolean value) {
    this.__isset_vector[__SECURITY_ISSET_ID] = value;
  }

            /**
             * The flags for the service
             */
  public int getFlags() {
    return this.flags;
  }

            /**
             * The flags for the service
             */
  public void setFlags(int flags) {
    this.flags = flags;
    this.__isset_vector[__FLAGS_ISSET_ID] = true;
  }

  public void unsetFlags() {
    this.__isset_vector[__FLAGS_ISSET_ID] = false;
  }

  /** Returns true if field flags is set (has been assigned a value) and false otherwise */
  public boolean isSetFlags() {
    return this.__isset_vector[__FLAGS_ISSET_ID];
  }

  public void setFlagsIsSet(boolean value) {
    this.__isset_vector[__FLAGS_ISSET_ID] = value;
  }

            /**
             * The version number of the service
             */
  public short getVersion() {
    return this.version;
  }

            /**
             * The version number of the service
             */
  public void setVersion(short version) {
    this.version = version;
    this.__isset_vector[__VERSION_ISSET_ID] = true;
  }

  /**
   * Clears only the flag; version is still written and still compared by equals.
   */
  public void unsetVersion() {
    this.__isset_vector[__VERSION_ISSET_ID] = false;
  }

  /** Returns true if field version is set (has been assigned a value) and false otherwise */
  public boolean isSetVersion() {
    return this.__isset_vector[__VERSION_ISSET_ID];
  }

  public void setVersionIsSet(boolean value) {
    this.__isset_vector[__VERSION_ISSET_ID] = value;
  }

            /**
             * The minimum version supported by the service
             */
  public short getMinSupportedVersion() {
    return this.minSupportedVersion;
  }

            /**
             * The minimum version supported by the service
             */
  public void setMinSupportedVersion(short minSupportedVersion) {
    this.minSupportedVersion = minSupportedVersion;
    this.__isset_vector[__MINSUPPORTEDVERSION_ISSET_ID] = true;
  }

  /**
   * Of the five numbers, only minSupportedVersion has its flag checked by write, equals, hashCode
   * and toString. After this call, the held value is left out of all four.
   */
  public void unsetMinSupportedVersion() {
    this.__isset_vector[__MINSUPPORTEDVERSION_ISSET_ID] = false;
  }

  /** Returns true if field minSupportedVersion is set (has been assigned a value) and false otherwise */
  public boolean isSetMinSupportedVersion() {
    return this.__isset_vector[__MINSUPPORTEDVERSION_ISSET_ID];
  }

  public void setMinSupportedVersionIsSet(boolean value) {
    this.__isset_vector[__MINSUPPORTEDVERSION_ISSET_ID] = value;
  }

            /**
             * Used by the service to store application specific data
             */
  public String getAppData() {
    return this.appData;
  }

            /**
             * Used by the service to store application specific data
             */
  public void setAppData(String appData) {
    this.appData = appData;
  }

  public void unsetAppData() {
    this.appData = null;
  }

  /** Returns true if field appData is set (has been assigned a value) and false otherwise */
  public boolean isSetAppData() {
    return this.appData != null;
  }

  /**
   * As with the other strings, only false has an effect: it nulls appData.
   */
  public void setAppDataIsSet(boolean value) {
    if (!value) {
      this.appData = null;
    }
  }

  @Override
  public boolean equals(Object that) {
    if (that == null)
      return false;
    if (that instanceof Description)
      return this.equals((Description)that);
    return false;
  }

  /**
   * Strings and minSupportedVersion must match in presence and, when present, in value.
   * accessLevel, security, flags and version are compared by value alone, because their presence
   * locals are constant true. For example, two instances with accessLevel 0 are equal here even if
   * only one has it marked set.
   */
  public boolean equals(Description that) {
    if (that == null)
      return false;

    boolean this_present_sid = true && this.isSetSid();
    boolean that_present_sid = true && that.isSetSid();
    if (this_present_sid || that_present_sid) {
      if (!(this_present_sid && that_present_sid))
        return false;
      // Both values are non-null here, because the check above required both to be present.
      if (!this.sid.equals(that.sid))
        return false;
    }

    boolean this_present_friendlyName = true && this.isSetFriendlyName();
    boolean that_present_friendlyName = true && that.isSetFriendlyName();
    if (this_present_friendlyName || that_present_friendlyName) {
      if (!(this_present_friendlyName && that_present_friendlyName))
        return false;
      if (!this.friendlyName.equals(that.friendlyName))
        return false;
    }

    // With both locals constant true, this block reduces to a plain value comparison.
    boolean this_present_accessLevel = true;
    boolean that_present_accessLevel = true;
    if (this_present_accessLevel || that_present_accessLevel) {
      if (!(this_present_accessLevel && that_present_accessLevel))
        return false;
      if (this.accessLevel != that.accessLevel)
        return false;
    }

    boolean this_present_security = true;
    boolean that_present_security = true;
    if (this_present_security || that_present_security) {
      if (!(this_present_security && that_present_security))
        return false;
      if (this.security != that.security)
        return false;
    }

    boolean this_present_flags = true;
    boolean that_present_flags = true;
    if (this_present_flags || that_present_flags) {
      if (!(this_present_flags && that_present_flags))
        return false;
      if (this.flags != that.flags)
        return false;
    }

    boolean this_present_version = true;
    boolean that_present_version = true;
    if (this_present_version || that_present_version) {
      if (!(this_present_version && that_present_version))
        return false;
      if (this.version != that.version)
        return false;
    }

    // Unlike the four numbers above, presence counts here: a set 0 and an unset 0 are not equal.
    boolean this_present_minSupportedVersion = true && this.isSetMinSupportedVersion();
    boolean that_present_minSupportedVersion = true && that.isSetMinSupportedVersion();
    if (this_present_minSupportedVersion || that_present_minSupportedVersion) {
      if (!(this_present_minSupportedVersion && that_present_minSupportedVersion))
        return false;
      if (this.minSupportedVersion != that.minSupportedVersion)
        return false;
    }

    boolean this_present_appData = true && this.isSetAppData();
    boolean that_present_appData = true && that.isSetAppData();
    if (this_present_appData || that_present_appData) {
      if (!(this_present_appData && that_present_appData))
        return false;
      if (!this.appData.equals(that.appData))
        return false;
    }

    return true;
  }

  @Override
  public int hashCode() {
    // Mirrors equals. Each field contributes a presence bit and then, if present, its value; the
    // four always-compared numbers contribute true and their value. Objects that equals treats as
    // equal therefore feed identical sequences to HashBuilder.
    HashBuilder builder = new HashBuilder();

    boolean present_sid = true && (isSetSid());
    builder.append(present_sid);
    if (present_sid)
      builder.append(sid);

    boolean present_friendlyName = true && (isSetFriendlyName());
    builder.append(present_friendlyName);
    if (present_friendlyName)
      builder.append(friendlyName);

    boolean present_accessLevel = true;
    builder.append(present_accessLevel);
    if (present_accessLevel)
      builder.append(accessLevel);

    boolean present_security = true;
    builder.append(present_security);
    if (present_security)
      builder.append(security);

    boolean present_flags = true;
    builder.append(present_flags);
    if (present_flags)
      builder.append(flags);

    boolean present_version = true;
    builder.append(present_version);
    if (present_version)
      builder.append(version);

    boolean present_minSupportedVersion = true && (isSetMinSupportedVersion());
    builder.append(present_minSupportedVersion);
    if (present_minSupportedVersion)
      builder.append(minSupportedVersion);

    boolean present_appData = true && (isSetAppData());
    builder.append(present_appData);
    if (present_appData)
      builder.append(appData);

    return builder.toHashCode();
  }

  /**
   * When the classes differ, the result orders by class name. Otherwise it walks the fields in
   * declaration order, comparing presence before value, and returns the first non-zero result.
   * Unlike equals, the numeric fields use their isset flags here, so one side having accessLevel
   * set and the other not gives a non-zero result even when both values are 0. A null argument
   * throws NullPointerException from getClass().
   */
  @Override
  public int compareTo(Object otherObject) {
    if (!getClass().equals(otherObject.getClass())) {
      return getClass().getName().compareTo(otherObject.getClass().getName());
    }

    int lastComparison = 0;
    Description other = (Description)otherObject;

    // Presence decides first, so the value comparison below runs only when both sides have sid
    // set.
    lastComparison = CompareUtils.compareTo(isSetSid(), other.isSetSid());
    if (lastComparison != 0) {
      return lastComparison;
    }
    if (isSetSid()) {                                                                         lastComparison = CompareUtils.compareTo(this.sid, other.sid);
      if (lastComparison != 0) {
        return lastComparison;
      }
    }
    lastComparison = CompareUtils.compareTo(isSetFriendlyName(), other.isSetFriendlyName());
    if (lastComparison != 0) {
      return lastComparison;
    }
    if (isSetFriendlyName()) {                                                                         lastComparison = CompareUtils.compareTo(this.friendlyName, other.friendlyName);
      if (lastComparison != 0) {
        return lastComparison;
      }
    }
    lastComparison = CompareUtils.compareTo(isSetAccessLevel(), other.isSetAccessLevel());
    if (lastComparison != 0) {
      return lastComparison;
    }
    if (isSetAccessLevel()) {                                                                         lastComparison = CompareUtils.compareTo(this.accessLevel, other.accessLevel);
      if (lastComparison != 0) {
        return lastComparison;
      }
    }
    lastComparison = CompareUtils.compareTo(isSetSecurity(), other.isSetSecurity());
    if (lastComparison != 0) {
      return lastComparison;
    }
    if (isSetSecurity()) {                                                                         lastComparison = CompareUtils.compareTo(this.security, other.security);
      if (lastComparison != 0) {
        return lastComparison;
      }
    }
    lastComparison = CompareUtils.compareTo(isSetFlags(), other.isSetFlags());
    if (lastComparison != 0) {
      return lastComparison;
    }
    if (isSetFlags()) {                                                                         lastComparison = CompareUtils.compareTo(this.flags, other.flags);
      if (lastComparison != 0) {
        return lastComparison;
      }
    }
    lastComparison = CompareUtils.compareTo(isSetVersion(), other.isSetVersion());
    if (lastComparison != 0) {
      return lastComparison;
    }
    if (isSetVersion()) {                                                                         lastComparison = CompareUtils.compareTo(this.version, other.version);
      if (lastComparison != 0) {
        return lastComparison;
      }
    }
    lastComparison = CompareUtils.compareTo(isSetMinSupportedVersion(), other.isSetMinSupportedVersion());
    if (lastComparison != 0) {
      return lastComparison;
    }
    // Reached only when both flags agree, so minSupportedVersion values are compared only when
    // both are set.
    if (isSetMinSupportedVersion()) {                                                                         lastComparison = CompareUtils.compareTo(this.minSupportedVersion, other.minSupportedVersion);
      if (lastComparison != 0) {
        return lastComparison;
      }
    }
    lastComparison = CompareUtils.compareTo(isSetAppData(), other.isSetAppData());
    if (lastComparison != 0) {
      return lastComparison;
    }
    if (isSetAppData()) {                                                                         lastComparison = CompareUtils.compareTo(this.appData, other.appData);
      if (lastComparison != 0) {
        return lastComparison;
      }
    }
    return 0;
  }

  @Override
  public void read(TProtocol iprot) throws TException {
    // Reads field headers until the stop marker (type 0). Fields absent from the stream keep
    // whatever value and flag this instance already had, because read never resets them first.
    TField field;
    iprot.readStructBegin();
    while (true)
    {
      field = iprot.readFieldBegin();
      if (field.type == 0) { // stop
        break;
      }
      // Dispatches on field id. A known id arriving with an unexpected type, or any unknown id,
      // goes to TProtocolUtil.skip, which consumes the value so the next readFieldBegin starts at
      // the next field.
      switch (field.id) {
        case 1: // SID
          if (field.type == 11) { // string
            // Strings carry no flag; a non-null result is what makes sid present.
            this.sid = iprot.readString();
          } else {
            TProtocolUtil.skip(iprot, field.type);
          }
          break;
        case 2: // FRIENDLY_NAME
          if (field.type == 11) { // string
            this.friendlyName = iprot.readString();
          } else {
            TProtocolUtil.skip(iprot, field.type);
          }
          break;
        case 3: // ACCESS_LEVEL
          if (field.type == 8) { // i32
            this.accessLevel = iprot.readI32();
            // Marking the flag as each number is read lets callers tell a received 0 apart from an
            // absent field.
            this.__isset_vector[__ACCESSLEVEL_ISSET_ID] = true;
          } else {
            TProtocolUtil.skip(iprot, field.type);
          }
          break;
        case 6: // SECURITY
          if (field.type == 8) { // i32
            this.security = iprot.readI32();
            this.__isset_vector[__SECURITY_ISSET_ID] = true;
          } else {
            TProtocolUtil.skip(iprot, field.type);
          }
          break;
        case 7: // FLAGS
          if (field.type == 8) { // i32
            this.flags = iprot.readI32();
            this.__isset_vector[__FLAGS_ISSET_ID] = true;
          } else {
            TProtocolUtil.skip(iprot, field.type);
          }
          break;
        case 4: // VERSION
          if (field.type == 6) { // i16
            this.version = iprot.readI16();
            this.__isset_vector[__VERSION_ISSET_ID] = true;
          } else {
            TProtocolUtil.skip(iprot, field.type);
          }
          break;
        case 8: // MIN_SUPPORTED_VERSION
          if (field.type == 6) { // i16
            this.minSupportedVersion = iprot.readI16();
            // Only a received value marks minSupportedVersion set, and only then will write send
            // it back out.
            this.__isset_vector[__MINSUPPORTEDVERSION_ISSET_ID] = true;
          } else {
            TProtocolUtil.skip(iprot, field.type);
          }
          break;
        case 9: // APP_DATA
          if (field.type == 11) { // string
            this.appData = iprot.readString();
          } else {
            TProtocolUtil.skip(iprot, field.type);
          }
          break;
        default:
          TProtocolUtil.skip(iprot, field.type);
      }
      // Every header read, whether handled or skipped, is closed before the next one is read.
      iprot.readFieldEnd();
    }
    iprot.readStructEnd();

    // Runs after all fields are read, so it sees the complete struct.
    validate();
  }

  @Override
  public void write(TProtocol oprot) throws TException {
    // Validates before anything reaches the protocol, so validation runs before any bytes are
    // written.
    validate();

    oprot.writeStructBegin(new TStruct("Description"));
    // A null string is omitted entirely. accessLevel, version, security and flags are always
    // written even when unset, so a reader that uses this read marks all four as set.
    if (this.sid != null) {
      oprot.writeFieldBegin(SID_FIELD_DESC);
      oprot.writeString(this.sid);
      oprot.writeFieldEnd();
    }
    if (this.friendlyName != null) {
      oprot.writeFieldBegin(FRIENDLY_NAME_FIELD_DESC);
      oprot.writeString(this.friendlyName);
      oprot.writeFieldEnd();
    }
    oprot.writeFieldBegin(ACCESS_LEVEL_FIELD_DESC);
    oprot.writeI32(this.accessLevel);
    oprot.writeFieldEnd();
    oprot.writeFieldBegin(VERSION_FIELD_DESC);
    oprot.writeI16(this.version);
    oprot.writeFieldEnd();
    oprot.writeFieldBegin(SECURITY_FIELD_DESC);
    oprot.writeI32(this.security);
    oprot.writeFieldEnd();
    oprot.writeFieldBegin(FLAGS_FIELD_DESC);
    oprot.writeI32(this.flags);
    oprot.writeFieldEnd();
    // minSupportedVersion is the only number whose flag decides whether it is written.
    if (this.isSetMinSupportedVersion()) {
      oprot.writeFieldBegin(MIN_SUPPORTED_VERSION_FIELD_DESC);
      oprot.writeI16(this.minSupportedVersion);
      oprot.writeFieldEnd();
    }
    if (this.appData != null) {
      if (this.appData != null) {
        oprot.writeFieldBegin(APP_DATA_FIELD_DESC);
        oprot.writeString(this.appData);
        oprot.writeFieldEnd();
      }
    }
    // The stop marker ends the struct; read's loop breaks when it sees type 0.
    oprot.writeFieldStop();
    oprot.writeStructEnd();
  }

  @Override
  public String toString() {
    // For example, a fresh instance with friendlyName "TV" and version set to 1 prints
    // Description(sid:null, friendlyName:TV, accessLevel:0, security:0, flags:0, version:1).
    StringBuffer sb = new StringBuffer("Description(");
    sb.append("sid:");
    if (this.sid == null) {
      sb.append("null");
    } else {
      sb.append(this.sid);
    }
    sb.append(", ");
    sb.append("friendlyName:");
    if (this.friendlyName == null) {
      sb.append("null");
    } else {
      sb.append(this.friendlyName);
    }
    sb.append(", ");
    sb.append("accessLevel:");
    sb.append(this.accessLevel);
    sb.append(", ");
    sb.append("security:");
    sb.append(this.security);
    sb.append(", ");
    sb.append("flags:");
    sb.append(this.flags);
    sb.append(", ");
    sb.append("version:");
    sb.append(this.version);
    // minSupportedVersion appears only when set, and appData only when non-null. The other fields
    // always appear, with null strings printed as "null".
    if (this.isSetMinSupportedVersion()) {
      sb.append(", ");
      sb.append("minSupportedVersion:");
      sb.append(this.minSupportedVersion);
    }
    if (this.appData != null) {
      sb.append(", ");
      sb.append("appData:");
      if (this.appData == null) {
        sb.append("null");
      } else {
        sb.append(this.appData);
      }
    }
    sb.append(")");
    return sb.toString();
  }

  /**
   * Called at the end of read and the start of write. Its body is empty, so neither enforces any
   * field as required.
   */
  public void validate() throws TException {
  }

}
