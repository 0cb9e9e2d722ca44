/*
 * Carries four registrar callback notifications over Thrift: service added, service removed,
 * search complete and discovery complete, each keyed by an explorer id string. Client turns each
 * call into a message on its output protocol. On the other end, Processor reads the message name,
 * decodes the matching args struct and invokes the local Iface handler. The first three calls are
 * fire-and-forget: they are written and flushed, and no reply is read. discoveryComplete alone is
 * a round trip, answered with an empty discoveryComplete_result under the caller's sequence id.
 */
package com.amazon.whisperlink.service;

import com.amazon.whisperplay.thrift.ClientFactory2;
import org.apache.thrift.TException;
import com.amazon.whisperplay.thrift.ServiceClient;
import org.apache.thrift.TApplicationException;
import org.apache.thrift.TProcessor;

import java.io.Serializable;

import org.apache.thrift.protocol.TField;
import org.apache.thrift.protocol.TMessage;
import org.apache.thrift.protocol.TProtocol;
import org.apache.thrift.protocol.TProtocolException;
import org.apache.thrift.protocol.TProtocolUtil;
import org.apache.thrift.protocol.TStruct;

public class RegistrarCb {
   /**
    * Callback contract shared by Client, which sends these calls, and Processor, which delivers
    * decoded calls to an implementation of it.
    */
   public interface Iface {
      void serviceAdded(Device device, Description descriprion, String explorerId) throws TException;
      void serviceRemoved(Device device, Description descriprion, String explorerId) throws TException;
      void searchComplete(String explorerId) throws TException;
      void discoveryComplete(String explorerId) throws TException;
   }

   /**
    * Server-side dispatcher that takes one incoming message per process call and routes it by
    * method name to the wrapped handler.
    */
   public static class Processor<I extends Iface> implements TProcessor
   {
      /**
       * Handler that receives every decoded call; set once in the constructor.
       */
      private Iface iface_;
      
      public Processor(Iface iface)
      {
         iface_ = iface;
      }
      
      public boolean process(TProtocol iprot, TProtocol oprot) throws TException
      {
        return process(iprot, oprot, null);
      }
      
      /**
       * Returns true when the message was handled or answered with an unknown-method error, and
       * false after a TProtocolException. Any other TException, including one thrown by the
       * handler, leaves this method with no reply written.
       */
      public boolean process(TProtocol iprot, TProtocol oprot, TMessage header) throws TException
      {
         TMessage msg = header;
         // A caller that has already read the message header passes it in, so it is not read a
         // second time; with null, the header is read here.
         if (msg == null) msg = iprot.readMessageBegin();
         // Kept outside the try so the error reply in the catch can echo the same sequence id.
         int seqid = msg.seqid;
         try {
            if (msg.name.equals("serviceAdded")) {
               serviceAdded_args args = new serviceAdded_args();
               args.read(iprot);
               iprot.readMessageEnd();
               // One-way call: nothing is written to oprot after the handler returns, which
               // matches Client.serviceAdded, since that method never waits for a reply.
               iface_.serviceAdded(args.device, args.descriprion, args.explorerId);
               return true;
            }
            if (msg.name.equals("serviceRemoved")) {
               serviceRemoved_args args = new serviceRemoved_args();
               args.read(iprot);
               iprot.readMessageEnd();
               iface_.serviceRemoved(args.device, args.descriprion, args.explorerId);
               return true;
            }
            if (msg.name.equals("searchComplete")) {
               searchComplete_args args = new searchComplete_args();
               args.read(iprot);
               iprot.readMessageEnd();
               iface_.searchComplete(args.explorerId);
               return true;
            }
            if (msg.name.equals("discoveryComplete")) {
               discoveryComplete_args args = new discoveryComplete_args();
               args.read(iprot);
               iprot.readMessageEnd();
               // discoveryComplete is the only call that gets an answer; the result has no fields,
               // so the reply only tells the caller that the handler has finished.
               discoveryComplete_result result = new discoveryComplete_result();
               iface_.discoveryComplete(args.explorerId);
               // Message type 2 is Thrift's reply type; echoing seqid lets
               // Client.discoveryComplete match this reply to its request.
               oprot.writeMessageBegin(new TMessage("discoveryComplete", (byte) 2, seqid));
               result.write(oprot);
               oprot.writeMessageEnd();
               // Flushing pushes the buffered reply onto the transport; without it the reply may
               // stay buffered while the client waits on its read.
               oprot.getTransport().flush();
               return true;
            }
            /* Unknown method: skip its arguments and answer with an error. */
            TProtocolUtil.skip(iprot, (byte) 12);
            iprot.readMessageEnd();
            // Code 1 is Thrift's unknown-method error. The reply goes out as message type 3, an
            // exception, so a Thrift client reading it raises this exception instead of decoding a
            // result.
            TApplicationException x = new TApplicationException(1,
                             "Invalid method name: '"+msg.name+"'");
            oprot.writeMessageBegin(new TMessage(msg.name, (byte) 3, msg.seqid));
            x.write(oprot);
            oprot.writeMessageEnd();
            oprot.getTransport().flush();
            return true;
         } catch (TProtocolException e) {
            // Ends the input message before replying. The reply carries error code 7 (protocol
            // error) and the decoder's message, under the original sequence id.
            iprot.readMessageEnd();
            TApplicationException x = new TApplicationException(7,
                             e.getMessage());
            oprot.writeMessageBegin(new TMessage(msg.name, (byte) 3, seqid));
            x.write(oprot);
            oprot.writeMessageEnd();
            oprot.getTransport().flush();
            // Returning false tells the caller the input could not be processed, even though an
            // error reply has been sent.
            return false;
         }
      }
   }


