/*
 * Holds one data session record (an int id, a string key, a byte count, a DeviceCallback exporter
 * and an optional MIME type) and moves it across a Thrift TProtocol. The two primitive fields
 * record whether they were assigned in a two-slot boolean array. The three reference fields count
 * as present only when non-null. read fills the fields from a stream one field at a time, write
 * emits them in id order, and equals, hashCode and compareTo walk the same five fields in that
 * order.
 */
package com.amazon.whisperlink.service.data;

import com.amazon.whisperlink.service.DeviceCallback;

import com.amazon.whisperplay.thrift.CompareUtils;
import com.amazon.whisperplay.thrift.HashBuilder;
import org.apache.thrift.TException;
import com.amazon.whisperplay.thrift.SerializableStruct;

import java.io.Serializable;

import org.apache.thrift.protocol.TField;
import org.apache.thrift.protocol.TProtocol;
import org.apache.thrift.protocol.TProtocolUtil;
import org.apache.thrift.protocol.TStruct;

public class Session implements SerializableStruct, Serializable {
   /**
    * Each descriptor pairs a field name with its Thrift type code (8 i32, 11 string, 10 i64, 12
    * struct) and its field id; read checks incoming ids 1 to 5 against these same type codes, so
    * the two must change together.
    */
   private static final TField SESSION_ID_FIELD_DESC = new TField("sessionId", (byte) 8, (short)1);
   private static final TField DATA_KEY_FIELD_DESC = new TField("dataKey", (byte) 11, (short)2);
   private static final TField TOTAL_BYTES_FIELD_DESC = new TField("totalBytes", (byte) 10, (short)3);
   private static final TField DATA_EXPORTER_FIELD_DESC = new TField("dataExporter", (byte) 12, (short)4);
   private static final TField MIME_TYPE_FIELD_DESC = new TField("mimeType", (byte) 11, (short)5);
   /**
    * Slot indices into __isset_vector: slot 0 records whether sessionId was assigned and slot 1
    * whether totalBytes was, since a primitive field cannot be null to show absence.
    */
   private static final int __SESSIONID_ISSET_ID = 0;
   private static final int __TOTALBYTES_ISSET_ID = 1;
   public int sessionId;
   public String dataKey;
   public long totalBytes;
   public DeviceCallback dataExporter;
   public String mimeType;
   /**
    * Only the two primitive fields have flags, which is why every constructor sizes this array to
    * 2.
    */
   private boolean[] __isset_vector;

   public Session() {
      this.__isset_vector = new boolean[2];
   }

   /**
    * Marks sessionId and totalBytes as set even when they are passed as 0, and leaves mimeType
    * null so it stays absent until setMimeType is called.
    */
   public Session(int sessionId, String dataKey, long totalBytes, DeviceCallback dataExporter) {
      this();
      this.sessionId = sessionId;
      this.__isset_vector[0] = true;
      this.dataKey = dataKey;
      this.totalBytes = totalBytes;
      this.__isset_vector[1] = true;
      this.dataExporter = dataExporter;
   }

   /**
    * Copies the flag slots first so the copy reports the same set/unset state; strings are shared
    * because they are immutable, while the exporter is rebuilt through DeviceCallback's own
    * constructor instead of sharing the reference.
    */
   public Session(Session other) {
      this.__isset_vector = new boolean[2];
      System.arraycopy(other.__isset_vector, 0, this.__isset_vector, 0, other.__isset_vector.length);
      this.sessionId = other.sessionId;
      if(other.dataKey != null) {
         this.dataKey = other.dataKey;
      }

      this.totalBytes = other.totalBytes;
      if(other.dataExporter != null) {
         this.dataExporter = new DeviceCallback(other.dataExporter);
      }

      if(other.mimeType != null) {
         this.mimeType = other.mimeType;
      }

   }

   public Session deepCopy() {
      return new Session(this);
   }

   /**
    * Clears the flags as well as the values, so afterwards isSetSessionId and isSetTotalBytes
    * report false even though both fields read as 0.
    */
   public void clear() {
      this.setSessionIdIsSet(false);
      this.sessionId = 0;
      this.dataKey = null;
      this.setTotalBytesIsSet(false);
      this.totalBytes = 0L;
      this.dataExporter = null;
      this.mimeType = null;
   }

