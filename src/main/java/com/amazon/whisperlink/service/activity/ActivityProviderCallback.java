/*
 * Defines the wire messages and both ends of a Thrift callback service that reports activity
 * changes: nine argument structs, the Iface listing the nine notifications, a Client that sends
 * them and a Processor that receives them. On the sending side a Client method fills the matching
 * _args struct, writes it inside a call message on its output protocol and flushes, then returns
 * without reading anything back. On the receiving side Processor.process reads a message header,
 * picks the _args struct by message name, decodes it with read and hands the decoded fields to the
 * Iface implementation it was built with. The ids and type codes in each struct's field
 * descriptors must match the cases in that struct's read switch, or the receiving peer skips those
 * fields as unknown.
 */
package com.amazon.whisperlink.service.activity;

import com.amazon.whisperlink.service.Device;
import com.amazon.whisperlink.service.DeviceCallback;
import com.amazon.whisperlink.service.event.Property;

import org.apache.thrift.TApplicationException;
import com.amazon.whisperplay.thrift.ClientFactory2;
import org.apache.thrift.TException;
import com.amazon.whisperplay.thrift.ServiceClient;
import org.apache.thrift.TProcessor;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.apache.thrift.protocol.TField;
import org.apache.thrift.protocol.TList;
import org.apache.thrift.protocol.TMessage;
import org.apache.thrift.protocol.TProtocol;
import org.apache.thrift.protocol.TProtocolException;
import org.apache.thrift.protocol.TProtocolUtil;
import org.apache.thrift.protocol.TStruct;

/**
 * Holds no state of its own; it only groups the nested types, so that sender and receiver share
 * one set of message names and field layouts.
 */
public class ActivityProviderCallback {

  /**
   * Argument struct for the activitiesFound message: field 1 is the origin Device as a struct and
   * field 2 is a list of WPActivity structs. Either field may be null, both after the no-arg
   * constructor and after read of a message that leaves it out.
   */
  public static final class activitiesFound_args implements Serializable {
	public Device origin;
	public List<WPActivity> activities;
 
    public activitiesFound_args() {
    }

    /**
     * Stores the given references as they are; the list is not copied, so the contents it has when
     * write runs are what get sent.
     */
    public activitiesFound_args(
      Device origin, 
      List<WPActivity> activities)
    {
      this();
      this.origin = origin;
      this.activities = activities;
    }

    /**
     * Decodes fields until the stop marker, in whatever order they arrive. Each known id is
     * accepted only with its expected Thrift type code (12 for a struct, 15 for a list); a wrong
     * type or an unknown id is passed to TProtocolUtil.skip, so extra fields from a peer with a
     * wider layout do not break decoding. A field that never arrives keeps its current value.
     */
    public void read(TProtocol iprot) throws TException {
      {
        iprot.readStructBegin();
        while (true)
        {
          TField schemeField;
          schemeField = iprot.readFieldBegin();
          byte type_ = schemeField.type;
          // Type 0 is Thrift's STOP marker, the same one write emits with writeFieldStop; it ends
          // the loop before readFieldEnd is called for it.
          if (type_ == 0) {
            break;
          }
          switch (schemeField.id) {
            case 1: 
              if (type_ == 12) {
                // A fresh Device is built each time, so if id 1 appears twice the later value
                // replaces the earlier one instead of merging into it.
                this.origin = new Device();
                origin.read(iprot);
              } else {
                TProtocolUtil.skip(iprot, type_);
              }
              break;
            case 2: 
              if (type_ == 15) {
                // The list header gives the element count that drives the loop; for example a
                // header with size 3 makes exactly three WPActivity reads in a row, in wire order.
                TList list = iprot.readListBegin();
                // A new list replaces any earlier one, so a zero-length list on the wire yields an
                // empty, non-null list, while an absent field 2 leaves activities null.
                activities = new ArrayList<WPActivity>();
                for (int i = 0; i < list.size; i++) {
                  WPActivity activity;
                  activity = new WPActivity();
                  activity.read(iprot);
                  activities.add(activity);
                }
                iprot.readListEnd();
              } else {
                TProtocolUtil.skip(iprot, type_);
              }
              break;
          default: 
            TProtocolUtil.skip(iprot, type_);
            break;
          }
          // Pairs with readFieldBegin for every field, whether it was decoded or skipped.
          iprot.readFieldEnd();
        }
        iprot.readStructEnd();

      }
    }

    /**
     * Encodes only non-null fields, in id order, then a stop marker; a null field is simply absent
     * on the wire, and read on the other side then leaves it null. Each list element must be
     * non-null, because write is called on it.
     */
    public void write(TProtocol oprot) throws TException {
      {
        oprot.writeStructBegin(new TStruct("activitiesFound_args"));
        if (this.origin != null) {
          oprot.writeFieldBegin(ORIGIN_FIELD_DESC);
          origin.write(oprot);
          oprot.writeFieldEnd();
        }
        if (this.activities != null) {
          oprot.writeFieldBegin(ACTIVITIES_FIELD_DESC);
          { 
            // The header records element type 12 (struct) and the count taken from size() before
            // iterating; with two activities the header says two structs and exactly two struct
            // bodies follow.
            oprot.writeListBegin(new TList((byte) 12, activities.size())); 
            for (WPActivity activity : activities) 
              { 
              activity.write(oprot); 
            } 
            oprot.writeListEnd(); 
          } 
          oprot.writeFieldEnd();
        }
        oprot.writeFieldStop();
        oprot.writeStructEnd();

      }
    }

    /**
     * Each descriptor gives a field's name, type code and id; the id and type code must agree with
     * the matching case in read, or the receiver skips the field.
     */
    private static final TField ORIGIN_FIELD_DESC   = new TField("origin", (byte) 12, (short)1);
    private static final TField ACTIVITIES_FIELD_DESC   = new TField("activities", (byte) 15, (short)2);
  }

