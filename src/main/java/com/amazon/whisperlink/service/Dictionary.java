/*
 * Holds a Thrift struct with a 16-bit version and an optional string-to-string map, and moves it
 * to and from a TProtocol field by field. read walks incoming fields by id and fills the members,
 * and write emits version and then the map when it is non-null. Version presence is kept in a
 * one-slot boolean array, while map presence is simply entries being non-null. The copy
 * constructor and compareTo use both kinds of presence, but equals and hashCode always treat
 * version as present.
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

public class Dictionary
  implements SerializableStruct, Serializable
{
  private static final TField VERSION_FIELD_DESC;
  private static final TField ENTRIES_FIELD_DESC;
  public short version;
  private static final int __VERSION_ISSET_ID = 0;
  /**
   * Slot 0 records whether version was assigned, since a primitive short cannot be null; compareTo
   * reads it, and read and the setters update it.
   */
  private boolean[] __isset_vector;
  /**
   * Null means the field is absent, and write then omits field 2 entirely.
   */
  public Map<String, String> entries;
  
  public Dictionary()
  {
    this.__isset_vector = new boolean[1];
  }
  
  public Dictionary(short version, Map<String, String> entries)
  {
    // Runs the no-arg constructor first so the isset array exists before setVersionIsSet writes
    // slot 0.
    this();
    this.version = version;
    setVersionIsSet(true);
    // The map is kept by reference, so later changes by the caller show up in this struct.
    this.entries = entries;
  }
  
  public Dictionary(Dictionary other)
  {
    this.__isset_vector = new boolean[1];
    // Copies the presence flags so an unset version in other stays unset in the copy.
    System.arraycopy(other.__isset_vector, 0, this.__isset_vector, 0, other.__isset_vector.length);
    this.version = other.version;
    if (other.entries != null)
    {
      // A fresh HashMap keeps the copy's map apart from other's; the String keys and values are
      // shared, being immutable.
      Map<String, String> __this__entries = new HashMap();
      for (Map.Entry<String, String> other_element : other.entries.entrySet())
      {
        String other_element_key = (String)other_element.getKey();
        String other_element_value = (String)other_element.getValue();
        
        String __this__entries_copy_key = other_element_key;
        
        String __this__entries_copy_value = other_element_value;
        
        __this__entries.put(__this__entries_copy_key, __this__entries_copy_value);
      }
      this.entries = __this__entries;
    }
  }
  
  public Dictionary deepCopy()
  {
    return new Dictionary(this);
  }
  
  public void clear()
  {
    setVersionIsSet(false);
    this.version = 0;
    this.entries = null;
  }
  
  public short getVersion()
  {
    return this.version;
  }
  
  public void setVersion(short version)
  {
    this.version = version;
    setVersionIsSet(true);
  }
  
  public void unsetVersion()
  {
    this.__isset_vector[0] = false;
  }
  
  public boolean isSetVersion()
  {
    return this.__isset_vector[0];
  }
  
  public void setVersionIsSet(boolean value)
  {
    this.__isset_vector[0] = value;
  }
  
  public int getEntriesSize()
  {
    return this.entries == null ? 0 : this.entries.size();
  }
  
  public void putToEntries(String key, String val)
  {
    // Creates the map lazily, so the first put on an absent field makes it present.
    if (this.entries == null) {
      this.entries = new HashMap();
    }
    this.entries.put(key, val);
  }
  
  public Map<String, String> getEntries()
  {
    return this.entries;
  }
  
  public void setEntries(Map<String, String> entries)
  {
    this.entries = entries;
  }
  
  public void unsetEntries()
  {
    this.entries = null;
  }
  
  public boolean isSetEntries()
  {
    return this.entries != null;
  }
  
  public void setEntriesIsSet(boolean value)
  {
    // Passing true does nothing; the field only becomes present when a non-null map is assigned.
    if (!value) {
      this.entries = null;
    }
  }
  
  @Override
  public boolean equals(Object that)
  {
    if (that == null) {
      return false;
    }
    if ((that instanceof Dictionary)) {
      return equals((Dictionary)that);
    }
    return false;
  }
  
  public boolean equals(Dictionary that)
  {
    if (that == null) {
      return false;
    }
    // Version presence is fixed at true, so two instances with the same version value match even
    // if one has its isset flag cleared.
    boolean this_present_version = true;
    
    boolean that_present_version = true;
    if ((this_present_version) || (that_present_version))
    {
      if (!this_present_version) {
        return false;
      }
      if (!that_present_version) {
        return false;
      }
      if (this.version != that.version) {
        return false;
      }
    }
    // Entries match only when both are null or both maps are equal by Map.equals; null and an
    // empty map count as different.
    boolean this_present_entries = this.entries != null;
    
    boolean that_present_entries = that.entries != null;
    if ((this_present_entries) || (that_present_entries))
    {
      if (!this_present_entries) {
        return false;
      }
      if (!that_present_entries) {
        return false;
      }
      if (!this.entries.equals(that.entries)) {
        return false;
      }
    }
    return true;
  }
  
  @Override
  public int hashCode()
  {
    HashBuilder builder = new HashBuilder();
    // Appends a constant true for version presence, mirroring equals so that equal objects hash
    // alike.
    builder.append(true);
    builder.append(this.version);
    boolean present_entries = this.entries != null;
    builder.append(present_entries);
    if (present_entries) {
      builder.append(this.entries);
    }
    return builder.build();
  }
  
  @Override
  public int compareTo(Object otherObject)
  {
    // An object of another class is ordered by class name instead of failing on the cast.
    if (!getClass().equals(otherObject.getClass())) {
      return getClass().getName().compareTo(otherObject.getClass().getName());
    }
    int lastComparison = 0;
    
    Dictionary other = (Dictionary)otherObject;
    // The isset flags decide first, and the version value is compared only when both flags agree
    // and this one is set.
    lastComparison = CompareUtils.compare(this.__isset_vector[0], other.__isset_vector[0]);
    if (lastComparison != 0) {
      return lastComparison;
    }
    if (this.__isset_vector[0])
    {
      lastComparison = CompareUtils.compare(this.version, other.version);
      if (lastComparison != 0) {
        return lastComparison;
      }
    }
    boolean this_present_entries = this.entries != null;
    
    boolean other_present_entries = other.entries != null;
    lastComparison = CompareUtils.compare(this_present_entries, other_present_entries);
    if (lastComparison != 0) {
      return lastComparison;
    }
    if (this.entries != null)
    {
      lastComparison = CompareUtils.compare(this.entries, other.entries);
      if (lastComparison != 0) {
        return lastComparison;
      }
    }
    return 0;
  }
  
  @Override
  public void read(TProtocol iprot)
    throws TException
  {
    TField __field = null;
    
    iprot.readStructBegin();
    // Loops until a STOP field (type 0) ends the struct; members not assigned in the loop keep the
    // values they had before read.
    for (;;)
    {
      __field = iprot.readFieldBegin();
      if (__field.type == 0) {
        break;
      }
      switch (__field.id)
      {
      case 1: 
        // Type 6 is the Thrift I16 code; a field 1 of any other type is skipped, leaving version
        // unchanged.
        if (__field.type == 6)
        {
          this.version = iprot.readI16();
          setVersionIsSet(true);
        }
        else
        {
          TProtocolUtil.skip(iprot, __field.type);
        }
        break;
      case 2: 
        // Type 13 is the Thrift MAP code. The old map is replaced, not merged, and a key repeated
        // in the stream keeps its last value.
        if (__field.type == 13)
        {
          TMap mapHeader = iprot.readMapBegin();
          this.entries = new HashMap();
          for (int i = 0; i < mapHeader.size; i++)
          {
            String key = null;
            String value = null;
            key = iprot.readString();
            
            value = iprot.readString();
            
            this.entries.put(key, value);
          }
          iprot.readMapEnd();
        }
        else
        {
          TProtocolUtil.skip(iprot, __field.type);
        }
        break;
      // Unknown field ids are skipped, so input with extra fields can still be read.
      default: 
        TProtocolUtil.skip(iprot, __field.type);
      }
      iprot.readFieldEnd();
    }
    iprot.readStructEnd();
    
    validate();
  }
  
  @Override
  public void write(TProtocol oprot)
    throws TException
  {
    validate();
    
    oprot.writeStructBegin(new TStruct("Dictionary"));
    // Version is written on every call even when its isset flag is false.
    oprot.writeFieldBegin(VERSION_FIELD_DESC);
    oprot.writeI16(this.version);
    oprot.writeFieldEnd();
    if (this.entries != null)
    {
      oprot.writeFieldBegin(ENTRIES_FIELD_DESC);
      // Type code 11 is Thrift STRING for both keys and values, matching the readString calls in
      // read.
      oprot.writeMapBegin(new TMap((byte)11, (byte)11, this.entries.size()));
      for (Map.Entry<String, String> entry : this.entries.entrySet())
      {
        oprot.writeString((String)entry.getKey());
        oprot.writeString((String)entry.getValue());
      }
      oprot.writeMapEnd();
      oprot.writeFieldEnd();
    }
    oprot.writeFieldStop();
    oprot.writeStructEnd();
  }
  
  @Override
  public String toString()
  {
    StringBuffer sb = new StringBuffer("Dictionary(");
    
    sb.append("version:");
    sb.append(this.version);
    sb.append(", ");
    sb.append("entries:");
    if (this.entries == null) {
      sb.append("null");
    } else {
      sb.append(this.entries);
    }
    
    sb.append(")");
    return sb.toString();
  }
  
  public void validate()
    throws TException
  {}
  
  static
  {
    // These ids and type codes must agree with the checks in read.
    VERSION_FIELD_DESC = new TField("version", (byte)6, (short)1);
    ENTRIES_FIELD_DESC = new TField("entries", (byte)13, (short)2);
  }
}