   public int getSessionId() {
      return this.sessionId;
   }

   public void setSessionId(int sessionId) {
      this.sessionId = sessionId;
      // Any call marks the field set, including setSessionId(0), which is how a deliberate zero is
      // told apart from the default.
      this.__isset_vector[0] = true;
   }

   public void unsetSessionId() {
      // Only the flag changes; the old value stays in sessionId, is still returned by
      // getSessionId, and is still written by write.
      this.__isset_vector[0] = false;
   }

   public boolean isSetSessionId() {
      return this.__isset_vector[0];
   }

   public void setSessionIdIsSet(boolean value) {
      this.__isset_vector[0] = value;
   }

   public String getDataKey() {
      return this.dataKey;
   }

   public void setDataKey(String dataKey) {
      this.dataKey = dataKey;
   }

   public void unsetDataKey() {
      this.dataKey = null;
   }

   public boolean isSetDataKey() {
      return this.dataKey != null;
   }

   /**
    * Passing true does nothing, because dataKey counts as present only when non-null; a key
    * becomes set only by assigning one through setDataKey.
    */
   public void setDataKeyIsSet(boolean value) {
      if(!value) {
         this.dataKey = null;
      }

   }

   public long getTotalBytes() {
      return this.totalBytes;
   }

   public void setTotalBytes(long totalBytes) {
      this.totalBytes = totalBytes;
      this.__isset_vector[1] = true;
   }

   public void unsetTotalBytes() {
      // As with unsetSessionId, the value is kept; compareTo then ignores it, but equals, hashCode
      // and write still use it.
      this.__isset_vector[1] = false;
   }

   public boolean isSetTotalBytes() {
      return this.__isset_vector[1];
   }

   public void setTotalBytesIsSet(boolean value) {
      this.__isset_vector[1] = value;
   }

   public DeviceCallback getDataExporter() {
      return this.dataExporter;
   }

   public void setDataExporter(DeviceCallback dataExporter) {
      this.dataExporter = dataExporter;
   }

   public void unsetDataExporter() {
      this.dataExporter = null;
   }

   public boolean isSetDataExporter() {
      return this.dataExporter != null;
   }

   public void setDataExporterIsSet(boolean value) {
      if(!value) {
         this.dataExporter = null;
      }

   }

   public String getMimeType() {
      return this.mimeType;
   }

   public void setMimeType(String mimeType) {
      this.mimeType = mimeType;
   }

   public void unsetMimeType() {
      this.mimeType = null;
   }

   public boolean isSetMimeType() {
      return this.mimeType != null;
   }

   public void setMimeTypeIsSet(boolean value) {
      if(!value) {
         this.mimeType = null;
      }

   }

   @Override
   public boolean equals(Object that) {
      if(that == null) {
         return false;
      } else {
         return that instanceof Session?this.equals((Session)that):false;
      }
   }

   /**
    * Compares sessionId and totalBytes by value alone, ignoring their flags. Each reference field
    * is checked for null first: both null counts as equal, one null as unequal, and otherwise the
    * values' own equals decides.
    */
   public boolean equals(Session that) {
      if(that == null) {
         return false;
      } else {
         if(this.sessionId != that.sessionId) {
            return false;
         }

         boolean this_present_dataKey = this.dataKey != null;
         boolean that_present_dataKey = that.dataKey != null;
         if(this_present_dataKey || that_present_dataKey) {
            if(!this_present_dataKey || !that_present_dataKey) {
               return false;
            }

            if(!this.dataKey.equals(that.dataKey)) {
               return false;
            }
         }

         if(this.totalBytes != that.totalBytes) {
            return false;
         }

         boolean this_present_dataExporter = this.dataExporter != null;
         boolean that_present_dataExporter = that.dataExporter != null;
         if(this_present_dataExporter || that_present_dataExporter) {
            if(!this_present_dataExporter || !that_present_dataExporter) {
               return false;
            }

            if(!this.dataExporter.equals(that.dataExporter)) {
               return false;
            }
         }

         boolean this_present_mimeType = this.mimeType != null;
         boolean that_present_mimeType = that.mimeType != null;
         if(this_present_mimeType || that_present_mimeType) {
            if(!this_present_mimeType || !that_present_mimeType) {
               return false;
            }

            if(!this.mimeType.equals(that.mimeType)) {
               return false;
            }
         }

         return true;
      }
   }