  /**
   * Argument struct for propertyChanged: three struct fields, origin (id 1), activityKey (id 2)
   * and property (id 3), each of which may be left out on the wire.
   */
  public static final class propertyChanged_args implements Serializable {
	public Device origin;
	public BasicActivityKey activityKey;
	public Property property;
 
    public propertyChanged_args() {
    }

    public propertyChanged_args(
      Device origin, 
      BasicActivityKey activityKey, 
      Property property)
    {
      this();
      this.origin = origin;
      this.activityKey = activityKey;
      this.property = property;
    }

    /**
     * Same stop-terminated loop as the other structs here, but every case expects type 12; for
     * example a property sent as a list (type 15) under id 3 fails the check, is skipped, and
     * property stays as it was.
     */
    public void read(TProtocol iprot) throws TException {
      {
        iprot.readStructBegin();
        while (true)
        {
          TField schemeField;
          schemeField = iprot.readFieldBegin();
          byte type_ = schemeField.type;
          if (type_ == 0) {
            break;
          }
          switch (schemeField.id) {
            case 1: 
              if (type_ == 12) {
                this.origin = new Device();
                origin.read(iprot);
              } else {
                TProtocolUtil.skip(iprot, type_);
              }
              break;
            case 2: 
              if (type_ == 12) {
                this.activityKey = new BasicActivityKey();
                activityKey.read(iprot);
              } else {
                TProtocolUtil.skip(iprot, type_);
              }
              break;
            case 3: 
              if (type_ == 12) {
                this.property = new Property();
                property.read(iprot);
              } else {
                TProtocolUtil.skip(iprot, type_);
              }
              break;
          default: 
            TProtocolUtil.skip(iprot, type_);
            break;
          }
          iprot.readFieldEnd();
        }
        iprot.readStructEnd();

      }
    }

    /**
     * With all three fields null this still writes a well-formed empty struct: struct begin, stop
     * marker, struct end.
     */
    public void write(TProtocol oprot) throws TException {
      {
        oprot.writeStructBegin(new TStruct("propertyChanged_args"));
        if (this.origin != null) {
          oprot.writeFieldBegin(ORIGIN_FIELD_DESC);
          origin.write(oprot);
          oprot.writeFieldEnd();
        }
        if (this.activityKey != null) {
          oprot.writeFieldBegin(ACTIVITY_KEY_FIELD_DESC);
          activityKey.write(oprot);
          oprot.writeFieldEnd();
        }
        if (this.property != null) {
          oprot.writeFieldBegin(PROPERTY_FIELD_DESC);
          property.write(oprot);
          oprot.writeFieldEnd();
        }
        oprot.writeFieldStop();
        oprot.writeStructEnd();

      }
    }

    private static final TField ORIGIN_FIELD_DESC   = new TField("origin", (byte) 12, (short)1);
    private static final TField ACTIVITY_KEY_FIELD_DESC   = new TField("activityKey", (byte) 12, (short)2);
    private static final TField PROPERTY_FIELD_DESC   = new TField("property", (byte) 12, (short)3);
  }

  /**
   * Argument struct for propertiesChanged: the same layout as propertyChanged_args except that
   * field 3 carries a list of Property structs instead of a single one.
   */
  public static final class propertiesChanged_args implements Serializable {
	public Device origin;
	public BasicActivityKey activityKey;
	public List<Property> properties;
 
    public propertiesChanged_args() {
    }

    public propertiesChanged_args(
      Device origin, 
      BasicActivityKey activityKey, 
      List<Property> properties)
    {
      this();
      this.origin = origin;
      this.activityKey = activityKey;
      this.properties = properties;
    }

    /**
     * Field 3 must arrive as a list (type 15); the loop then reads exactly the header's count of
     * Property structs, and any other type under id 3 is skipped.
     */
    public void read(TProtocol iprot) throws TException {
      {
        iprot.readStructBegin();
        while (true)
        {
          TField schemeField;
          schemeField = iprot.readFieldBegin();
          byte type_ = schemeField.type;
          if (type_ == 0) {
            break;
          }
          switch (schemeField.id) {
            case 1: 
              if (type_ == 12) {
                this.origin = new Device();
                origin.read(iprot);
              } else {
                TProtocolUtil.skip(iprot, type_);
              }
              break;
            case 2: 
              if (type_ == 12) {
                this.activityKey = new BasicActivityKey();
                activityKey.read(iprot);
              } else {
                TProtocolUtil.skip(iprot, type_);
              }
              break;
            case 3: 
              if (type_ == 15) {
                TList list = iprot.readListBegin();
                // Built fresh, so a zero-length list decodes to an empty list while an absent
                // field 3 leaves properties null; the Iface handler can tell these two cases
                // apart.
                properties = new ArrayList<Property>();
                for (int i = 0; i < list.size; i++) {
                  Property property;
                  property = new Property();
                  property.read(iprot);
                  properties.add(property);
                }
                iprot.readListEnd();
              } else {
                TProtocolUtil.skip(iprot, type_);
              }
              break;
          default: 
            TProtocolUtil.skip(iprot, type_);
            break;
          }
          iprot.readFieldEnd();
        }
        iprot.readStructEnd();

      }
    }

    public void write(TProtocol oprot) throws TException {
      {
        oprot.writeStructBegin(new TStruct("propertiesChanged_args"));
        if (this.origin != null) {
          oprot.writeFieldBegin(ORIGIN_FIELD_DESC);
          origin.write(oprot);
          oprot.writeFieldEnd();
        }
        if (this.activityKey != null) {
          oprot.writeFieldBegin(ACTIVITY_KEY_FIELD_DESC);
          activityKey.write(oprot);
          oprot.writeFieldEnd();
        }
        if (this.properties != null) {
          oprot.writeFieldBegin(PROPERTIES_FIELD_DESC);
          { 
            // The count in the header comes from properties.size(), so it matches the number of
            // elements written only while the list is not changed during the loop.
            oprot.writeListBegin(new TList((byte) 12, properties.size())); 
            for (Property property : properties) 
              { 
              property.write(oprot); 
            } 
            oprot.writeListEnd(); 
          } 
          oprot.writeFieldEnd();
        }
        oprot.writeFieldStop();
        oprot.writeStructEnd();

      }
    }