   /**
    * Caller-side stub: each method encodes its arguments as a call message on oprot_ and flushes
    * it. Only discoveryComplete then reads a reply from iprot_.
    */
   public static class Client implements ServiceClient, Iface
   {
      protected TProtocol iprot_;
      protected TProtocol oprot_;
      /**
       * Last sequence id sent. It starts at 0 and is incremented before each call, so the first
       * call carries 1. After Integer.MAX_VALUE it wraps to a negative number, and the reply check
       * still matches because it compares against this same stored value.
       */
      protected int seqid_;
      
      /**
       * getClient with one protocol uses it for both directions, so calls and replies share a
       * single protocol object.
       */
      public static class Factory implements ClientFactory2<Client>
      {
         public Client getClient(TProtocol prot)
         {
            return new Client(prot, prot);
         }
         public Client getClient(TProtocol iprot, TProtocol oprot)
         {
            return new Client(iprot, oprot);
         }
      }
      
      public TProtocol getInputProtocol()
      {
        return iprot_;
      }
      
      public TProtocol getOutputProtocol()
      {
        return oprot_;
      }
      
      public Client(TProtocol iprot, TProtocol oprot)
      {
         iprot_ = iprot;
         oprot_ = oprot;
      }
      
      public void serviceAdded(Device device, Description descriprion, String explorerId) throws TException
      {
         // Message type 1 is Thrift's call type. The method returns once the flush completes and
         // reads nothing, so a failure in the remote handler is not reported to this caller.
         oprot_.writeMessageBegin(new TMessage("serviceAdded", (byte) 1, ++seqid_));
         serviceAdded_args args = new serviceAdded_args(device, descriprion, explorerId);
         args.write(oprot_);
         oprot_.writeMessageEnd();
         oprot_.getTransport().flush();
      }
      
      public void serviceRemoved(Device device, Description descriprion, String explorerId) throws TException
      {
         oprot_.writeMessageBegin(new TMessage("serviceRemoved", (byte) 1, ++seqid_));
         serviceRemoved_args args = new serviceRemoved_args(device, descriprion, explorerId);
         args.write(oprot_);
         oprot_.writeMessageEnd();
         oprot_.getTransport().flush();
      }
      
      public void searchComplete(String explorerId) throws TException
      {
         oprot_.writeMessageBegin(new TMessage("searchComplete", (byte) 1, ++seqid_));
         searchComplete_args args = new searchComplete_args(explorerId);
         args.write(oprot_);
         oprot_.writeMessageEnd();
         oprot_.getTransport().flush();
      }
      