   @Override
   public int hashCode() {
      HashBuilder hb = new HashBuilder();
      // The constant true takes the place of a presence flag for sessionId, which is always
      // hashed, just as equals always compares it; each reference field adds a presence boolean
      // before its value, so a null field and a present one hash differently.
      hb.append(true);
      hb.append(this.sessionId);
      boolean present_dataKey = this.dataKey != null;
      hb.append(present_dataKey);
      if(present_dataKey) {
         hb.append(this.dataKey);
      }

      hb.append(true);
      hb.append(this.totalBytes);
      boolean present_dataExporter = this.dataExporter != null;
      hb.append(present_dataExporter);
      if(present_dataExporter) {
         hb.append(this.dataExporter);
      }

      boolean present_mimeType = this.mimeType != null;
      hb.append(present_mimeType);
      if(present_mimeType) {
         hb.append(this.mimeType);
      }

      return hb.toHashCode();
   }

   @Override
   public int compareTo(Object otherObject) {
      // Objects of different classes are ordered by class name, so a Session never reports 0
      // against another type.
      if(!this.getClass().equals(otherObject.getClass())) {
         return this.getClass().getName().compareTo(otherObject.getClass().getName());
      } else {
         Session other = (Session)otherObject;
         // Each field compares presence first and its value only when both sides have it. For
         // example, a set sessionId of 5 against a set sessionId of 7 returns the result of
         // comparing 5 with 7 and later fields are not examined, while two unset ids fall through
         // to dataKey whatever numbers they hold.
         int lastComparison = CompareUtils.compare(this.__isset_vector[0], other.__isset_vector[0]);
         if(lastComparison != 0) {
            return lastComparison;
         } else {
            if(this.__isset_vector[0]) {
               lastComparison = CompareUtils.compare(this.sessionId, other.sessionId);
               if(lastComparison != 0) {
                  return lastComparison;
               }
            }

            lastComparison = CompareUtils.compare(this.dataKey != null, other.dataKey != null);
            if(lastComparison != 0) {
               return lastComparison;
            } else {
               if(this.dataKey != null) {
                  lastComparison = CompareUtils.compare(this.dataKey, other.dataKey);
                  if(lastComparison != 0) {
                     return lastComparison;
                  }
               }

               lastComparison = CompareUtils.compare(this.__isset_vector[1], other.__isset_vector[1]);
               if(lastComparison != 0) {
                  return lastComparison;
               } else {
                  if(this.__isset_vector[1]) {
                     lastComparison = CompareUtils.compare(this.totalBytes, other.totalBytes);
                     if(lastComparison != 0) {
                        return lastComparison;
                     }
                  }

                  lastComparison = CompareUtils.compare(this.dataExporter != null, other.dataExporter != null);
                  if(lastComparison != 0) {
                     return lastComparison;
                  } else {
                     if(this.dataExporter != null) {
                        // The exporter is ordered by its own compareTo rather than CompareUtils;
                        // this line is reached only when both exporters are non-null, because the
                        // presence comparison above has already returned otherwise.
                        lastComparison = this.dataExporter.compareTo(other.dataExporter);
                        if(lastComparison != 0) {
                           return lastComparison;
                        }
                     }

                     lastComparison = CompareUtils.compare(this.mimeType != null, other.mimeType != null);
                     if(lastComparison != 0) {
                        return lastComparison;
                     } else {
                        if(this.mimeType != null) {
                           lastComparison = CompareUtils.compare(this.mimeType, other.mimeType);
                           if(lastComparison != 0) {
                              return lastComparison;
                           }
                        }

                        return 0;
                     }
                  }
               }
            }
         }
      }
   }