    private static final TField ORIGIN_FIELD_DESC   = new TField("origin", (byte) 12, (short)1);
    private static final TField ACTIVITY_KEY_FIELD_DESC   = new TField("activityKey", (byte) 12, (short)2);
    private static final TField PROPERTIES_FIELD_DESC   = new TField("properties", (byte) 15, (short)3);
  }

  /**
   * Adds field 4, dataSource, a DeviceCallback struct, to the propertyChanged layout; ids 1 to 3
   * keep the same names and type codes as in propertyChanged_args.
   */
  public static final class extendedPropertyChanged_args implements Serializable {
	public Device origin;
	public BasicActivityKey activityKey;
	public Property property;
	public DeviceCallback dataSource;
 
    public extendedPropertyChanged_args() {
    }

    public extendedPropertyChanged_args(
      Device origin, 
      BasicActivityKey activityKey, 
      Property property, 
      DeviceCallback dataSource)
    {
      this();
      this.origin = origin;
      this.activityKey = activityKey;
      this.property = property;
      this.dataSource = dataSource;
    }

    /**
     * Four ids are recognised and each must be a struct (type 12). A repeated id overwrites the
     * earlier value, and a missing dataSource stays null, which the Processor passes on to the
     * handler unchanged.
     */
    public void read(TProtocol iprot) throws TException {
      {
        iprot.readStructBegin();
        while (true)
        {
          TField schemeField;
          schemeField = iprot.readFieldBegin();
          byte type_ = schemeField.type;
          if (type_ == 0) {
            break;
          }
          switch (schemeField.id) {
            case 1: 
              if (type_ == 12) {
                this.origin = new Device();
                origin.read(iprot);
              } else {
                TProtocolUtil.skip(iprot, type_);
              }
              break;
            case 2: 
              if (type_ == 12) {
                this.activityKey = new BasicActivityKey();
                activityKey.read(iprot);
              } else {
                TProtocolUtil.skip(iprot, type_);
              }
              break;
            case 3: 
              if (type_ == 12) {
                this.property = new Property();
                property.read(iprot);
              } else {
                TProtocolUtil.skip(iprot, type_);
              }
              break;
            case 4: 
              if (type_ == 12) {
                this.dataSource = new DeviceCallback();
                dataSource.read(iprot);
              } else {
                TProtocolUtil.skip(iprot, type_);
              }
              break;
          default: 
            TProtocolUtil.skip(iprot, type_);
            break;
          }
          iprot.readFieldEnd();
        }
        iprot.readStructEnd();

      }
    }

    /**
     * Each of the four fields has its own null check, so leaving out dataSource still sends ids 1
     * to 3 followed by the stop marker.
     */
    public void write(TProtocol oprot) throws TException {
      {
        oprot.writeStructBegin(new TStruct("extendedPropertyChanged_args"));
        if (this.origin != null) {
          oprot.writeFieldBegin(ORIGIN_FIELD_DESC);
          origin.write(oprot);
          oprot.writeFieldEnd();
        }
        if (this.activityKey != null) {
          oprot.writeFieldBegin(ACTIVITY_KEY_FIELD_DESC);
          activityKey.write(oprot);
          oprot.writeFieldEnd();
        }
        if (this.property != null) {
          oprot.writeFieldBegin(PROPERTY_FIELD_DESC);
          property.write(oprot);
          oprot.writeFieldEnd();
        }
        if (this.dataSource != null) {
          oprot.writeFieldBegin(DATA_SOURCE_FIELD_DESC);
          dataSource.write(oprot);
          oprot.writeFieldEnd();
        }
        oprot.writeFieldStop();
        oprot.writeStructEnd();

      }
    }

    private static final TField ORIGIN_FIELD_DESC   = new TField("origin", (byte) 12, (short)1);
    private static final TField ACTIVITY_KEY_FIELD_DESC   = new TField("activityKey", (byte) 12, (short)2);
    private static final TField PROPERTY_FIELD_DESC   = new TField("property", (byte) 12, (short)3);
    private static final TField DATA_SOURCE_FIELD_DESC   = new TField("dataSource", (byte) 12, (short)4);
  }

  /**
   * List form of extendedPropertyChanged_args: field 3 is a list of Property structs and field 4
   * the DeviceCallback.
   */
  public static final class extendedPropertiesChanged_args implements Serializable {
	public Device origin;
	public BasicActivityKey activityKey;
	public List<Property> properties;
	public DeviceCallback dataSource;
 
    public extendedPropertiesChanged_args() {
    }

    public extendedPropertiesChanged_args(
      Device origin, 
      BasicActivityKey activityKey, 
      List<Property> properties, 
      DeviceCallback dataSource)
    {
      this();
      this.origin = origin;
      this.activityKey = activityKey;
      this.properties = properties;
      this.dataSource = dataSource;
    }