      /**
       * Blocking round trip: the call is written and flushed first, then the reply is read from
       * iprot_ before returning, so the caller knows the remote handler has completed.
       */
      public void discoveryComplete(String explorerId) throws TException
      {
         oprot_.writeMessageBegin(new TMessage("discoveryComplete", (byte) 1, ++seqid_));
         discoveryComplete_args args = new discoveryComplete_args(explorerId);
         args.write(oprot_);
         oprot_.writeMessageEnd();
         oprot_.getTransport().flush();

         TMessage msg = iprot_.readMessageBegin();
         // Type 3 marks an exception reply, such as the Processor's unknown-method or
         // protocol-error answer. It is decoded and thrown to the caller once the message end has
         // been consumed.
         if (msg.type == 3) {
            TApplicationException x = TApplicationException.read(iprot_);
            iprot_.readMessageEnd();
            throw x;
         }
         // Rejects a reply whose id is not the one just sent. Example: after one serviceAdded (id
         // 1), this call sends id 2, so a reply carrying id 1 raises error code 4.
         if (msg.seqid != seqid_) {
            throw new TApplicationException(4, "discoveryComplete failed: out of sequence response");
         }
         discoveryComplete_result result = new discoveryComplete_result();
         // The result is empty, but reading it consumes the reply body so the stream is positioned
         // at the next message.
         result.read(iprot_);
         iprot_.readMessageEnd();
         return;
      }
      
   }



   /**
    * Argument struct for serviceAdded. Field ids 1 to 3 and their types form the wire layout that
    * both ends must agree on.
    */
   public static final class serviceAdded_args implements Serializable {
      private static final TStruct STRUCT_DESC = new TStruct("serviceAdded_args");
      private static final TField DEVICE_FIELD_DESC = new TField("device", (byte) 12, (short) 1);
      public Device device;
      private static final TField DESCRIPRION_FIELD_DESC = new TField("descriprion", (byte) 12, (short) 2);
      public Description descriprion;
      private static final TField EXPLORER_ID_FIELD_DESC = new TField("explorerId", (byte) 11, (short) 3);
      public String explorerId;
      
      public serviceAdded_args() {
      }
      
      public serviceAdded_args(
        Device device,
        Description descriprion,
        String explorerId) {
        this();
        this.device = device;
        this.descriprion = descriprion;
        this.explorerId = explorerId;
      }
      
      /**
       * Reads fields until the stop marker (type 0), in whatever order they arrive. A known id
       * with an unexpected type, or an unknown id, is skipped rather than failing. Fields absent
       * from the message keep their current values, which are null on a fresh instance.
       */
      public void read(TProtocol iprot) throws TException {
        iprot.readStructBegin();
        while (true) {
          TField field = iprot.readFieldBegin();
          if (field.type == 0) {
            break;
          }
          switch (field.id) {
            case 1:
              // Type 12 is Thrift's struct type; the nested Device decodes its own fields from the
              // same protocol.
              if (field.type == 12) {
                device = new Device();
                device.read(iprot);
              } else {
                TProtocolUtil.skip(iprot, field.type);
              }
              break;
            case 2:
              if (field.type == 12) {
                descriprion = new Description();
                descriprion.read(iprot);
              } else {
                TProtocolUtil.skip(iprot, field.type);
              }
              break;
            case 3:
              // Type 11 is Thrift's string type.
              if (field.type == 11) {
                explorerId = iprot.readString();
              } else {
                TProtocolUtil.skip(iprot, field.type);
              }
              break;
            default:
              TProtocolUtil.skip(iprot, field.type);
          }
          iprot.readFieldEnd();
        }
        iprot.readStructEnd();
      }
      
