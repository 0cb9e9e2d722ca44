/*
 * Defines a Thrift RPC service of seven void operations. Client turns each Iface call into a CALL
 * message, sends it and waits for the reply. Processor, on the serving side, reads such a message,
 * decodes its arguments and hands them to an Iface implementation. Each operation has an args
 * struct and a result struct that serialize themselves through a TProtocol; only processMessage
 * and seekTo carry fields, and every result struct is empty. The client matches each reply by a
 * sequence number it keeps, and the Processor echoes the received sequence number back in its
 * reply.
 */
package com.amazon.whisperlink.mediaservice;

import org.apache.thrift.TApplicationException;
import com.amazon.whisperplay.thrift.ClientFactory2;
import org.apache.thrift.TException;
import com.amazon.whisperplay.thrift.ServiceClient;
import org.apache.thrift.TProcessor;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.apache.thrift.protocol.TField;
import org.apache.thrift.protocol.TMap;
import org.apache.thrift.protocol.TMessage;
import org.apache.thrift.protocol.TProtocol;
import org.apache.thrift.protocol.TProtocolException;
import org.apache.thrift.protocol.TProtocolUtil;
import org.apache.thrift.protocol.TStruct;
import org.apache.thrift.transport.TTransport;

/**
 * Holds only nested types and keeps no state of its own.
 */