    /**
     * Fields are matched by id, not by position; for a message carrying ids 1, 3 and 4, origin,
     * properties and dataSource are set and activityKey stays null.
     */
    public void read(TProtocol iprot) throws TException {
      {
        iprot.readStructBegin();
        while (true)
        {
          TField schemeField;
          schemeField = iprot.readFieldBegin();
          byte type_ = schemeField.type;
          if (type_ == 0) {
            break;
          }
          switch (schemeField.id) {
            case 1: 
              if (type_ == 12) {
                this.origin = new Device();
                origin.read(iprot);
              } else {
                TProtocolUtil.skip(iprot, type_);
              }
              break;
            case 2: 
              if (type_ == 12) {
                this.activityKey = new BasicActivityKey();
                activityKey.read(iprot);
              } else {
                TProtocolUtil.skip(iprot, type_);
              }
              break;
            case 3: 
              if (type_ == 15) {
                TList list = iprot.readListBegin();
                properties = new ArrayList<Property>();
                for (int i = 0; i < list.size; i++) {
                  Property property;
                  property = new Property();
                  property.read(iprot);
                  properties.add(property);
                }
                iprot.readListEnd();
              } else {
                TProtocolUtil.skip(iprot, type_);
              }
              break;
            case 4: 
              if (type_ == 12) {
                this.dataSource = new DeviceCallback();
                dataSource.read(iprot);
              } else {
                TProtocolUtil.skip(iprot, type_);
              }
              break;
          default: 
            TProtocolUtil.skip(iprot, type_);
            break;
          }
          iprot.readFieldEnd();
        }
        iprot.readStructEnd();

      }
    }

    /**
     * Fields go out in id order 1 to 4, each guarded separately, so one null field does not stop
     * the later ones from being sent.
     */
    public void write(TProtocol oprot) throws TException {
      {
        oprot.writeStructBegin(new TStruct("extendedPropertiesChanged_args"));
        if (this.origin != null) {
          oprot.writeFieldBegin(ORIGIN_FIELD_DESC);
          origin.write(oprot);
          oprot.writeFieldEnd();
        }
        if (this.activityKey != null) {
          oprot.writeFieldBegin(ACTIVITY_KEY_FIELD_DESC);
          activityKey.write(oprot);
          oprot.writeFieldEnd();
        }
        if (this.properties != null) {
          oprot.writeFieldBegin(PROPERTIES_FIELD_DESC);
          { 
            // Element type 12 plus the list's current size form the header; an empty list still
            // writes a header with count 0 and no elements.
            oprot.writeListBegin(new TList((byte) 12, properties.size())); 
            for (Property property : properties) 
              { 
              property.write(oprot); 
            } 
            oprot.writeListEnd(); 
          } 
          oprot.writeFieldEnd();
        }
        if (this.dataSource != null) {
          oprot.writeFieldBegin(DATA_SOURCE_FIELD_DESC);
          dataSource.write(oprot);
          oprot.writeFieldEnd();
        }
        oprot.writeFieldStop();
        oprot.writeStructEnd();

      }
    }

    private static final TField ORIGIN_FIELD_DESC   = new TField("origin", (byte) 12, (short)1);
    private static final TField ACTIVITY_KEY_FIELD_DESC   = new TField("activityKey", (byte) 12, (short)2);
    private static final TField PROPERTIES_FIELD_DESC   = new TField("properties", (byte) 15, (short)3);
    private static final TField DATA_SOURCE_FIELD_DESC   = new TField("dataSource", (byte) 12, (short)4);
  }

  /**
   * Argument struct for activityAdded: the origin Device and one WPActivity, as struct fields 1
   * and 2.
   */
  public static final class activityAdded_args implements Serializable {
	public Device origin;
	public WPActivity activity;
 
    public activityAdded_args() {
    }

    public activityAdded_args(
      Device origin, 
      WPActivity activity)
    {
      this();
      this.origin = origin;
      this.activity = activity;
    }

    /**
     * Unlike activitiesFound_args, field 2 here is a single struct, so a list sent under id 2
     * (type 15) fails the type check and is skipped, leaving activity unset.
     */
    public void read(TProtocol iprot) throws TException {
      {
        iprot.readStructBegin();
        while (true)
        {
          TField schemeField;
          schemeField = iprot.readFieldBegin();
          byte type_ = schemeField.type;
          if (type_ == 0) {
            break;
          }
          switch (schemeField.id) {
            case 1: 
              if (type_ == 12) {
                this.origin = new Device();
                origin.read(iprot);
              } else {
                TProtocolUtil.skip(iprot, type_);
              }
              break;
            case 2: 
              if (type_ == 12) {
                this.activity = new WPActivity();
                activity.read(iprot);
              } else {
                TProtocolUtil.skip(iprot, type_);
              }
              break;
          default: 
            TProtocolUtil.skip(iprot, type_);
            break;
          }
          iprot.readFieldEnd();
        }
        iprot.readStructEnd();

      }
    }

    public void write(TProtocol oprot) throws TException {
      {
        oprot.writeStructBegin(new TStruct("activityAdded_args"));
        if (this.origin != null) {
          oprot.writeFieldBegin(ORIGIN_FIELD_DESC);
          origin.write(oprot);
          oprot.writeFieldEnd();
        }
        if (this.activity != null) {
          oprot.writeFieldBegin(ACTIVITY_FIELD_DESC);
          activity.write(oprot);
          oprot.writeFieldEnd();
        }
        oprot.writeFieldStop();
        oprot.writeStructEnd();

      }
    }

    private static final TField ORIGIN_FIELD_DESC   = new TField("origin", (byte) 12, (short)1);
    private static final TField ACTIVITY_FIELD_DESC   = new TField("activity", (byte) 12, (short)2);
  }

  /**
   * Argument struct for activityRemoved; it names the activity only by its BasicActivityKey, not
   * by a full WPActivity.
   */
  public static final class activityRemoved_args implements Serializable {
	public Device origin;
	public BasicActivityKey activityKey;
 
    public activityRemoved_args() {
    }

    public activityRemoved_args(
      Device origin, 
      BasicActivityKey activityKey)
    {
      this();
      this.origin = origin;
      this.activityKey = activityKey;
    }