   @Override
   public void read(TProtocol iprot) throws TException {
      // Reads fields until the stop marker (type 0) without resetting the object first, so fields
      // missing from the stream keep whatever this instance already held.
      iprot.readStructBegin();

      while(true) {
         TField field = iprot.readFieldBegin();
         if(field.type == 0) {
            iprot.readStructEnd();
            this.validate();
            return;
         }

         // An unknown id, or a known id arriving with an unexpected type, is passed to
         // TProtocolUtil.skip, so the rest of the struct still parses instead of failing.
         switch(field.id) {
         case 1:
            if(field.type == 8) {
               this.sessionId = iprot.readI32();
               // Only a value that was actually read sets the flag; a skipped field leaves the
               // flag as it was.
               this.__isset_vector[0] = true;
            } else {
               TProtocolUtil.skip(iprot, field.type);
            }
            break;
         case 2:
            if(field.type == 11) {
               this.dataKey = iprot.readString();
            } else {
               TProtocolUtil.skip(iprot, field.type);
            }
            break;
         case 3:
            if(field.type == 10) {
               this.totalBytes = iprot.readI64();
               this.__isset_vector[1] = true;
            } else {
               TProtocolUtil.skip(iprot, field.type);
            }
            break;
         case 4:
            if(field.type == 12) {
               // A fresh DeviceCallback is created each time this field appears and is filled by
               // its own read, which consumes the nested struct.
               this.dataExporter = new DeviceCallback();
               this.dataExporter.read(iprot);
            } else {
               TProtocolUtil.skip(iprot, field.type);
            }
            break;
         case 5:
            if(field.type == 11) {
               this.mimeType = iprot.readString();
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
      // Validation runs before anything is written, so a struct that fails it produces no output.
      this.validate();
      oprot.writeStructBegin(new TStruct("Session"));
      // sessionId and totalBytes are written on every call, set or not, so reading this output
      // back always sets both flags; the reference fields are written only when non-null.
      oprot.writeFieldBegin(SESSION_ID_FIELD_DESC);
      oprot.writeI32(this.sessionId);
      oprot.writeFieldEnd();
      if(this.dataKey != null) {
         oprot.writeFieldBegin(DATA_KEY_FIELD_DESC);
         oprot.writeString(this.dataKey);
         oprot.writeFieldEnd();
      }

      oprot.writeFieldBegin(TOTAL_BYTES_FIELD_DESC);
      oprot.writeI64(this.totalBytes);
      oprot.writeFieldEnd();
      if(this.dataExporter != null) {
         oprot.writeFieldBegin(DATA_EXPORTER_FIELD_DESC);
         this.dataExporter.write(oprot);
         oprot.writeFieldEnd();
      }

      if(this.mimeType != null && this.mimeType != null) {
         oprot.writeFieldBegin(MIME_TYPE_FIELD_DESC);
         oprot.writeString(this.mimeType);
         oprot.writeFieldEnd();
      }

      // The stop field ends the struct, and read depends on it (type 0) to leave its loop.
      oprot.writeFieldStop();
      oprot.writeStructEnd();
   }

   @Override
   public String toString() {
      // Prints every field except mimeType even when it is null, as the text null; mimeType and
      // its separator appear only when present.
      StringBuffer sb = new StringBuffer("Session(");
      sb.append("sessionId:");
      sb.append(this.sessionId);
      sb.append(", ");
      sb.append("dataKey:");
      if(this.dataKey == null) {
         sb.append("null");
      } else {
         sb.append(this.dataKey);
      }

      sb.append(", ");
      sb.append("totalBytes:");
      sb.append(this.totalBytes);
      sb.append(", ");
      sb.append("dataExporter:");
      if(this.dataExporter == null) {
         sb.append("null");
      } else {
         sb.append(this.dataExporter);
      }

      if(this.mimeType != null) {
         sb.append(", ");
         sb.append("mimeType:");
         if(this.mimeType == null) {
            sb.append("null");
         } else {
            sb.append(this.mimeType);
         }
      }

      sb.append(")");
      return sb.toString();
   }

   public void validate() throws TException {}
}