public class MediaService
{
  /**
   * Synchronous caller: each method writes one request, flushes it and then blocks on the input
   * protocol until one message comes back. The reply is read straight after the request and
   * checked against seqid_, so calls on one instance must not overlap.
   */
  public static class Client
    implements MediaService.Iface, ServiceClient
  {
    protected TProtocol iprot_;
    protected TProtocol oprot_;
    /**
     * Sequence number of the latest request. It starts at 0, so the first call sends 1, and each
     * call bumps it before writing. Past Integer.MAX_VALUE it wraps to a negative value, which
     * still works because replies are compared only for equality.
     */
    protected int seqid_;

    /**
     * iprot and oprot may be the same object, as Factory.getClient(TProtocol) passes; reads and
     * writes then share one transport.
     */
    public Client(TProtocol iprot, TProtocol oprot)
    {
      this.iprot_ = iprot;
      this.oprot_ = oprot;
    }

    public TProtocol getInputProtocol()
    {
      return this.iprot_;
    }

    public TProtocol getOutputProtocol()
    {
      return this.oprot_;
    }

    /**
     * Every operation follows the same steps. It bumps seqid_, writes a CALL message (type 1) with
     * the args struct, and flushes so the request leaves the buffer before the thread blocks. It
     * then reads the reply header and either throws the remote exception, rejects a mismatched
     * seqid, or consumes the empty result.
     */
    public void nextMedia()
      throws TException
    {
      TProtocol protocol = this.oprot_;
      int i = 1 + this.seqid_;
      this.seqid_ = i;
      TMessage request = new TMessage("nextMedia", (byte)1, i);
      protocol.writeMessageBegin(request);
      nextMedia_args args = new nextMedia_args();
      args.write(this.oprot_);
      this.oprot_.writeMessageEnd();
      this.oprot_.getTransport().flush();
      TMessage response = this.iprot_.readMessageBegin();
      // Type 3 is an EXCEPTION reply. Its body is a TApplicationException, which is read out and the
      // message closed before it is thrown, so the input stream is left at the start of the next
      // message.
      if (response.type == 3)
      {
        TApplicationException exception = TApplicationException.read(this.iprot_);
        this.iprot_.readMessageEnd();
        throw exception;
      }
      // Code 4 is Thrift's BAD_SEQUENCE_ID. When this is thrown the reply body has not been read,
      // so the input stream is left mid-message.
      if (response.seqid != this.seqid_)
        throw new TApplicationException(4, "nextMedia failed: out of sequence response");
      // The result struct has no fields; reading it only consumes the reply body up to its stop
      // marker so the stream sits at the next message.
      nextMedia_result result = new nextMedia_result();
      result.read(this.iprot_);
      this.iprot_.readMessageEnd();
    }

    /**
     * Same request and reply steps as nextMedia, with an empty argument struct.
     */
    public void pause()
      throws TException
    {
      TProtocol protocol = this.oprot_;
      int i = 1 + this.seqid_;
      this.seqid_ = i;
      TMessage request = new TMessage("pause", (byte)1, i);
      protocol.writeMessageBegin(request);
      pause_args args = new pause_args();
      args.write(this.oprot_);
      this.oprot_.writeMessageEnd();
      this.oprot_.getTransport().flush();
      TMessage response = this.iprot_.readMessageBegin();
      if (response.type == 3)
      {
        TApplicationException exception = TApplicationException.read(this.iprot_);
        this.iprot_.readMessageEnd();
        throw exception;
      }
      if (response.seqid != this.seqid_)
        throw new TApplicationException(4, "pause failed: out of sequence response");
      pause_result result = new pause_result();
      result.read(this.iprot_);
      this.iprot_.readMessageEnd();
    }

    /**
     * Same request and reply steps as nextMedia, with an empty argument struct.
     */
    public void play()
      throws TException
    {
      TProtocol protocol = this.oprot_;
      int i = 1 + this.seqid_;
      this.seqid_ = i;
      TMessage request = new TMessage("play", (byte)1, i);
      protocol.writeMessageBegin(request);
      play_args args = new play_args();
      args.write(this.oprot_);
      this.oprot_.writeMessageEnd();
      this.oprot_.getTransport().flush();
      TMessage response = this.iprot_.readMessageBegin();
      if (response.type == 3)
      {
        TApplicationException exception = TApplicationException.read(this.iprot_);
        this.iprot_.readMessageEnd();
        throw exception;
      }
      if (response.seqid != this.seqid_)
        throw new TApplicationException(4, "play failed: out of sequence response");
      play_result result = new play_result();
      result.read(this.iprot_);
      this.iprot_.readMessageEnd();
    }

    /**
     * Same request and reply steps as nextMedia, with an empty argument struct.
     */
    public void previousMedia()
      throws TException
    {
      TProtocol protocol = this.oprot_;
      int i = 1 + this.seqid_;
      this.seqid_ = i;
      TMessage request = new TMessage("previousMedia", (byte)1, i);
      protocol.writeMessageBegin(request);
      previousMedia_args args = new previousMedia_args();
      args.write(this.oprot_);
      this.oprot_.writeMessageEnd();
      this.oprot_.getTransport().flush();
      TMessage response = this.iprot_.readMessageBegin();
      if (response.type == 3)
      {
        TApplicationException exception = TApplicationException.read(this.iprot_);
        this.iprot_.readMessageEnd();
        throw exception;
      }
      if (response.seqid != this.seqid_)
        throw new TApplicationException(4, "previousMedia failed: out of sequence response");
      previousMedia_result result = new previousMedia_result();
      result.read(this.iprot_);
      this.iprot_.readMessageEnd();
    }

    /**
     * type goes out as field 1 and metadata as field 2. A null metadata is left out of the request
     * entirely, and a non-null map is serialized from the caller's own instance.
     */
    public void processMessage(int type, Map<String, String> metadata)
      throws TException
    {
      TProtocol protocol = this.oprot_;
      int i = 1 + this.seqid_;
      this.seqid_ = i;
      TMessage request = new TMessage("processMessage", (byte)1, i);
      protocol.writeMessageBegin(request);
      processMessage_args args = new processMessage_args(type, metadata);
      args.write(this.oprot_);
      this.oprot_.writeMessageEnd();
      this.oprot_.getTransport().flush();
      TMessage response = this.iprot_.readMessageBegin();
      if (response.type == 3)
      {
        TApplicationException exception = TApplicationException.read(this.iprot_);
        this.iprot_.readMessageEnd();
        throw exception;
      }
      if (response.seqid != this.seqid_)
        throw new TApplicationException(4, "processMessage failed: out of sequence response");
      processMessage_result result = new processMessage_result();
      result.read(this.iprot_);
      this.iprot_.readMessageEnd();
    }

    /**
     * msec goes out as a signed 64-bit field 1 with no range check, so negative values are sent as
     * they are.
     */
    public void seekTo(long msec)
      throws TException
    {
      TProtocol protocol = this.oprot_;
      int i = 1 + this.seqid_;
      this.seqid_ = i;
      TMessage request = new TMessage("seekTo", (byte)1, i);
      protocol.writeMessageBegin(request);
      seekTo_args args = new seekTo_args(msec);
      args.write(this.oprot_);
      this.oprot_.writeMessageEnd();
      this.oprot_.getTransport().flush();
      TMessage response = this.iprot_.readMessageBegin();
      if (response.type == 3)
      {
        TApplicationException exception = TApplicationException.read(this.iprot_);
        this.iprot_.readMessageEnd();
        throw exception;
      }
      if (response.seqid != this.seqid_)
        throw new TApplicationException(4, "seekTo failed: out of sequence response");
      seekTo_result result = new seekTo_result();
      result.read(this.iprot_);
      this.iprot_.readMessageEnd();
    }

    /**
     * Same request and reply steps as nextMedia, with an empty argument struct.
     */
    public void stop()
      throws TException
    {
      TProtocol protocol = this.oprot_;
      int i = 1 + this.seqid_;
      this.seqid_ = i;
      TMessage request = new TMessage("stop", (byte)1, i);
      protocol.writeMessageBegin(request);
      stop_args args = new stop_args();
      args.write(this.oprot_);
      this.oprot_.writeMessageEnd();
      this.oprot_.getTransport().flush();
      TMessage response = this.iprot_.readMessageBegin();
      if (response.type == 3)
      {
        TApplicationException exception = TApplicationException.read(this.iprot_);
        this.iprot_.readMessageEnd();
        throw exception;
      }
      if (response.seqid != this.seqid_)
        throw new TApplicationException(4, "stop failed: out of sequence response");
      stop_result result = new stop_result();
      result.read(this.iprot_);
      this.iprot_.readMessageEnd();
    }

    /**
     * Builds a Client through the ClientFactory2 interface; the one-argument form uses the same
     * protocol for reading and writing.
     */
    public static class Factory
      implements ClientFactory2<MediaService.Client>
    {
      public MediaService.Client getClient(TProtocol prot)
      {
        return new MediaService.Client(prot, prot);
      }

      public MediaService.Client getClient(TProtocol iprot, TProtocol oprot)
      {
        return new MediaService.Client(iprot, oprot);
      }
    }
  }