    public void read(TProtocol iprot) throws TException {
      {
        iprot.readStructBegin();
        while (true)
        {
          TField schemeField;
          schemeField = iprot.readFieldBegin();
          byte type_ = schemeField.type;
          if (type_ == 0) {
            break;
          }
          switch (schemeField.id) {
            case 1: 
              if (type_ == 12) {
                this.origin = new Device();
                origin.read(iprot);
              } else {
                TProtocolUtil.skip(iprot, type_);
              }
              break;
            case 2: 
              if (type_ == 12) {
                this.activityKey = new BasicActivityKey();
                activityKey.read(iprot);
              } else {
                TProtocolUtil.skip(iprot, type_);
              }
              break;
          default: 
            TProtocolUtil.skip(iprot, type_);
            break;
          }
          iprot.readFieldEnd();
        }
        iprot.readStructEnd();

      }
    }

    /**
     * Writes at most two fields; with both null only the struct framing and the stop marker go
     * out.
     */
    public void write(TProtocol oprot) throws TException {
      {
        oprot.writeStructBegin(new TStruct("activityRemoved_args"));
        if (this.origin != null) {
          oprot.writeFieldBegin(ORIGIN_FIELD_DESC);
          origin.write(oprot);
          oprot.writeFieldEnd();
        }
        if (this.activityKey != null) {
          oprot.writeFieldBegin(ACTIVITY_KEY_FIELD_DESC);
          activityKey.write(oprot);
          oprot.writeFieldEnd();
        }
        oprot.writeFieldStop();
        oprot.writeStructEnd();

      }
    }

    private static final TField ORIGIN_FIELD_DESC   = new TField("origin", (byte) 12, (short)1);
    private static final TField ACTIVITY_KEY_FIELD_DESC   = new TField("activityKey", (byte) 12, (short)2);
  }

  /**
   * Argument struct for activityDevicesModified: origin, the activity key and, as field 3, a list
   * of Device structs.
   */
  public static final class activityDevicesModified_args implements Serializable {
	public Device origin;
	public BasicActivityKey activityKey;
	public List<Device> devices;
 
    public activityDevicesModified_args() {
    }

    public activityDevicesModified_args(
      Device origin, 
      BasicActivityKey activityKey, 
      List<Device> devices)
    {
      this();
      this.origin = origin;
      this.activityKey = activityKey;
      this.devices = devices;
    }

    public void read(TProtocol iprot) throws TException {
      {
        iprot.readStructBegin();
        while (true)
        {
          TField schemeField;
          schemeField = iprot.readFieldBegin();
          byte type_ = schemeField.type;
          if (type_ == 0) {
            break;
          }
          switch (schemeField.id) {
            case 1: 
              if (type_ == 12) {
                this.origin = new Device();
                origin.read(iprot);
              } else {
                TProtocolUtil.skip(iprot, type_);
              }
              break;
            case 2: 
              if (type_ == 12) {
                this.activityKey = new BasicActivityKey();
                activityKey.read(iprot);
              } else {
                TProtocolUtil.skip(iprot, type_);
              }
              break;
            case 3: 
              if (type_ == 15) {
                TList list = iprot.readListBegin();
                devices = new ArrayList<Device>();
                // Each element is decoded into its own new Device; with a header count of 2 the
                // list ends up holding two entries in wire order.
                for (int i = 0; i < list.size; i++) {
                  Device device;
                  device = new Device();
                  device.read(iprot);
                  devices.add(device);
                }
                iprot.readListEnd();
              } else {
                TProtocolUtil.skip(iprot, type_);
              }
              break;
          default: 
            TProtocolUtil.skip(iprot, type_);
            break;
          }
          iprot.readFieldEnd();
        }
        iprot.readStructEnd();

      }
    }

    public void write(TProtocol oprot) throws TException {
      {
        oprot.writeStructBegin(new TStruct("activityDevicesModified_args"));
        if (this.origin != null) {
          oprot.writeFieldBegin(ORIGIN_FIELD_DESC);
          origin.write(oprot);
          oprot.writeFieldEnd();
        }
        if (this.activityKey != null) {
          oprot.writeFieldBegin(ACTIVITY_KEY_FIELD_DESC);
          activityKey.write(oprot);
          oprot.writeFieldEnd();
        }
        if (this.devices != null) {
          oprot.writeFieldBegin(DEVICES_FIELD_DESC);
          { 
            // The header declares struct elements and the count from devices.size(); every element
            // is then written by calling its own write.
            oprot.writeListBegin(new TList((byte) 12, devices.size())); 
            for (Device device : devices) 
              { 
              device.write(oprot); 
            } 
            oprot.writeListEnd(); 
          } 
          oprot.writeFieldEnd();
        }
        oprot.writeFieldStop();
        oprot.writeStructEnd();

      }
    }

    private static final TField ORIGIN_FIELD_DESC   = new TField("origin", (byte) 12, (short)1);
    private static final TField ACTIVITY_KEY_FIELD_DESC   = new TField("activityKey", (byte) 12, (short)2);
    private static final TField DEVICES_FIELD_DESC   = new TField("devices", (byte) 15, (short)3);
  }

  /**
   * Argument struct for activityAccessLevelChanged; it is the only struct in this service with a
   * non-struct field, since newAccessLevel travels as a 32-bit integer (type 8).
   */
  public static final class activityAccessLevelChanged_args implements Serializable {
	public Device origin;
	public BasicActivityKey activityKey;
	public ActivityAccessLevel newAccessLevel;
	public Device changeRequester;
 
    public activityAccessLevelChanged_args() {
    }

    public activityAccessLevelChanged_args(
      Device origin, 
      BasicActivityKey activityKey, 
      ActivityAccessLevel newAccessLevel, 
      Device changeRequester)
    {
      this();
      this.origin = origin;
      this.activityKey = activityKey;
      this.newAccessLevel = newAccessLevel;
      this.changeRequester = changeRequester;
    }

