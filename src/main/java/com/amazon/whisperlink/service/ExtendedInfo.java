/*
 * Holds optional descriptive strings about a device plus an optional nested Dictionary of
 * capabilities, and moves them to and from a Thrift protocol as a struct with field ids 1 to 7. A
 * field counts as set exactly when it is non-null, and that one rule drives the copy constructor,
 * equals, hashCode, compareTo, write and toString alike. read fills fields from the stream by id
 * and then calls validate. write calls validate, emits each non-null field in id order and ends
 * with a stop marker, so an unset field never appears on the wire.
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

public class ExtendedInfo implements SerializableStruct, Serializable {
   /**
    * Wire descriptors for write: type code 11 is a Thrift string and 12 a nested struct, and the
    * short is the field id. The ids and types here must stay in step with the cases and type
    * checks in read, or a written field would be skipped when read back.
    */
   private static final TField DEVICE_CLASS_MAJOR_FIELD_DESC = new TField("deviceClassMajor", (byte)11, (short)1);
   private static final TField DEVICE_CLASS_MINOR_FIELD_DESC = new TField("deviceClassMinor", (byte)11, (short)2);
   private static final TField MANUFACTURER_FIELD_DESC = new TField("manufacturer", (byte)11, (short)3);
   private static final TField MODEL_FIELD_DESC = new TField("model", (byte)11, (short)4);
   private static final TField OS_MAJOR_FIELD_DESC = new TField("OSMajor", (byte)11, (short)5);
   private static final TField OS_MINOR_FIELD_DESC = new TField("OSMinor", (byte)11, (short)6);
   private static final TField CAPABILITIES_FIELD_DESC = new TField("capabilities", (byte)12, (short)7);
   /**
    * The fields are public and may be assigned directly; presence is tracked only by null, with no
    * separate bitmap, so assigning null is the same as unsetting.
    */
   public String deviceClassMajor;
   public String deviceClassMinor;
   public String manufacturer;
   public String model;
   public String OSMajor;
   public String OSMinor;
   /**
    * Nested struct carried as field 7; it is the only member the six-argument constructor does not
    * fill.
    */
   public Dictionary capabilities;

   public ExtendedInfo() {
   }

   /**
    * Leaves capabilities null, so an instance built here writes no field 7 until setCapabilities
    * is called.
    */
   public ExtendedInfo(String deviceClassMajor, String deviceClassMinor, String manufacturer, String model, String OSMajor, String OSMinor) {
      this();
      this.deviceClassMajor = deviceClassMajor;
      this.deviceClassMinor = deviceClassMinor;
      this.manufacturer = manufacturer;
      this.model = model;
      this.OSMajor = OSMajor;
      this.OSMinor = OSMinor;
   }

   /**
    * Copies only set fields. Strings are shared, since they are immutable, while capabilities gets
    * a new Dictionary built from the other's, so assigning a different capabilities object to this
    * copy does not affect the source. A null argument throws NullPointerException at the first
    * isSet call.
    */
   public ExtendedInfo(ExtendedInfo other) {
      if (other.isSetDeviceClassMajor()) {
         this.deviceClassMajor = other.deviceClassMajor;
      }

      if (other.isSetDeviceClassMinor()) {
         this.deviceClassMinor = other.deviceClassMinor;
      }

      if (other.isSetManufacturer()) {
         this.manufacturer = other.manufacturer;
      }

      if (other.isSetModel()) {
         this.model = other.model;
      }

      if (other.isSetOSMajor()) {
         this.OSMajor = other.OSMajor;
      }

      if (other.isSetOSMinor()) {
         this.OSMinor = other.OSMinor;
      }

      if (other.isSetCapabilities()) {
         this.capabilities = new Dictionary(other.capabilities);
      }

   }

   /**
    * Delegates to the copy constructor, so how deeply capabilities is copied is whatever
    * Dictionary's copy constructor provides.
    */
   public ExtendedInfo deepCopy() {
      return new ExtendedInfo(this);
   }

   /**
    * After this every isSet method returns false and write emits only the struct begin, stop
    * marker and end.
    */
   public void clear() {
      this.deviceClassMajor = null;
      this.deviceClassMinor = null;
      this.manufacturer = null;
      this.model = null;
      this.OSMajor = null;
      this.OSMinor = null;
      this.capabilities = null;
   }

   public String getDeviceClassMajor() {
      return this.deviceClassMajor;
   }

   public void setDeviceClassMajor(String deviceClassMajor) {
      this.deviceClassMajor = deviceClassMajor;
   }

   /**
    * Identical in effect to setDeviceClassMajor(null).
    */
   public void unsetDeviceClassMajor() {
      this.deviceClassMajor = null;
   }

   public boolean isSetDeviceClassMajor() {
      return this.deviceClassMajor != null;
   }

   /**
    * Passing true has no effect, because presence is just non-null and there is no value to
    * restore; only false clears the field. The same holds for the other IsSet setters below.
    */
   public void setDeviceClassMajorIsSet(boolean value) {
      if (!value) {
         this.deviceClassMajor = null;
      }

   }

   public String getDeviceClassMinor() {
      return this.deviceClassMinor;
   }

   public void setDeviceClassMinor(String deviceClassMinor) {
      this.deviceClassMinor = deviceClassMinor;
   }

   public void unsetDeviceClassMinor() {
      this.deviceClassMinor = null;
   }

   public boolean isSetDeviceClassMinor() {
      return this.deviceClassMinor != null;
   }

   public void setDeviceClassMinorIsSet(boolean value) {
      if (!value) {
         this.deviceClassMinor = null;
      }

   }

   public String getManufacturer() {
      return this.manufacturer;
   }

   public void setManufacturer(String manufacturer) {
      this.manufacturer = manufacturer;
   }

   public void unsetManufacturer() {
      this.manufacturer = null;
   }

   public boolean isSetManufacturer() {
      return this.manufacturer != null;
   }

   public void setManufacturerIsSet(boolean value) {
      if (!value) {
         this.manufacturer = null;
      }

   }

   public String getModel() {
      return this.model;
   }

   public void setModel(String model) {
      this.model = model;
   }

   public void unsetModel() {
      this.model = null;
   }

   public boolean isSetModel() {
      return this.model != null;
   }

   public void setModelIsSet(boolean value) {
      if (!value) {
         this.model = null;
      }

   }

   public String getOSMajor() {
      return this.OSMajor;
   }

   public void setOSMajor(String OSMajor) {
      this.OSMajor = OSMajor;
   }

   public void unsetOSMajor() {
      this.OSMajor = null;
   }

   public boolean isSetOSMajor() {
      return this.OSMajor != null;
   }

   public void setOSMajorIsSet(boolean value) {
      if (!value) {
         this.OSMajor = null;
      }

   }

   public String getOSMinor() {
      return this.OSMinor;
   }

   public void setOSMinor(String OSMinor) {
      this.OSMinor = OSMinor;
   }

   public void unsetOSMinor() {
      this.OSMinor = null;
   }

   public boolean isSetOSMinor() {
      return this.OSMinor != null;
   }

   public void setOSMinorIsSet(boolean value) {
      if (!value) {
         this.OSMinor = null;
      }

   }

   public Dictionary getCapabilities() {
      return this.capabilities;
   }

   public void setCapabilities(Dictionary capabilities) {
      this.capabilities = capabilities;
   }

   public void unsetCapabilities() {
      this.capabilities = null;
   }

   public boolean isSetCapabilities() {
      return this.capabilities != null;
   }

   public void setCapabilitiesIsSet(boolean value) {
      if (!value) {
         this.capabilities = null;
      }

   }

   /**
    * Non-ExtendedInfo arguments are unequal; ExtendedInfo arguments go to the typed overload.
    */
   @Override
   public boolean equals(Object that) {
      if (that == null) {
         return false;
      } else {
         return that instanceof ExtendedInfo ? this.equals((ExtendedInfo)that) : false;
      }
   }

   /**
    * Walks the fields in id order. Both unset counts as a match, one set and one unset returns
    * false, and both set compares values with equals. For example, two objects with model "A" and
    * no OSMinor on either are equal, but giving only one of them an OSMinor makes them unequal
    * even if every other field matches.
    */
   public boolean equals(ExtendedInfo that) {
      if (that == null) {
         return false;
      } else {
         boolean this_present_deviceClassMajor = this.isSetDeviceClassMajor();
         boolean that_present_deviceClassMajor = that.isSetDeviceClassMajor();
         if (this_present_deviceClassMajor || that_present_deviceClassMajor) {
            if (!this_present_deviceClassMajor || !that_present_deviceClassMajor) {
               return false;
            }

            // Safe to dereference: reaching here means both sides passed the presence check above.
            if (!this.deviceClassMajor.equals(that.deviceClassMajor)) {
               return false;
            }
         }

         boolean this_present_deviceClassMinor = this.isSetDeviceClassMinor();
         boolean that_present_deviceClassMinor = that.isSetDeviceClassMinor();
         if (this_present_deviceClassMinor || that_present_deviceClassMinor) {
            if (!this_present_deviceClassMinor || !that_present_deviceClassMinor) {
               return false;
            }

            if (!this.deviceClassMinor.equals(that.deviceClassMinor)) {
               return false;
            }
         }

         boolean this_present_manufacturer = this.isSetManufacturer();
         boolean that_present_manufacturer = that.isSetManufacturer();
         if (this_present_manufacturer || that_present_manufacturer) {
            if (!this_present_manufacturer || !that_present_manufacturer) {
               return false;
            }

            if (!this.manufacturer.equals(that.manufacturer)) {
               return false;
            }
         }

         boolean this_present_model = this.isSetModel();
         boolean that_present_model = that.isSetModel();
         if (this_present_model || that_present_model) {
            if (!this_present_model || !that_present_model) {
               return false;
            }

            if (!this.model.equals(that.model)) {
               return false;
            }
         }

         boolean this_present_OSMajor = this.isSetOSMajor();
         boolean that_present_OSMajor = that.isSetOSMajor();
         if (this_present_OSMajor || that_present_OSMajor) {
            if (!this_present_OSMajor || !that_present_OSMajor) {
               return false;
            }

            if (!this.OSMajor.equals(that.OSMajor)) {
               return false;
            }
         }

         boolean this_present_OSMinor = this.isSetOSMinor();
         boolean that_present_OSMinor = that.isSetOSMinor();
         if (this_present_OSMinor || that_present_OSMinor) {
            if (!this_present_OSMinor || !that_present_OSMinor) {
               return false;
            }

            if (!this.OSMinor.equals(that.OSMinor)) {
               return false;
            }
         }

         boolean this_present_capabilities = this.isSetCapabilities();
         boolean that_present_capabilities = that.isSetCapabilities();
         if (this_present_capabilities || that_present_capabilities) {
            if (!this_present_capabilities || !that_present_capabilities) {
               return false;
            }

            if (!this.capabilities.equals(that.capabilities)) {
               return false;
            }
         }

         return true;
      }
   }

   /**
    * Appends a presence flag for every field and the value only when set, mirroring equals, so two
    * equal objects feed the builder the same sequence. An unset field still contributes its false
    * flag, which keeps "model unset" distinct from a shifted sequence of other fields.
    */
   @Override
   public int hashCode() {
      HashBuilder builder = new HashBuilder();
      boolean present_deviceClassMajor = true && this.isSetDeviceClassMajor();
      builder.append(present_deviceClassMajor);
      if (present_deviceClassMajor) {
         builder.append(this.deviceClassMajor);
      }

      boolean present_deviceClassMinor = true && this.isSetDeviceClassMinor();
      builder.append(present_deviceClassMinor);
      if (present_deviceClassMinor) {
         builder.append(this.deviceClassMinor);
      }

      boolean present_manufacturer = true && this.isSetManufacturer();
      builder.append(present_manufacturer);
      if (present_manufacturer) {
         builder.append(this.manufacturer);
      }

      boolean present_model = true && this.isSetModel();
      builder.append(present_model);
      if (present_model) {
         builder.append(this.model);
      }

      boolean present_OSMajor = true && this.isSetOSMajor();
      builder.append(present_OSMajor);
      if (present_OSMajor) {
         builder.append(this.OSMajor);
      }

      boolean present_OSMinor = true && this.isSetOSMinor();
      builder.append(present_OSMinor);
      if (present_OSMinor) {
         builder.append(this.OSMinor);
      }

      boolean present_capabilities = true && this.isSetCapabilities();
      builder.append(present_capabilities);
      if (present_capabilities) {
         builder.append(this.capabilities);
      }

      return builder.build();
   }

   /**
    * Objects of a different runtime class are ordered by class name. A null argument throws
    * NullPointerException from getClass.
    */
   @Override
   public int compareTo(Object otherObject) {
      if (!this.getClass().equals(otherObject.getClass())) {
         return this.getClass().getName().compareTo(otherObject.getClass().getName());
      } else {
         ExtendedInfo other = (ExtendedInfo)otherObject;
         int lastComparison = 0;
         // For each field in id order, presence is compared first and the value only when both
         // sides have it; the first nonzero result is returned. For example, with equal
         // deviceClassMajor and only one side holding deviceClassMinor, the answer comes from the
         // presence comparison for field 2 and later fields are never examined.
         lastComparison = CompareUtils.compare(this.isSetDeviceClassMajor(), other.isSetDeviceClassMajor());
         if (lastComparison != 0) {
            return lastComparison;
         } else {
            // Presence already matched, so checking this side alone means both sides are set.
            if (this.isSetDeviceClassMajor()) {
               lastComparison = CompareUtils.compare(this.deviceClassMajor, other.deviceClassMajor);
               if (lastComparison != 0) {
                  return lastComparison;
               }
            }

            lastComparison = CompareUtils.compare(this.isSetDeviceClassMinor(), other.isSetDeviceClassMinor());
            if (lastComparison != 0) {
               return lastComparison;
            } else {
               if (this.isSetDeviceClassMinor()) {
                  lastComparison = CompareUtils.compare(this.deviceClassMinor, other.deviceClassMinor);
                  if (lastComparison != 0) {
                     return lastComparison;
                  }
               }

               lastComparison = CompareUtils.compare(this.isSetManufacturer(), other.isSetManufacturer());
               if (lastComparison != 0) {
                  return lastComparison;
               } else {
                  if (this.isSetManufacturer()) {
                     lastComparison = CompareUtils.compare(this.manufacturer, other.manufacturer);
                     if (lastComparison != 0) {
                        return lastComparison;
                     }
                  }

                  lastComparison = CompareUtils.compare(this.isSetModel(), other.isSetModel());
                  if (lastComparison != 0) {
                     return lastComparison;
                  } else {
                     if (this.isSetModel()) {
                        lastComparison = CompareUtils.compare(this.model, other.model);
                        if (lastComparison != 0) {
                           return lastComparison;
                        }
                     }

                     lastComparison = CompareUtils.compare(this.isSetOSMajor(), other.isSetOSMajor());
                     if (lastComparison != 0) {
                        return lastComparison;
                     } else {
                        if (this.isSetOSMajor()) {
                           lastComparison = CompareUtils.compare(this.OSMajor, other.OSMajor);
                           if (lastComparison != 0) {
                              return lastComparison;
                           }
                        }

                        lastComparison = CompareUtils.compare(this.isSetOSMinor(), other.isSetOSMinor());
                        if (lastComparison != 0) {
                           return lastComparison;
                        } else {
                           if (this.isSetOSMinor()) {
                              lastComparison = CompareUtils.compare(this.OSMinor, other.OSMinor);
                              if (lastComparison != 0) {
                                 return lastComparison;
                              }
                           }

                           lastComparison = CompareUtils.compare(this.isSetCapabilities(), other.isSetCapabilities());
                           if (lastComparison != 0) {
                              return lastComparison;
                           } else {
                              if (this.isSetCapabilities()) {
                                 // Ordering of capabilities is delegated to Dictionary's own
                                 // compareTo.
                                 lastComparison = this.capabilities.compareTo(other.capabilities);
                                 if (lastComparison != 0) {
                                    return lastComparison;
                                 }
                              }

                              // All seven fields matched in presence and value.
                              return 0;
                           }
                        }
                     }
                  }
               }
            }
         }
      }
   }

   /**
    * Does not clear first: a field absent from the stream keeps whatever value this object already
    * held, so call clear() before reusing an instance if stale values matter. If an id appears
    * twice, the later value overwrites the earlier.
    */
   @Override
   public void read(TProtocol iprot) throws TException {
      TField field = null;
      iprot.readStructBegin();

      // Each pass consumes one field header, then its payload or a skip, then its end, until the
      // stop marker returns from inside the loop.
      while(true) {
         field = iprot.readFieldBegin();
         // a field type of 0 marks the end of the struct
         if (field.type == 0) {
            iprot.readStructEnd();
            this.validate();
            return;
         }

         // A known id arriving with an unexpected wire type is skipped and leaves that field
         // untouched; any unknown id is skipped as well, so extra fields in the stream do not
         // cause an error.
         switch(field.id) {
         case 1:
            if (field.type == 11) {
               this.deviceClassMajor = iprot.readString();
            } else {
               TProtocolUtil.skip(iprot, field.type);
            }
            break;
         case 2:
            if (field.type == 11) {
               this.deviceClassMinor = iprot.readString();
            } else {
               TProtocolUtil.skip(iprot, field.type);
            }
            break;
         case 3:
            if (field.type == 11) {
               this.manufacturer = iprot.readString();
            } else {
               TProtocolUtil.skip(iprot, field.type);
            }
            break;
         case 4:
            if (field.type == 11) {
               this.model = iprot.readString();
            } else {
               TProtocolUtil.skip(iprot, field.type);
            }
            break;
         case 5:
            if (field.type == 11) {
               this.OSMajor = iprot.readString();
            } else {
               TProtocolUtil.skip(iprot, field.type);
            }
            break;
         case 6:
            if (field.type == 11) {
               this.OSMinor = iprot.readString();
            } else {
               TProtocolUtil.skip(iprot, field.type);
            }
            break;
         case 7:
            if (field.type == 12) {
               // A fresh Dictionary is created each time field 7 arrives, replacing any earlier
               // one rather than merging into it.
               this.capabilities = new Dictionary();
               this.capabilities.read(iprot);
            } else {
               TProtocolUtil.skip(iprot, field.type);
            }
            break;
         default:
            TProtocolUtil.skip(iprot, field.type);
         }

         // Every field, whether read or skipped, is closed before the next readFieldBegin.
         iprot.readFieldEnd();
      }
   }

   /**
    * Emits fields in ascending id order and only when non-null; the trailing writeFieldStop is
    * what lets the loop in read end.
    */
   @Override
   public void write(TProtocol oprot) throws TException {
      this.validate();
      oprot.writeStructBegin(new TStruct("ExtendedInfo"));
      // Tests != null directly, which agrees with the isSet methods.
      if (this.deviceClassMajor != null) {
         oprot.writeFieldBegin(DEVICE_CLASS_MAJOR_FIELD_DESC);
         oprot.writeString(this.deviceClassMajor);
         oprot.writeFieldEnd();
      }

      if (this.deviceClassMinor != null) {
         oprot.writeFieldBegin(DEVICE_CLASS_MINOR_FIELD_DESC);
         oprot.writeString(this.deviceClassMinor);
         oprot.writeFieldEnd();
      }

      if (this.manufacturer != null) {
         oprot.writeFieldBegin(MANUFACTURER_FIELD_DESC);
         oprot.writeString(this.manufacturer);
         oprot.writeFieldEnd();
      }

      if (this.model != null) {
         oprot.writeFieldBegin(MODEL_FIELD_DESC);
         oprot.writeString(this.model);
         oprot.writeFieldEnd();
      }

      if (this.OSMajor != null) {
         oprot.writeFieldBegin(OS_MAJOR_FIELD_DESC);
         oprot.writeString(this.OSMajor);
         oprot.writeFieldEnd();
      }

      if (this.OSMinor != null) {
         oprot.writeFieldBegin(OS_MINOR_FIELD_DESC);
         oprot.writeString(this.OSMinor);
         oprot.writeFieldEnd();
      }

      if (this.capabilities != null && this.capabilities != null) {
         oprot.writeFieldBegin(CAPABILITIES_FIELD_DESC);
         // The nested struct writes its own begin, fields, stop marker and end inside this field.
         this.capabilities.write(oprot);
         oprot.writeFieldEnd();
      }

      oprot.writeFieldStop();
      oprot.writeStructEnd();
   }

   /**
    * Always prints all six string fields, showing null for unset ones, but prints capabilities
    * only when it is set, so an absent "capabilities:" entry in the output means the field is
    * unset.
    */
   @Override
   public String toString() {
      StringBuffer sb = new StringBuffer("ExtendedInfo(");
      sb.append("deviceClassMajor:");
      String thisDeviceClassMajor = this.deviceClassMajor;
      if (thisDeviceClassMajor == null) {
         sb.append("null");
      } else {
         sb.append(thisDeviceClassMajor);
      }

      sb.append(", ");
      sb.append("deviceClassMinor:");
      String thisDeviceClassMinor = this.deviceClassMinor;
      if (thisDeviceClassMinor == null) {
         sb.append("null");
      } else {
         sb.append(thisDeviceClassMinor);
      }

      sb.append(", ");
      sb.append("manufacturer:");
      String thisManufacturer = this.manufacturer;
      if (thisManufacturer == null) {
         sb.append("null");
      } else {
         sb.append(thisManufacturer);
      }

      sb.append(", ");
      sb.append("model:");
      String thisModel = this.model;
      if (thisModel == null) {
         sb.append("null");
      } else {
         sb.append(thisModel);
      }

      sb.append(", ");
      sb.append("OSMajor:");
      String thisOSMajor = this.OSMajor;
      if (thisOSMajor == null) {
         sb.append("null");
      } else {
         sb.append(thisOSMajor);
      }

      sb.append(", ");
      sb.append("OSMinor:");
      String thisOSMinor = this.OSMinor;
      if (thisOSMinor == null) {
         sb.append("null");
      } else {
         sb.append(thisOSMinor);
      }

      if (this.isSetCapabilities()) {
         sb.append(", ");
         sb.append("capabilities:");
         Dictionary thisCapabilities = this.capabilities;
         if (thisCapabilities == null) {
            sb.append("null");
         } else {
            sb.append(thisCapabilities);
         }
      }

      sb.append(")");
      return sb.toString();
   }

   /**
    * Called by read after the stop marker and by write before anything is written, so any check
    * placed here runs on both paths.
    */
   public void validate() throws TException {
   }
}