  /**
   * Serving side: reads one incoming message, decodes its arguments and calls the matching Iface
   * method. It then writes a REPLY (type 2) carrying the request's seqid, so the client's sequence
   * check passes.
   */
  public static class Processor<I extends MediaService.Iface>
    implements TProcessor
  {
    private MediaService.Iface iface_;

    public Processor(MediaService.Iface iface)
    {
      this.iface_ = iface;
    }

    public boolean process(TProtocol iprot, TProtocol oprot)
      throws TException
    {
      // A null message means the header has not been read yet, so the three-argument form reads it
      // itself.
      return process(iprot, oprot, null);
    }

    /**
     * msg lets a caller that has already read the message header pass it in; otherwise it is read
     * from iprot. Returns true once a reply or an unknown-method exception has been flushed, and
     * false after a protocol error was reported back.
     */
    public boolean process(TProtocol iprot, TProtocol oprot, TMessage msg)
      throws TException
    {
      TMessage received;
      if (msg == null)
        received = iprot.readMessageBegin();
      else
        received = msg;
      TMessage message = received;
      // Saved before dispatch so both the normal reply and the error path echo the caller's seqid.
      int i = message.seqid;
      try
      {
        boolean isNextMedia = message.name.equals("nextMedia");
        TTransport transport = null;
        nextMedia_args nextMediaArgs;
        if (isNextMedia)
        {
          nextMediaArgs = new nextMedia_args();
          // The arguments are fully read and the message closed before the implementation runs, so
          // the input stream is already at the next message boundary.
          nextMediaArgs.read(iprot);
          iprot.readMessageEnd();
          nextMedia_result nextMediaResult = new nextMedia_result();
          // Exceptions other than TProtocolException thrown by the implementation are not caught
          // here. They leave process before any reply header is written.
          this.iface_.nextMedia();
          oprot.writeMessageBegin(new TMessage("nextMedia", (byte)2, i));
          nextMediaResult.write(oprot);
          oprot.writeMessageEnd();
          transport = oprot.getTransport();
        }
        else if (message.name.equals("pause"))
        {
          pause_args pauseArgs = new pause_args();
          pauseArgs.read(iprot);
          iprot.readMessageEnd();
          pause_result pauseResult = new pause_result();
          this.iface_.pause();
          oprot.writeMessageBegin(new TMessage("pause", (byte)2, i));
          pauseResult.write(oprot);
          oprot.writeMessageEnd();
          transport = oprot.getTransport();
        }
        else if (message.name.equals("play"))
        {
          play_args playArgs = new play_args();
          playArgs.read(iprot);
          iprot.readMessageEnd();
          play_result playResult = new play_result();
          this.iface_.play();
          oprot.writeMessageBegin(new TMessage("play", (byte)2, i));
          playResult.write(oprot);
          oprot.writeMessageEnd();
          transport = oprot.getTransport();
        }
        else if (message.name.equals("previousMedia"))
        {
          previousMedia_args previousMediaArgs = new previousMedia_args();
          previousMediaArgs.read(iprot);
          iprot.readMessageEnd();
          previousMedia_result previousMediaResult = new previousMedia_result();
          this.iface_.previousMedia();
          oprot.writeMessageBegin(new TMessage("previousMedia", (byte)2, i));
          previousMediaResult.write(oprot);
          oprot.writeMessageEnd();
          transport = oprot.getTransport();
        }
        else if (message.name.equals("processMessage"))
        {
          processMessage_args processMessageArgs = new processMessage_args();
          processMessageArgs.read(iprot);
          iprot.readMessageEnd();
          processMessage_result processMessageResult = new processMessage_result();
          // Fields the request lacked arrive as defaults: type 0 and metadata null.
          this.iface_.processMessage(processMessageArgs.type, processMessageArgs.metadata);
          oprot.writeMessageBegin(new TMessage("processMessage", (byte)2, i));
          processMessageResult.write(oprot);
          oprot.writeMessageEnd();
          transport = oprot.getTransport();
        }
        else if (message.name.equals("seekTo"))
        {
          seekTo_args seekToArgs = new seekTo_args();
          seekToArgs.read(iprot);
          iprot.readMessageEnd();
          seekTo_result seekToResult = new seekTo_result();
          // If the request had no msec field, or had it with the wrong wire type, seekTo is called
          // with 0.
          this.iface_.seekTo(seekToArgs.msec);
          oprot.writeMessageBegin(new TMessage("seekTo", (byte)2, i));
          seekToResult.write(oprot);
          oprot.writeMessageEnd();
          transport = oprot.getTransport();
        }
        else if (message.name.equals("stop"))
        {
          stop_args stopArgs = new stop_args();
          stopArgs.read(iprot);
          iprot.readMessageEnd();
          stop_result stopResult = new stop_result();
          this.iface_.stop();
          oprot.writeMessageBegin(new TMessage("stop", (byte)2, i));
          stopResult.write(oprot);
          oprot.writeMessageEnd();
          transport = oprot.getTransport();
        }
        else
        {
          // Unknown method: skip the arguments and answer with an exception message
          TProtocolUtil.skip(iprot, (byte)12);
          iprot.readMessageEnd();
          // Type 12 is STRUCT, the shape of every args block, so the skip above discards the whole
          // argument list whatever it holds. Code 1 is UNKNOWN_METHOD, and the reply goes out as
          // type 3 (EXCEPTION) so the client raises it; process still returns true.
          TApplicationException exception = new TApplicationException(1, "Invalid method name: '" + message.name + "'");
          oprot.writeMessageBegin(new TMessage(message.name, (byte)3, message.seqid));
          exception.write(oprot);
          oprot.writeMessageEnd();
          transport = oprot.getTransport();
        }
        // One flush serves whichever branch ran; every branch assigns transport, so it is not null
        // here.
        transport.flush();
        return true;
      }
      catch (TProtocolException e)
      {
        // Reached when decoding raises a TProtocolException. The message is closed, then code 7
        // (PROTOCOL_ERROR) is sent back with the exception's text under the original name and
        // seqid, and process returns false.
        iprot.readMessageEnd();
        TApplicationException exception = new TApplicationException(7, e.getMessage());
        oprot.writeMessageBegin(new TMessage(message.name, (byte)3, i));
        exception.write(oprot);
        oprot.writeMessageEnd();
        oprot.getTransport().flush();
      }
      return false;
    }
  }