    public void read(TProtocol iprot) throws TException {
      {
        iprot.readStructBegin();
        while (true)
        {
          TField schemeField;
          schemeField = iprot.readFieldBegin();
          byte type_ = schemeField.type;
          if (type_ == 0) {
            break;
          }
          switch (schemeField.id) {
            case 1: 
              if (type_ == 12) {
                this.origin = new Device();
                origin.read(iprot);
              } else {
                TProtocolUtil.skip(iprot, type_);
              }
              break;
            case 2: 
              if (type_ == 12) {
                this.activityKey = new BasicActivityKey();
                activityKey.read(iprot);
              } else {
                TProtocolUtil.skip(iprot, type_);
              }
              break;
            case 3: 
              if (type_ == 8) {
                // The integer is turned back into an ActivityAccessLevel through findByValue, and
                // whatever that lookup returns is stored with no further check here.
                this.newAccessLevel = ActivityAccessLevel.findByValue(iprot.readI32());
              } else {
                TProtocolUtil.skip(iprot, type_);
              }
              break;
            case 4: 
              if (type_ == 12) {
                this.changeRequester = new Device();
                changeRequester.read(iprot);
              } else {
                TProtocolUtil.skip(iprot, type_);
              }
              break;
          default: 
            TProtocolUtil.skip(iprot, type_);
            break;
          }
          iprot.readFieldEnd();
        }
        iprot.readStructEnd();

      }
    }

    public void write(TProtocol oprot) throws TException {
      {
        oprot.writeStructBegin(new TStruct("activityAccessLevelChanged_args"));
        if (this.origin != null) {
          oprot.writeFieldBegin(ORIGIN_FIELD_DESC);
          origin.write(oprot);
          oprot.writeFieldEnd();
        }
        if (this.activityKey != null) {
          oprot.writeFieldBegin(ACTIVITY_KEY_FIELD_DESC);
          activityKey.write(oprot);
          oprot.writeFieldEnd();
        }
        if (this.newAccessLevel != null) {
          oprot.writeFieldBegin(NEW_ACCESS_LEVEL_FIELD_DESC);
          // The enum is sent as getValue(), so the receiving side must map the same integers
          // through findByValue for the value to survive the round trip.
          oprot.writeI32(newAccessLevel.getValue());
          oprot.writeFieldEnd();
        }
        if (this.changeRequester != null) {
          oprot.writeFieldBegin(CHANGE_REQUESTER_FIELD_DESC);
          changeRequester.write(oprot);
          oprot.writeFieldEnd();
        }
        oprot.writeFieldStop();
        oprot.writeStructEnd();

      }
    }

    private static final TField ORIGIN_FIELD_DESC   = new TField("origin", (byte) 12, (short)1);
    private static final TField ACTIVITY_KEY_FIELD_DESC   = new TField("activityKey", (byte) 12, (short)2);
    /**
     * Type code 8 here must match the check in read, which accepts only type 8 for id 3.
     */
    private static final TField NEW_ACCESS_LEVEL_FIELD_DESC   = new TField("newAccessLevel", (byte) 8, (short)3);
    private static final TField CHANGE_REQUESTER_FIELD_DESC   = new TField("changeRequester", (byte) 12, (short)4);
  }

  /**
   * The nine notifications, each returning void and taking the origin Device first. Client
   * implements it to send them, and Processor calls an implementation of it to deliver them.
   */
  public interface Iface {

    public void activitiesFound(Device origin, List<WPActivity> activities) throws TException;

    public void propertyChanged(Device origin, BasicActivityKey activityKey, Property property) throws TException;

    public void propertiesChanged(Device origin, BasicActivityKey activityKey, List<Property> properties) throws TException;

    public void extendedPropertyChanged(Device origin, BasicActivityKey activityKey, Property property, DeviceCallback dataSource) throws TException;

    public void extendedPropertiesChanged(Device origin, BasicActivityKey activityKey, List<Property> properties, DeviceCallback dataSource) throws TException;

    public void activityAdded(Device origin, WPActivity activity) throws TException;

    public void activityRemoved(Device origin, BasicActivityKey activityKey) throws TException;

    public void activityDevicesModified(Device origin, BasicActivityKey activityKey, List<Device> devices) throws TException;

    public void activityAccessLevelChanged(Device origin, BasicActivityKey activityKey, ActivityAccessLevel newAccessLevel, Device changeRequester) throws TException;

  }

  /**
   * Sends each Iface call as a Thrift call message on oprot_ and returns after flushing; no method
   * here reads from iprot_, which is kept only for getInputProtocol. Every call shares oprot_ and
   * the seqid_ counter, with no synchronization.
   */
  public static class Client implements ServiceClient, Iface {
    /**
     * The two protocols may be the same object, as Factory.getClient(TProtocol) arranges.
     */
    public Client(TProtocol iprot, TProtocol oprot)
    {
      iprot_ = iprot;
      oprot_ = oprot;
    }

    protected TProtocol iprot_;
    protected TProtocol oprot_;
    /**
     * Starts at 0 and is pre-incremented per call, so the first message carries seqid 1 and the
     * second 2; past Integer.MAX_VALUE it wraps to Integer.MIN_VALUE under Java int arithmetic.
     */
    protected int seqid_;

    @Override
    public TProtocol getInputProtocol()
    {
      return this.iprot_;
    }

    @Override
    public TProtocol getOutputProtocol()
    {
      return this.oprot_;
    }

