/*
 * Runs a Thrift remote-call service with three operations: subscribe a device callback to a
 * publisher's properties, renew a subscription by id, and cancel it. Client is the calling side:
 * it writes a call message tagged with a new sequence id, flushes, then blocks reading the reply
 * and returns the result's success field. Processor is the serving side: it reads the message
 * header, dispatches on the method name to an Iface implementation, and writes a reply with the
 * same sequence id. Each operation has an args and a result class that encode their fields by
 * numeric id and skip any field whose id or type they do not expect.
 */
package com.amazon.whisperlink.service.event;

import com.amazon.whisperlink.service.Description;
import com.amazon.whisperlink.service.DeviceCallback;

import com.amazon.whisperplay.thrift.ClientFactory2;
import org.apache.thrift.TException;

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

// Message types: 1 = call, 2 = reply, 3 = exception.
// Field types: 0 = stop, 8 = i32, 11 = string, 12 = struct, 15 = list.
public class
PropertySubscriptionManager {
    
    /**
     * Contract shared by both sides: Client implements it with remote calls, and Processor
     * forwards decoded requests to an implementation of it.
     */
    public interface Iface {
    
      public SubscriptionReply subscribeListener(Description publisher, DeviceCallback subscriber, List<PropertySubscriptionInfo> propertiesInfo)
        throws TException;
      
      public SubscriptionReply renewSubscription(String subscriptionId)
        throws TException;
      
      public ResultCode cancelSubscription(String subscriptionId)
        throws TException;
    
    }
    
    /**
     * Each call writes a request and then reads the next message from iprot_, so that message must
     * be the reply to this request. Overlapping calls on one instance would break the sequence
     * check or read the wrong reply.
     */
    public static class Client implements com.amazon.whisperplay.thrift.ServiceClient, Iface {
      
      public Client(TProtocol iprot, TProtocol oprot) {
        this.iprot_ = iprot;
        this.oprot_ = oprot;
      }
      
      protected TProtocol iprot_;
      protected TProtocol oprot_;
      /**
       * Starts at 0 and is pre-incremented before each call, so the first request carries 1, the
       * second 2, and so on. The reply must echo the same value.
       */
      protected int seqid_;
      
      @Override
      public TProtocol getInputProtocol() {
        return this.iprot_;
      }
      
      @Override
      public TProtocol getOutputProtocol() {
        return this.oprot_;
      }
      
      @Override
      public SubscriptionReply subscribeListener(Description publisher, DeviceCallback subscriber, List<PropertySubscriptionInfo> propertiesInfo)
        throws TException
      {
        // Message type 1 marks a call; ++seqid_ both advances the counter and stamps this request.
        oprot_.writeMessageBegin(new TMessage("subscribeListener", (byte) 1, ++seqid_));
        subscribeListener_args args = new subscribeListener_args();
        args.publisher = publisher;
        args.subscriber = subscriber;
        args.propertiesInfo = propertiesInfo;
        args.write(oprot_);
        oprot_.writeMessageEnd();
        // The flush must come before reading, or a buffered request may never reach the server
        // while the read waits.
        oprot_.getTransport().flush();
        TMessage msg = iprot_.readMessageBegin();
        // Type 3 means the server sent an application exception instead of a result. It is read
        // and the message is ended so the stream stays aligned for the next call, then it is
        // thrown.
        if (msg.type == 3) {
          org.apache.thrift.TApplicationException x = org.apache.thrift.TApplicationException.read(iprot_);
          iprot_.readMessageEnd();
          throw x;
        }
        // A reply whose seqid differs from the one just sent is rejected with error type 4.
        if (msg.seqid != seqid_) {
          throw new org.apache.thrift.TApplicationException(4, "subscribeListener failed: out of sequence response");
        }
        subscribeListener_result result = new subscribeListener_result();
        result.read(iprot_);
        iprot_.readMessageEnd();
        // Success is null when the reply had no field 0, for example when the server returned
        // null, because result.write omits null fields. That case is reported as error type 5.
        if (result.success != null) {
          return result.success;
        }
        throw new org.apache.thrift.TApplicationException(5, "subscribeListener failed: unknown result");
      }
      
      @Override
      public SubscriptionReply renewSubscription(String subscriptionId)
        throws TException
      {
        // Follows the same write, flush, read and check sequence as subscribeListener, with the
        // subscription id as the only argument.
        oprot_.writeMessageBegin(new TMessage("renewSubscription", (byte) 1, ++seqid_));
        renewSubscription_args args = new renewSubscription_args();
        args.subscriptionId = subscriptionId;
        args.write(oprot_);
        oprot_.writeMessageEnd();
        oprot_.getTransport().flush();
        TMessage msg = iprot_.readMessageBegin();
        if (msg.type == 3) {
          org.apache.thrift.TApplicationException x = org.apache.thrift.TApplicationException.read(iprot_);
          iprot_.readMessageEnd();
          throw x;
        }
        if (msg.seqid != seqid_) {
          throw new org.apache.thrift.TApplicationException(4, "renewSubscription failed: out of sequence response");
        }
        renewSubscription_result result = new renewSubscription_result();
        result.read(iprot_);
        iprot_.readMessageEnd();
        if (result.success != null) {
          return result.success;
        }
        throw new org.apache.thrift.TApplicationException(5, "renewSubscription failed: unknown result");
      }
      
      @Override
      public ResultCode cancelSubscription(String subscriptionId)
        throws TException
      {
        oprot_.writeMessageBegin(new TMessage("cancelSubscription", (byte) 1, ++seqid_));
        cancelSubscription_args args = new cancelSubscription_args();
        args.subscriptionId = subscriptionId;
        args.write(oprot_);
        oprot_.writeMessageEnd();
        oprot_.getTransport().flush();
        TMessage msg = iprot_.readMessageBegin();
        if (msg.type == 3) {
          org.apache.thrift.TApplicationException x = org.apache.thrift.TApplicationException.read(iprot_);
          iprot_.readMessageEnd();
          throw x;
        }
        if (msg.seqid != seqid_) {
          throw new org.apache.thrift.TApplicationException(4, "cancelSubscription failed: out of sequence response");
        }
        cancelSubscription_result result = new cancelSubscription_result();
        result.read(iprot_);
        iprot_.readMessageEnd();
        // Besides an absent field, success is also null when the server sent an integer that
        // ResultCode.findByValue does not recognise. Either case ends in the unknown-result error.
        if (result.success != null) {
          return result.success;
        }
        throw new org.apache.thrift.TApplicationException(5, "cancelSubscription failed: unknown result");
      }
      
      /**
       * The single-protocol overload passes the same protocol as both input and output.
       */
      public static class Factory implements ClientFactory2<Client> {
        @Override
        public Client getClient(TProtocol prot) {
          return new Client(prot, prot);
        }
        
        @Override
        public Client getClient(TProtocol iprot, TProtocol oprot) {
          return new Client(iprot, oprot);
        }
        
      }
      
    }
    
    public static class Processor<I extends Iface> implements org.apache.thrift.TProcessor {
      public Processor(Iface iface)
      {
        iface_ = iface;
      }
      
      private Iface iface_;
      
      @Override
      public boolean process(TProtocol iprot, TProtocol oprot)
        throws TException
      {
        return process(iprot, oprot, null);
      }
      
      /**
       * A caller that has already read the message header can pass it as msg; with null, the
       * header is read here.
       */
      public boolean process(TProtocol iprot, TProtocol oprot, TMessage msg)
        throws TException
      {
        if (msg == null) msg = iprot.readMessageBegin();
        int seqid = msg.seqid;
        try {
          // Each branch reads the whole argument struct and ends the input message before calling
          // the handler, then replies with type 2 and the request's seqid so the client's sequence
          // check passes.
          if (msg.name.equals("subscribeListener")) {
            subscribeListener_args args = new subscribeListener_args();
            args.read(iprot);
            iprot.readMessageEnd();
            subscribeListener_result result = new subscribeListener_result();
            // Only TProtocolException is caught below, so any other TException from the handler
            // leaves this method without writing a reply.
            result.success = iface_.subscribeListener(args.publisher, args.subscriber, args.propertiesInfo);
            oprot.writeMessageBegin(new TMessage("subscribeListener", (byte) 2, seqid));
            result.write(oprot);
            oprot.writeMessageEnd();
            oprot.getTransport().flush();
          } else  if (msg.name.equals("renewSubscription")) {
            renewSubscription_args args = new renewSubscription_args();
            args.read(iprot);
            iprot.readMessageEnd();
            renewSubscription_result result = new renewSubscription_result();
            result.success = iface_.renewSubscription(args.subscriptionId);
            oprot.writeMessageBegin(new TMessage("renewSubscription", (byte) 2, seqid));
            result.write(oprot);
            oprot.writeMessageEnd();
            oprot.getTransport().flush();
          } else  if (msg.name.equals("cancelSubscription")) {
            cancelSubscription_args args = new cancelSubscription_args();
            args.read(iprot);
            iprot.readMessageEnd();
            cancelSubscription_result result = new cancelSubscription_result();
            result.success = iface_.cancelSubscription(args.subscriptionId);
            oprot.writeMessageBegin(new TMessage("cancelSubscription", (byte) 2, seqid));
            result.write(oprot);
            oprot.writeMessageEnd();
            oprot.getTransport().flush();
          } else 
          {
            // Unknown method: skip the argument struct and reply with an exception
            TProtocolUtil.skip(iprot, (byte) 12);
            // The skipped argument struct and the ended message keep the input stream aligned. The
            // client then gets error type 1 with the same seqid, and true is returned.
            iprot.readMessageEnd();
            org.apache.thrift.TApplicationException x = new org.apache.thrift.TApplicationException(
                1,
                "Invalid method name: '" + msg.name + "'");
            oprot.writeMessageBegin(new TMessage(msg.name, (byte) 3, msg.seqid));
            x.write(oprot);
            oprot.writeMessageEnd();
            oprot.getTransport().flush();
            return true;
          }
        } catch (TProtocolException pf) {
          // A protocol error while handling the call is answered with error type 7 carrying the
          // exception's message. The false return tells the caller the request failed.
          iprot.readMessageEnd();
          org.apache.thrift.TApplicationException x = new org.apache.thrift.TApplicationException(
              7,
              pf.getMessage());
          oprot.writeMessageBegin(new TMessage(msg.name, (byte) 3, seqid));
          x.write(oprot);
          oprot.writeMessageEnd();
          oprot.getTransport().flush();
          return false;
        }
        return true;
      }
      
    }
    
    /**
     * Wire layout: field 1 is the publisher struct, field 2 the subscriber struct, and field 3 a
     * list of subscription-info structs.
     */
    public static final class subscribeListener_args implements Serializable {
      
      public subscribeListener_args() {
      }
      
      public subscribeListener_args(
        Description publisher,
        DeviceCallback subscriber,
        List<PropertySubscriptionInfo> propertiesInfo)
      {
        this.publisher = publisher;
        this.subscriber = subscriber;
        this.propertiesInfo = propertiesInfo;
      }
      
      public Description publisher;
      public DeviceCallback subscriber;
      public List<PropertySubscriptionInfo> propertiesInfo;
      
      private static final TField PUBLISHER_FIELD_DESC = new TField("publisher", (byte) 12, (short)1);
      private static final TField SUBSCRIBER_FIELD_DESC = new TField("subscriber", (byte) 12, (short)2);
      private static final TField PROPERTIES_INFO_FIELD_DESC = new TField("propertiesInfo", (byte) 15, (short)3);
      
      /**
       * Reads fields until the stop marker (type 0). A field is kept only when both its id and its
       * type match. Missing or mismatched fields stay null, and a repeated id overwrites the
       * earlier value.
       */
      public void read(TProtocol iprot) throws TException {
        iprot.readStructBegin();
        while (true) {
          TField field = iprot.readFieldBegin();
          if (field.type == 0) {
            break;
          }
          switch (field.id) {
            case (short)1:
              if (field.type == 12) {
                publisher = new Description();
                publisher.read(iprot);
              } else
              {
                TProtocolUtil.skip(iprot, field.type);
              }
              break;
            case (short)2:
              if (field.type == 12) {
                subscriber = new DeviceCallback();
                subscriber.read(iprot);
              } else
              {
                TProtocolUtil.skip(iprot, field.type);
              }
              break;
            case (short)3:
              if (field.type == 15) {
                { 
                  TList _list0 = iprot.readListBegin();
                  // Capacity comes from the size on the wire. A list of size 0 gives an empty
                  // list, not null.
                  propertiesInfo = new ArrayList<PropertySubscriptionInfo>(_list0.size); 
                  for (int _i1 = 0; _i1 < _list0.size; ++_i1)
                  {
                    PropertySubscriptionInfo _elem = new PropertySubscriptionInfo(); 
                    _elem.read(iprot);
                    propertiesInfo.add(_elem);
                  }
                  iprot.readListEnd();
                }
              } else
              {
                TProtocolUtil.skip(iprot, field.type);
              }
              break;
            default:
              TProtocolUtil.skip(iprot, field.type);
              break;
          }
          iprot.readFieldEnd();
        }
        iprot.readStructEnd();
      }
      
      /**
       * Null fields are left out entirely, so a reader sees them as null. The stop marker ends the
       * struct.
       */
      public void write(TProtocol oprot) throws TException {
        TStruct struc = new TStruct("subscribeListener_args");
        oprot.writeStructBegin(struc);
        if (publisher != null) {
          oprot.writeFieldBegin(PUBLISHER_FIELD_DESC);
          publisher.write(oprot);
          oprot.writeFieldEnd();
        }
        if (subscriber != null) {
          oprot.writeFieldBegin(SUBSCRIBER_FIELD_DESC);
          subscriber.write(oprot);
          oprot.writeFieldEnd();
        }
        if (propertiesInfo != null) {
          oprot.writeFieldBegin(PROPERTIES_INFO_FIELD_DESC);
          { 
            // The list header declares element type 12 (struct) and the element count, and each
            // element then writes itself.
            oprot.writeListBegin(new TList((byte) 12, propertiesInfo.size())); 
            for (PropertySubscriptionInfo _iter2 : propertiesInfo)            {
              _iter2.write(oprot);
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
     * The returned value travels in field id 0, which is always a struct here.
     */
    public static final class subscribeListener_result implements Serializable {
      
      public subscribeListener_result() {
      }
      
      public subscribeListener_result(
        SubscriptionReply success)
      {
        this.success = success;
      }
      
      public SubscriptionReply success;
      
      /**
       * Field id 0 with type 12 must match what read expects, or the client drops the value and
       * reports an unknown result.
       */
      private static final TField SUCCESS_FIELD_DESC = new TField("success", (byte) 12, (short)0);
      
      public void read(TProtocol iprot) throws TException {
        iprot.readStructBegin();
        while (true) {
          TField field = iprot.readFieldBegin();
          if (field.type == 0) {
            break;
          }
          switch (field.id) {
            case (short)0:
              if (field.type == 12) {
                success = new SubscriptionReply();
                success.read(iprot);
              } else
              {
                TProtocolUtil.skip(iprot, field.type);
              }
              break;
            default:
              TProtocolUtil.skip(iprot, field.type);
              break;
          }
          iprot.readFieldEnd();
        }
        iprot.readStructEnd();
      }
      
      public void write(TProtocol oprot) throws TException {
        TStruct struc = new TStruct("subscribeListener_result");
        oprot.writeStructBegin(struc);
        if (success != null) {
          oprot.writeFieldBegin(SUCCESS_FIELD_DESC);
          success.write(oprot);
          oprot.writeFieldEnd();
        }
        oprot.writeFieldStop();
        oprot.writeStructEnd();
      }
      
    }
    
    /**
     * Carries only the subscription id, as string field 1. Null is omitted on write and stays null
     * on read.
     */
    public static final class renewSubscription_args implements Serializable {
      
      public renewSubscription_args() {
      }
      
      public renewSubscription_args(
        String subscriptionId)
      {
        this.subscriptionId = subscriptionId;
      }
      
      public String subscriptionId;
      
      private static final TField SUBSCRIPTION_ID_FIELD_DESC = new TField("subscriptionId", (byte) 11, (short)1);
      
      public void read(TProtocol iprot) throws TException {
        iprot.readStructBegin();
        while (true) {
          TField field = iprot.readFieldBegin();
          if (field.type == 0) {
            break;
          }
          switch (field.id) {
            case (short)1:
              if (field.type == 11) {
                subscriptionId = iprot.readString();
              } else
              {
                TProtocolUtil.skip(iprot, field.type);
              }
              break;
            default:
              TProtocolUtil.skip(iprot, field.type);
              break;
          }
          iprot.readFieldEnd();
        }
        iprot.readStructEnd();
      }
      
      public void write(TProtocol oprot) throws TException {
        TStruct struc = new TStruct("renewSubscription_args");
        oprot.writeStructBegin(struc);
        if (subscriptionId != null) {
          oprot.writeFieldBegin(SUBSCRIPTION_ID_FIELD_DESC);
          oprot.writeString(subscriptionId);
          oprot.writeFieldEnd();
        }
        oprot.writeFieldStop();
        oprot.writeStructEnd();
      }
      
    }
    
    /**
     * Same layout as subscribeListener_result: a SubscriptionReply struct in field 0.
     */
    public static final class renewSubscription_result implements Serializable {
      
      public renewSubscription_result() {
      }
      
      public renewSubscription_result(
        SubscriptionReply success)
      {
        this.success = success;
      }
      
      public SubscriptionReply success;
      
      private static final TField SUCCESS_FIELD_DESC = new TField("success", (byte) 12, (short)0);
      
      public void read(TProtocol iprot) throws TException {
        iprot.readStructBegin();
        while (true) {
          TField field = iprot.readFieldBegin();
          if (field.type == 0) {
            break;
          }
          switch (field.id) {
            case (short)0:
              if (field.type == 12) {
                success = new SubscriptionReply();
                success.read(iprot);
              } else
              {
                TProtocolUtil.skip(iprot, field.type);
              }
              break;
            default:
              TProtocolUtil.skip(iprot, field.type);
              break;
          }
          iprot.readFieldEnd();
        }
        iprot.readStructEnd();
      }
      
      public void write(TProtocol oprot) throws TException {
        TStruct struc = new TStruct("renewSubscription_result");
        oprot.writeStructBegin(struc);
        if (success != null) {
          oprot.writeFieldBegin(SUCCESS_FIELD_DESC);
          success.write(oprot);
          oprot.writeFieldEnd();
        }
        oprot.writeFieldStop();
        oprot.writeStructEnd();
      }
      
    }
    
    /**
     * Same single string field 1 as renewSubscription_args, encoded and decoded the same way.
     */
    public static final class cancelSubscription_args implements Serializable {
      
      public cancelSubscription_args() {
      }
      
      public cancelSubscription_args(
        String subscriptionId)
      {
        this.subscriptionId = subscriptionId;
      }
      
      public String subscriptionId;
      
      private static final TField SUBSCRIPTION_ID_FIELD_DESC = new TField("subscriptionId", (byte) 11, (short)1);
      
      public void read(TProtocol iprot) throws TException {
        iprot.readStructBegin();
        while (true) {
          TField field = iprot.readFieldBegin();
          if (field.type == 0) {
            break;
          }
          switch (field.id) {
            case (short)1:
              if (field.type == 11) {
                subscriptionId = iprot.readString();
              } else
              {
                TProtocolUtil.skip(iprot, field.type);
              }
              break;
            default:
              TProtocolUtil.skip(iprot, field.type);
              break;
          }
          iprot.readFieldEnd();
        }
        iprot.readStructEnd();
      }
      
      public void write(TProtocol oprot) throws TException {
        TStruct struc = new TStruct("cancelSubscription_args");
        oprot.writeStructBegin(struc);
        if (subscriptionId != null) {
          oprot.writeFieldBegin(SUBSCRIPTION_ID_FIELD_DESC);
          oprot.writeString(subscriptionId);
          oprot.writeFieldEnd();
        }
        oprot.writeFieldStop();
        oprot.writeStructEnd();
      }
      
    }
    
    /**
     * Unlike the other results, the returned value is an enum sent as an i32 in field 0.
     */
    public static final class cancelSubscription_result implements Serializable {
      
      public cancelSubscription_result() {
      }
      
      public cancelSubscription_result(
        ResultCode success)
      {
        this.success = success;
      }
      
      public ResultCode success;
      
      private static final TField SUCCESS_FIELD_DESC = new TField("success", (byte) 8, (short)0);
      
      public void read(TProtocol iprot) throws TException {
        iprot.readStructBegin();
        while (true) {
          TField field = iprot.readFieldBegin();
          if (field.type == 0) {
            break;
          }
          switch (field.id) {
            case (short)0:
              if (field.type == 8) {
                // The integer is mapped back through ResultCode; for example 4 gives
                // UNSUCCESSFUL_PROPERTIES_NOT_REGISTERED, while 7 gives null.
                success = ResultCode.findByValue(iprot.readI32());
              } else
              {
                TProtocolUtil.skip(iprot, field.type);
              }
              break;
            default:
              TProtocolUtil.skip(iprot, field.type);
              break;
          }
          iprot.readFieldEnd();
        }
        iprot.readStructEnd();
      }
      
      public void write(TProtocol oprot) throws TException {
        TStruct struc = new TStruct("cancelSubscription_result");
        oprot.writeStructBegin(struc);
        if (success != null) {
          oprot.writeFieldBegin(SUCCESS_FIELD_DESC);
          // Only the numeric code is sent; for example UNSUCCESSFUL_INVALID_PARAMS is written as
          // 2.
          oprot.writeI32(this.success.getValue());
          oprot.writeFieldEnd();
        }
        oprot.writeFieldStop();
        oprot.writeStructEnd();
      }
      
    }
    
}