  /**
   * Empty argument struct. write emits only a stop marker, and read skips any fields it finds
   * until the stop marker (type 0), so a peer that sends extra fields is still decoded.
   */
  public static final class nextMedia_args
    implements Serializable
  {
    public void read(TProtocol iprot)
      throws TException
    {
      iprot.readStructBegin();
      while (true)
      {
        TField field = iprot.readFieldBegin();
        if (field.type == 0)
        {
          iprot.readStructEnd();
          return;
        }
        // TProtocolUtil.skip consumes the field's value by its wire type, however nested, leaving
        // the stream at the next field header.
        TProtocolUtil.skip(iprot, field.type);
        iprot.readFieldEnd();
      }
    }

    public void write(TProtocol oprot)
      throws TException
    {
      oprot.writeStructBegin(new TStruct("nextMedia_args"));
      oprot.writeFieldStop();
      oprot.writeStructEnd();
    }
  }

  /**
   * Empty result: the operation returns nothing, so the reply body is only a stop marker, and read
   * discards anything else that arrives.
   */
  public static final class nextMedia_result
    implements Serializable
  {
    public void read(TProtocol iprot)
      throws TException
    {
      iprot.readStructBegin();
      while (true)
      {
        TField field = iprot.readFieldBegin();
        if (field.type == 0)
        {
          iprot.readStructEnd();
          return;
        }
        TProtocolUtil.skip(iprot, field.type);
        iprot.readFieldEnd();
      }
    }

    public void write(TProtocol oprot)
      throws TException
    {
      oprot.writeStructBegin(new TStruct("nextMedia_result"));
      oprot.writeFieldStop();
      oprot.writeStructEnd();
    }
  }