    @Override
    public void activitiesFound(Device origin, List<WPActivity> activities)
      throws TException
    {
      // Message type 1 is Thrift's CALL; the header has to precede the args struct and be closed
      // by writeMessageEnd after it.
      oprot_.writeMessageBegin(new TMessage("activitiesFound", (byte) 1, ++seqid_));
      // A fresh args object per call, filled through its fields rather than the constructor; its
      // write leaves out any argument passed as null.
      activitiesFound_args args = new activitiesFound_args();
      args.origin = origin;
      args.activities = activities;
      args.write(oprot_);
      oprot_.writeMessageEnd();
      // Flushing pushes the buffered message onto the transport; the method then returns at once,
      // without waiting for any reply.
      oprot_.getTransport().flush();
      return;
    }

    @Override
    public void propertyChanged(Device origin, BasicActivityKey activityKey, Property property)
      throws TException
    {
      oprot_.writeMessageBegin(new TMessage("propertyChanged", (byte) 1, ++seqid_));
      propertyChanged_args args = new propertyChanged_args();
      args.origin = origin;
      args.activityKey = activityKey;
      args.property = property;
      // A null activityKey or property is not rejected here; the field is simply left out of the
      // message and reaches the handler as null.
      args.write(oprot_);
      oprot_.writeMessageEnd();
      oprot_.getTransport().flush();
      return;
    }

    @Override
    public void propertiesChanged(Device origin, BasicActivityKey activityKey, List<Property> properties)
      throws TException
    {
      // Same send sequence as activitiesFound: message header, args struct, message end, flush.
      oprot_.writeMessageBegin(new TMessage("propertiesChanged", (byte) 1, ++seqid_));
      propertiesChanged_args args = new propertiesChanged_args();
      args.origin = origin;
      args.activityKey = activityKey;
      args.properties = properties;
      args.write(oprot_);
      oprot_.writeMessageEnd();
      oprot_.getTransport().flush();
      return;
    }

    @Override
    public void extendedPropertyChanged(Device origin, BasicActivityKey activityKey, Property property, DeviceCallback dataSource)
      throws TException
    {
      // seqid_ is incremented while the TMessage is built, before writeMessageBegin runs, so a
      // call whose write throws still uses up a sequence number.
      oprot_.writeMessageBegin(new TMessage("extendedPropertyChanged", (byte) 1, ++seqid_));
      extendedPropertyChanged_args args = new extendedPropertyChanged_args();
      args.origin = origin;
      args.activityKey = activityKey;
      args.property = property;
      args.dataSource = dataSource;
      args.write(oprot_);
      oprot_.writeMessageEnd();
      oprot_.getTransport().flush();
      return;
    }

    @Override
    public void extendedPropertiesChanged(Device origin, BasicActivityKey activityKey, List<Property> properties, DeviceCallback dataSource)
      throws TException
    {
      oprot_.writeMessageBegin(new TMessage("extendedPropertiesChanged", (byte) 1, ++seqid_));
      extendedPropertiesChanged_args args = new extendedPropertiesChanged_args();
      args.origin = origin;
      args.activityKey = activityKey;
      args.properties = properties;
      args.dataSource = dataSource;
      args.write(oprot_);
      oprot_.writeMessageEnd();
      oprot_.getTransport().flush();
      return;
    }

    @Override
    public void activityAdded(Device origin, WPActivity activity)
      throws TException
    {
      // Sends a single WPActivity struct, whereas activitiesFound sends a list of them.
      oprot_.writeMessageBegin(new TMessage("activityAdded", (byte) 1, ++seqid_));
      activityAdded_args args = new activityAdded_args();
      args.origin = origin;
      args.activity = activity;
      args.write(oprot_);
      oprot_.writeMessageEnd();
      oprot_.getTransport().flush();
      return;
    }

    @Override
    public void activityRemoved(Device origin, BasicActivityKey activityKey)
      throws TException
    {
      oprot_.writeMessageBegin(new TMessage("activityRemoved", (byte) 1, ++seqid_));
      activityRemoved_args args = new activityRemoved_args();
      args.origin = origin;
      args.activityKey = activityKey;
      args.write(oprot_);
      oprot_.writeMessageEnd();
      oprot_.getTransport().flush();
      return;
    }

    @Override
    public void activityDevicesModified(Device origin, BasicActivityKey activityKey, List<Device> devices)
      throws TException
    {
      // The devices list is read at write time, element by element, exactly as it stands during
      // the call.
      oprot_.writeMessageBegin(new TMessage("activityDevicesModified", (byte) 1, ++seqid_));
      activityDevicesModified_args args = new activityDevicesModified_args();
      args.origin = origin;
      args.activityKey = activityKey;
      args.devices = devices;
      args.write(oprot_);
      oprot_.writeMessageEnd();
      oprot_.getTransport().flush();
      return;
    }

    @Override
    public void activityAccessLevelChanged(Device origin, BasicActivityKey activityKey, ActivityAccessLevel newAccessLevel, Device changeRequester)
      throws TException
    {
      oprot_.writeMessageBegin(new TMessage("activityAccessLevelChanged", (byte) 1, ++seqid_));
      activityAccessLevelChanged_args args = new activityAccessLevelChanged_args();
      args.origin = origin;
      args.activityKey = activityKey;
      // A null newAccessLevel leaves field 3 out entirely; it is not encoded as any default
      // integer.
      args.newAccessLevel = newAccessLevel;
      args.changeRequester = changeRequester;
      args.write(oprot_);
      oprot_.writeMessageEnd();
      oprot_.getTransport().flush();
      return;
    }

  /**
   * Nested inside Client, so it is referred to as Client.Factory. The single-argument form uses
   * one protocol for both directions, and the two-argument form keeps them separate.
   */
  public static class Factory implements ClientFactory2<Client>
  {
    @Override
    public Client getClient(TProtocol prot)
    {
      return new Client(prot, prot);
    }

    @Override
    public Client getClient(TProtocol iProt, TProtocol oProt)
    {
      return new Client(iProt, oProt);
    }
  }
  }