      /**
       * Null fields are left out of the message entirely, so the reader sees them as absent and
       * leaves them null. The stop marker written last is what ends the reader's loop.
       */
      public void write(TProtocol oprot) throws TException {
        oprot.writeStructBegin(STRUCT_DESC);
        if (device != null) {
          oprot.writeFieldBegin(DEVICE_FIELD_DESC);
          device.write(oprot);
          oprot.writeFieldEnd();
        }
        if (descriprion != null) {
          oprot.writeFieldBegin(DESCRIPRION_FIELD_DESC);
          descriprion.write(oprot);
          oprot.writeFieldEnd();
        }
        if (explorerId != null) {
          oprot.writeFieldBegin(EXPLORER_ID_FIELD_DESC);
          oprot.writeString(explorerId);
          oprot.writeFieldEnd();
        }
        oprot.writeFieldStop();
        oprot.writeStructEnd();
      }
      
   }



   /**
    * Same field ids, types and read/write rules as serviceAdded_args; only the struct name
    * differs.
    */
   public static final class serviceRemoved_args implements Serializable {
      private static final TStruct STRUCT_DESC = new TStruct("serviceRemoved_args");
      private static final TField DEVICE_FIELD_DESC = new TField("device", (byte) 12, (short) 1);
      public Device device;
      private static final TField DESCRIPRION_FIELD_DESC = new TField("descriprion", (byte) 12, (short) 2);
      public Description descriprion;
      private static final TField EXPLORER_ID_FIELD_DESC = new TField("explorerId", (byte) 11, (short) 3);
      public String explorerId;
      
      public serviceRemoved_args() {
      }
      
      public serviceRemoved_args(
        Device device,
        Description descriprion,
        String explorerId) {
        this();
        this.device = device;
        this.descriprion = descriprion;
        this.explorerId = explorerId;
      }
      
      /**
       * Decoding mirrors serviceAdded_args.read: fields 1 and 2 must be structs and field 3 a
       * string, or they are skipped.
       */
      public void read(TProtocol iprot) throws TException {
        iprot.readStructBegin();
        while (true) {
          TField field = iprot.readFieldBegin();
          if (field.type == 0) {
            break;
          }
          switch (field.id) {
            case 1:
              if (field.type == 12) {
                device = new Device();
                device.read(iprot);
              } else {
                TProtocolUtil.skip(iprot, field.type);
              }
              break;
            case 2:
              if (field.type == 12) {
                descriprion = new Description();
                descriprion.read(iprot);
              } else {
                TProtocolUtil.skip(iprot, field.type);
              }
              break;
            case 3:
              if (field.type == 11) {
                explorerId = iprot.readString();
              } else {
                TProtocolUtil.skip(iprot, field.type);
              }
              break;
            default:
              TProtocolUtil.skip(iprot, field.type);
          }
          iprot.readFieldEnd();
        }
        iprot.readStructEnd();
      }
      
      /**
       * Omits null fields and ends with a stop marker, as serviceAdded_args.write does.
       */
      public void write(TProtocol oprot) throws TException {
        oprot.writeStructBegin(STRUCT_DESC);
        if (device != null) {
          oprot.writeFieldBegin(DEVICE_FIELD_DESC);
          device.write(oprot);
          oprot.writeFieldEnd();
        }
        if (descriprion != null) {
          oprot.writeFieldBegin(DESCRIPRION_FIELD_DESC);
          descriprion.write(oprot);
          oprot.writeFieldEnd();
        }
        if (explorerId != null) {
          oprot.writeFieldBegin(EXPLORER_ID_FIELD_DESC);
          oprot.writeString(explorerId);
          oprot.writeFieldEnd();
        }
        oprot.writeFieldStop();
        oprot.writeStructEnd();
      }
      
   }



   /**
    * Single-field argument struct. Here explorerId has field id 1, unlike in the two service
    * structs, where it is id 3.
    */
   public static final class searchComplete_args implements Serializable {
      private static final TStruct STRUCT_DESC = new TStruct("searchComplete_args");
      private static final TField EXPLORER_ID_FIELD_DESC = new TField("explorerId", (byte) 11, (short) 1);
      public String explorerId;
      
      public searchComplete_args() {
      }
      