  /**
   * Empty argument struct with the same skip-until-stop read as nextMedia_args.
   */
  public static final class pause_args
    implements Serializable
  {
    public void read(TProtocol iprot)
      throws TException
    {
      iprot.readStructBegin();
      while (true)
      {
        TField field = iprot.readFieldBegin();
        if (field.type == 0)
        {
          iprot.readStructEnd();
          return;
        }
        TProtocolUtil.skip(iprot, field.type);
        iprot.readFieldEnd();
      }
    }

    public void write(TProtocol oprot)
      throws TException
    {
      oprot.writeStructBegin(new TStruct("pause_args"));
      oprot.writeFieldStop();
      oprot.writeStructEnd();
    }
  }

  /**
   * Empty result; read discards any fields up to the stop marker.
   */
  public static final class pause_result
    implements Serializable
  {
    public void read(TProtocol iprot)
      throws TException
    {
      iprot.readStructBegin();
      while (true)
      {
        TField field = iprot.readFieldBegin();
        if (field.type == 0)
        {
          iprot.readStructEnd();
          return;
        }
        TProtocolUtil.skip(iprot, field.type);
        iprot.readFieldEnd();
      }
    }

    public void write(TProtocol oprot)
      throws TException
    {
      oprot.writeStructBegin(new TStruct("pause_result"));
      oprot.writeFieldStop();
      oprot.writeStructEnd();
    }
  }