  /**
   * Receives messages and dispatches them to iface_ by message name; it writes a reply only for an
   * unknown name or a protocol error, never after a successful handler call.
   */
  public static class Processor<I extends Iface> implements TProcessor {
    private Iface iface_;

    public Processor(Iface iface)
    {
      this.iface_ = iface;
    }

    @Override
    public boolean process(TProtocol iprot, TProtocol oprot) throws TException {
      // Passing null makes the three-argument form read the message header itself.
      return process(iprot, oprot, null);
    }

    /**
     * A non-null mesg means the caller has already consumed the header from iprot, so it must not
     * be read again; with null the header is read here. Returns true after a dispatch or an
     * unknown-name reply, and false after a TProtocolException.
     */
    public boolean process(TProtocol iprot, TProtocol oprot, TMessage mesg) throws TException {
      TMessage msg = mesg == null ? iprot.readMessageBegin() : mesg;
      // Kept so that the error reply can echo the caller's sequence number.
      int seqid = msg.seqid;
      // Only TProtocolException is caught. Any other TException, including one thrown by
      // the Iface handler, escapes this method with no fault reply written.
      try {
        // Names are compared exactly and case-sensitively with equals, down a fixed chain, and the
        // first match wins.
        if (msg.name.equals("activitiesFound"))
        {
          activitiesFound_args pargs = new activitiesFound_args();
          pargs.read(iprot);
          // The whole message is consumed before the handler runs, so the input is already at the
          // next message when the handler is called.
          iprot.readMessageEnd();
          // Fields missing from the message arrive as null; the handler gets no other sign of
          // which ones were left out.
          iface_.activitiesFound(pargs.origin, pargs.activities);
        }
        else if (msg.name.equals("propertyChanged"))
        {
          propertyChanged_args pargs = new propertyChanged_args();
          pargs.read(iprot);
          iprot.readMessageEnd();
          iface_.propertyChanged(pargs.origin, pargs.activityKey, pargs.property);
        }
        else if (msg.name.equals("propertiesChanged"))
        {
          propertiesChanged_args pargs = new propertiesChanged_args();
          pargs.read(iprot);
          iprot.readMessageEnd();
          iface_.propertiesChanged(pargs.origin, pargs.activityKey, pargs.properties);
        }
        else if (msg.name.equals("extendedPropertyChanged"))
        {
          extendedPropertyChanged_args pargs = new extendedPropertyChanged_args();
          pargs.read(iprot);
          iprot.readMessageEnd();
          // dataSource is passed on as decoded and is null if the sender left field 4 out.
          iface_.extendedPropertyChanged(pargs.origin, pargs.activityKey, pargs.property, pargs.dataSource);
        }
        else if (msg.name.equals("extendedPropertiesChanged"))
        {
          extendedPropertiesChanged_args pargs = new extendedPropertiesChanged_args();
          pargs.read(iprot);
          iprot.readMessageEnd();
          iface_.extendedPropertiesChanged(pargs.origin, pargs.activityKey, pargs.properties, pargs.dataSource);
        }
        else if (msg.name.equals("activityAdded"))
        {
          activityAdded_args pargs = new activityAdded_args();
          pargs.read(iprot);
          iprot.readMessageEnd();
          iface_.activityAdded(pargs.origin, pargs.activity);
        }
        else if (msg.name.equals("activityRemoved"))
        {
          activityRemoved_args pargs = new activityRemoved_args();
          pargs.read(iprot);
          iprot.readMessageEnd();
          iface_.activityRemoved(pargs.origin, pargs.activityKey);
        }
        else if (msg.name.equals("activityDevicesModified"))
        {
          activityDevicesModified_args pargs = new activityDevicesModified_args();
          pargs.read(iprot);
          iprot.readMessageEnd();
          iface_.activityDevicesModified(pargs.origin, pargs.activityKey, pargs.devices);
        }
        else if (msg.name.equals("activityAccessLevelChanged"))
        {
          activityAccessLevelChanged_args pargs = new activityAccessLevelChanged_args();
          pargs.read(iprot);
          iprot.readMessageEnd();
          // newAccessLevel is whatever findByValue returned for the received integer during read.
          iface_.activityAccessLevelChanged(pargs.origin, pargs.activityKey, pargs.newAccessLevel, pargs.changeRequester);
        }
        else
        {
          // Unknown method: skip the arguments and reply with an exception message
          TProtocolUtil.skip(iprot, (byte) 12);
          // Closing the message after skipping its argument struct finishes consuming the unknown
          // call before the reply is written.
          iprot.readMessageEnd();
          // Code 1 is TApplicationException.UNKNOWN_METHOD; for example a message named foo gets
          // the text Invalid method name: 'foo'.
          TApplicationException x = new TApplicationException(1, "Invalid method name: '"+msg.name+"'");
          // Message type 3 is Thrift's EXCEPTION; the reply reuses the incoming name and seqid so
          // the sender can match it to its call.
          oprot.writeMessageBegin(new TMessage(msg.name, (byte) 3, msg.seqid));
          x.write(oprot);
          oprot.writeMessageEnd();
          oprot.getTransport().flush();
        }
        // Reached both after a dispatched call and after an unknown-name reply, so true does not
        // mean a handler actually ran.
        return true;
      } catch (TProtocolException pfe) {
        // Closes the input message before the error reply is written, the same order the
        // unknown-name branch uses.
        iprot.readMessageEnd();
        // Code 7 is TApplicationException.PROTOCOL_ERROR and carries the decoding exception's
        // message as its text.
        TApplicationException x = new TApplicationException(7, pfe.getMessage());
        oprot.writeMessageBegin(new TMessage(msg.name, (byte) 3, seqid));
        x.write(oprot);
        oprot.writeMessageEnd();
        oprot.getTransport().flush();
        // false tells the caller of process that the message failed to decode, even though an
        // error reply was sent.
        return false;
      }
    }
  }
}