      public searchComplete_args(
        String explorerId) {
        this();
        this.explorerId = explorerId;
      }
      
      /**
       * Anything other than a string at id 1 is skipped. If no such field arrives, explorerId
       * stays null and is passed to the handler as null.
       */
      public void read(TProtocol iprot) throws TException {
        iprot.readStructBegin();
        while (true) {
          TField field = iprot.readFieldBegin();
          if (field.type == 0) {
            break;
          }
          switch (field.id) {
            case 1:
              if (field.type == 11) {
                explorerId = iprot.readString();
              } else {
                TProtocolUtil.skip(iprot, field.type);
              }
              break;
            default:
              TProtocolUtil.skip(iprot, field.type);
          }
          iprot.readFieldEnd();
        }
        iprot.readStructEnd();
      }
      
      /**
       * With a null explorerId, the struct is written as a bare stop marker.
       */
      public void write(TProtocol oprot) throws TException {
        oprot.writeStructBegin(STRUCT_DESC);
        if (explorerId != null) {
          oprot.writeFieldBegin(EXPLORER_ID_FIELD_DESC);
          oprot.writeString(explorerId);
          oprot.writeFieldEnd();
        }
        oprot.writeFieldStop();
        oprot.writeStructEnd();
      }
      
   }



   /**
    * Same shape as searchComplete_args, but this is the call that the Processor answers with a
    * reply.
    */
   public static final class discoveryComplete_args implements Serializable {
      private static final TStruct STRUCT_DESC = new TStruct("discoveryComplete_args");
      private static final TField EXPLORER_ID_FIELD_DESC = new TField("explorerId", (byte) 11, (short) 1);
      public String explorerId;
      
      public discoveryComplete_args() {
      }
      
      public discoveryComplete_args(
        String explorerId) {
        this();
        this.explorerId = explorerId;
      }
      
      /**
       * Same decoding rule as searchComplete_args.read: a string at id 1 is kept, and anything
       * else is skipped.
       */
      public void read(TProtocol iprot) throws TException {
        iprot.readStructBegin();
        while (true) {
          TField field = iprot.readFieldBegin();
          if (field.type == 0) {
            break;
          }
          switch (field.id) {
            case 1:
              if (field.type == 11) {
                explorerId = iprot.readString();
              } else {
                TProtocolUtil.skip(iprot, field.type);
              }
              break;
            default:
              TProtocolUtil.skip(iprot, field.type);
          }
          iprot.readFieldEnd();
        }
        iprot.readStructEnd();
      }
      
      /**
       * A null explorerId yields an empty struct, which the reader decodes as explorerId null.
       */
      public void write(TProtocol oprot) throws TException {
        oprot.writeStructBegin(STRUCT_DESC);
        if (explorerId != null) {
          oprot.writeFieldBegin(EXPLORER_ID_FIELD_DESC);
          oprot.writeString(explorerId);
          oprot.writeFieldEnd();
        }
        oprot.writeFieldStop();
        oprot.writeStructEnd();
      }
      
   }



   /**
    * Empty reply body for discoveryComplete; its arrival tells the Client that the remote call
    * finished.
    */
   public static final class discoveryComplete_result implements Serializable {
      private static final TStruct STRUCT_DESC = new TStruct("discoveryComplete_result");
      
      public discoveryComplete_result() {
      }
      
      /**
       * Declares no fields, so every incoming field is skipped until the stop marker, and a result
       * that carries extra fields can still be read.
       */
      public void read(TProtocol iprot) throws TException {
        iprot.readStructBegin();
        while (true) {
          TField field = iprot.readFieldBegin();
          if (field.type == 0) {
            break;
          }
          switch (field.id) {
            default:
              TProtocolUtil.skip(iprot, field.type);
          }
          iprot.readFieldEnd();
        }
        iprot.readStructEnd();
      }
      
      /**
       * Writes only the struct frame and the stop marker.
       */
      public void write(TProtocol oprot) throws TException {
        oprot.writeStructBegin(STRUCT_DESC);
        oprot.writeFieldStop();
        oprot.writeStructEnd();
      }
      
   }


}