  /**
   * Empty argument struct with the same skip-until-stop read as nextMedia_args.
   */
  public static final class play_args
    implements Serializable
  {
    public void read(TProtocol iprot)
      throws TException
    {
      iprot.readStructBegin();
      while (true)
      {
        TField field = iprot.readFieldBegin();
        if (field.type == 0)
        {
          iprot.readStructEnd();
          return;
        }
        TProtocolUtil.skip(iprot, field.type);
        iprot.readFieldEnd();
      }
    }

    public void write(TProtocol oprot)
      throws TException
    {
      oprot.writeStructBegin(new TStruct("play_args"));
      oprot.writeFieldStop();
      oprot.writeStructEnd();
    }
  }

  /**
   * Empty result; read discards any fields up to the stop marker.
   */
  public static final class play_result
    implements Serializable
  {
    public void read(TProtocol iprot)
      throws TException
    {
      iprot.readStructBegin();
      while (true)
      {
        TField field = iprot.readFieldBegin();
        if (field.type == 0)
        {
          iprot.readStructEnd();
          return;
        }
        TProtocolUtil.skip(iprot, field.type);
        iprot.readFieldEnd();
      }
    }

    public void write(TProtocol oprot)
      throws TException
    {
      oprot.writeStructBegin(new TStruct("play_result"));
      oprot.writeFieldStop();
      oprot.writeStructEnd();
    }
  }

  /**
   * Empty argument struct with the same skip-until-stop read as nextMedia_args.
   */
  public static final class previousMedia_args
    implements Serializable
  {
    public void read(TProtocol iprot)
      throws TException
    {
      iprot.readStructBegin();
      while (true)
      {
        TField field = iprot.readFieldBegin();
        if (field.type == 0)
        {
          iprot.readStructEnd();
          return;
        }
        TProtocolUtil.skip(iprot, field.type);
        iprot.readFieldEnd();
      }
    }

    public void write(TProtocol oprot)
      throws TException
    {
      oprot.writeStructBegin(new TStruct("previousMedia_args"));
      oprot.writeFieldStop();
      oprot.writeStructEnd();
    }
  }

  /**
   * Empty result; read discards any fields up to the stop marker.
   */
  public static final class previousMedia_result
    implements Serializable
  {
    public void read(TProtocol iprot)
      throws TException
    {
      iprot.readStructBegin();
      while (true)
      {
        TField field = iprot.readFieldBegin();
        if (field.type == 0)
        {
          iprot.readStructEnd();
          return;
        }
        TProtocolUtil.skip(iprot, field.type);
        iprot.readFieldEnd();
      }
    }

    public void write(TProtocol oprot)
      throws TException
    {
      oprot.writeStructBegin(new TStruct("previousMedia_result"));
      oprot.writeFieldStop();
      oprot.writeStructEnd();
    }
  }

  /**
   * Arguments of processMessage: an int under field id 1 and a string-to-string map under field id
   * 2. Either field may be absent on the wire, and the reader then keeps the default.
   */
  public static final class processMessage_args
    implements Serializable
  {
    /**
     * Field 2, wire type 13 (MAP); write tags the entries as string to string (11, 11).
     */
    private static final TField METADATA_FIELD_DESC = new TField("metadata", (byte)13, (short)2);
    /**
     * Field 1, wire type 8 (I32).
     */
    private static final TField TYPE_FIELD_DESC = new TField("type", (byte)8, (short)1);
    private static final int __TYPE_ISSET_ID = 0;
    public Map<String, String> metadata;
    /**
     * Slot 0 records whether type was set, either by the two-argument constructor or by read.
     * write sends type regardless of this flag.
     */
    private boolean[] __isset_vector = new boolean[1];
    public int type;

    public processMessage_args()
    {
    }

    /**
     * metadata is stored by reference, so later changes to the caller's map show up in what write
     * sends.
     */
    public processMessage_args(int type, Map<String, String> metadata)
    {
      this();
      this.type = type;
      this.__isset_vector[0] = true;
      this.metadata = metadata;
    }

    public void read(TProtocol iprot)
      throws TException
    {
      iprot.readStructBegin();
      while (true)
      {
        TField field = iprot.readFieldBegin();
        if (field.type == 0)
        {
          iprot.readStructEnd();
          return;
        }
        // Fields are matched by id. A known id with an unexpected wire type is skipped rather than
        // misread, leaving the member at its previous value.
        switch (field.id)
        {
        default:
          TProtocolUtil.skip(iprot, field.type);
          break;
        case 1:
          if (field.type == 8)
          {
            this.type = iprot.readI32();
            this.__isset_vector[0] = true;
          }
          else
          {
            TProtocolUtil.skip(iprot, field.type);
          }
          break;
        case 2:
          if (field.type == 13)
          {
            TMap map = iprot.readMapBegin();
            // Sized at twice the entry count: for 5 entries the requested capacity is 10. Under
            // the default 0.75 load factor that holds all 5 without a resize while filling.
            this.metadata = new HashMap(2 * map.size);
            for (int i = 0; i < map.size; i++)
            {
              String key = iprot.readString();
              String value = iprot.readString();
              // A repeated key keeps the last value read, so the map can end up with fewer entries
              // than map.size.
              this.metadata.put(key, value);
            }
            iprot.readMapEnd();
          }
          else
          {
            TProtocolUtil.skip(iprot, field.type);
          }
        }
        iprot.readFieldEnd();
      }
    }

    public void write(TProtocol oprot)
      throws TException
    {
      oprot.writeStructBegin(new TStruct("processMessage_args"));
      oprot.writeFieldBegin(TYPE_FIELD_DESC);
      oprot.writeI32(this.type);
      oprot.writeFieldEnd();
      // Null metadata omits field 2 entirely, and a reader then leaves metadata null rather than
      // empty.
      if (this.metadata != null)
      {
        oprot.writeFieldBegin(METADATA_FIELD_DESC);
        // The entry count is written before the entries, so the map must not change while it is
        // being written.
        oprot.writeMapBegin(new TMap((byte)11, (byte)11, this.metadata.size()));
        Iterator iterator = this.metadata.entrySet().iterator();
        while (iterator.hasNext())
        {
          Map.Entry entry = (Map.Entry)iterator.next();
          oprot.writeString((String)entry.getKey());
          oprot.writeString((String)entry.getValue());
        }
        oprot.writeMapEnd();
        oprot.writeFieldEnd();
      }
      oprot.writeFieldStop();
      oprot.writeStructEnd();
    }
  }

  /**
   * Empty result; read discards any fields up to the stop marker.
   */
  public static final class processMessage_result
    implements Serializable
  {
    public void read(TProtocol iprot)
      throws TException
    {
      iprot.readStructBegin();
      while (true)
      {
        TField field = iprot.readFieldBegin();
        if (field.type == 0)
        {
          iprot.readStructEnd();
          return;
        }
        TProtocolUtil.skip(iprot, field.type);
        iprot.readFieldEnd();
      }
    }

    public void write(TProtocol oprot)
      throws TException
    {
      oprot.writeStructBegin(new TStruct("processMessage_result"));
      oprot.writeFieldStop();
      oprot.writeStructEnd();
    }
  }

  /**
   * Argument of seekTo: one signed 64-bit value under field id 1, defaulting to 0 when absent.
   */
  public static final class seekTo_args
    implements Serializable
  {
    /**
     * Field 1, wire type 10 (I64).
     */
    private static final TField MSEC_FIELD_DESC = new TField("msec", (byte)10, (short)1);
    private static final int __MSEC_ISSET_ID = 0;
    public long msec;
    private boolean[] __isset_vector = new boolean[1];

    public seekTo_args()
    {
    }

    public seekTo_args(long msec)
    {
      this();
      this.msec = msec;
      this.__isset_vector[0] = true;
    }

    public void read(TProtocol iprot)
      throws TException
    {
      iprot.readStructBegin();
      while (true)
      {
        TField field = iprot.readFieldBegin();
        if (field.type == 0)
        {
          iprot.readStructEnd();
          return;
        }
        // Only id 1 with wire type 10 is taken. Any other field, or id 1 with another type, is
        // skipped, and msec stays at its prior value.
        switch (field.id)
        {
        default:
          TProtocolUtil.skip(iprot, field.type);
          break;
        case 1:
          if (field.type == 10)
          {
            this.msec = iprot.readI64();
            this.__isset_vector[0] = true;
          }
          else
          {
            TProtocolUtil.skip(iprot, field.type);
          }
          break;
        }
        iprot.readFieldEnd();
      }
    }

    /**
     * msec is always written, even when __isset_vector shows it was never set, so a
     * default-constructed instance sends 0.
     */
    public void write(TProtocol oprot)
      throws TException
    {
      oprot.writeStructBegin(new TStruct("seekTo_args"));
      oprot.writeFieldBegin(MSEC_FIELD_DESC);
      oprot.writeI64(this.msec);
      oprot.writeFieldEnd();
      oprot.writeFieldStop();
      oprot.writeStructEnd();
    }
  }

  /**
   * Empty result; read discards any fields up to the stop marker.
   */
  public static final class seekTo_result
    implements Serializable
  {
    public void read(TProtocol iprot)
      throws TException
    {
      iprot.readStructBegin();
      while (true)
      {
        TField field = iprot.readFieldBegin();
        if (field.type == 0)
        {
          iprot.readStructEnd();
          return;
        }
        TProtocolUtil.skip(iprot, field.type);
        iprot.readFieldEnd();
      }
    }

    public void write(TProtocol oprot)
      throws TException
    {
      oprot.writeStructBegin(new TStruct("seekTo_result"));
      oprot.writeFieldStop();
      oprot.writeStructEnd();
    }
  }

  /**
   * Empty argument struct with the same skip-until-stop read as nextMedia_args.
   */
  public static final class stop_args
    implements Serializable
  {
    public void read(TProtocol iprot)
      throws TException
    {
      iprot.readStructBegin();
      while (true)
      {
        TField field = iprot.readFieldBegin();
        if (field.type == 0)
        {
          iprot.readStructEnd();
          return;
        }
        TProtocolUtil.skip(iprot, field.type);
        iprot.readFieldEnd();
      }
    }

    public void write(TProtocol oprot)
      throws TException
    {
      oprot.writeStructBegin(new TStruct("stop_args"));
      oprot.writeFieldStop();
      oprot.writeStructEnd();
    }
  }

  /**
   * Empty result; read discards any fields up to the stop marker.
   */
  public static final class stop_result
    implements Serializable
  {
    public void read(TProtocol iprot)
      throws TException
    {
      iprot.readStructBegin();
      while (true)
      {
        TField field = iprot.readFieldBegin();
        if (field.type == 0)
        {
          iprot.readStructEnd();
          return;
        }
        TProtocolUtil.skip(iprot, field.type);
        iprot.readFieldEnd();
      }
    }

    public void write(TProtocol oprot)
      throws TException
    {
      oprot.writeStructBegin(new TStruct("stop_result"));
      oprot.writeFieldStop();
      oprot.writeStructEnd();
    }
  }

  /**
   * Operations that Client implements and that Processor dispatches to. All return nothing, so a
   * caller sees only completion or a TException.
   */
  public static abstract interface Iface
  {
    public abstract void nextMedia()
      throws TException;

    public abstract void pause()
      throws TException;

    public abstract void play()
      throws TException;

    public abstract void previousMedia()
      throws TException;

    public abstract void processMessage(int type, Map<String, String> metadata)
      throws TException;

    public abstract void seekTo(long msec)
      throws TException;

    public abstract void stop()
      throws TException;
  }
}
