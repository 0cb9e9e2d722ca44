/*
 * Implements a remote file service over Thrift protocols: opening a path with a mode yields an
 * int, chunks of string data are sent or received against an int session id, the session is
 * closed, and files and directories can be removed or created. Client turns each Iface call into a
 * call message on its output protocol, flushes it, then blocks reading exactly one reply from its
 * input protocol and checks that the reply carries the same sequence id. Processor does the
 * reverse: it reads one message, dispatches by method name to a wrapped Iface, and writes a reply
 * tagged with the request's sequence id. Each call has a paired args and result class that both
 * sides use to encode and decode fields by numeric id and wire type, so the two ends agree only
 * while those ids and types match. A Client shares one counter and one protocol pair across all
 * calls, so each request's reply must be read before the next request is written.
 */
package com.amazon.whisperlink.filetransfer;

import org.apache.thrift.TException;
import com.amazon.whisperplay.thrift.ClientFactory2;

import java.io.Serializable;

import org.apache.thrift.protocol.TField;
import org.apache.thrift.protocol.TMessage;
import org.apache.thrift.protocol.TProtocol;
import org.apache.thrift.protocol.TProtocolUtil;
import org.apache.thrift.protocol.TStruct;
import org.apache.thrift.protocol.TProtocolException;

public class FileTransfer {

  /**
   * Operations shared by both ends: Client implements them by sending messages, and Processor
   * forwards decoded messages to a server-side implementation of them.
   */
  public interface Iface {

    public int open(String path, OpenMode mode) throws TException;

    public void send_chunk(int sessionid, String data) throws TException;

    public String recv_chunk(int sessionid) throws TException;

    public void close(int sessionid) throws TException;

    public boolean rm(String path) throws TException;

    public void mkdir(String path) throws TException;

    public void rmdir(String path) throws TException;

  }

  /**
   * Each method follows the same cycle: write the call with a freshly incremented sequence id,
   * flush, read one message, rethrow a server exception, reject a mismatched id, then decode the
   * result struct.
   */
  public static class Client implements com.amazon.whisperplay.thrift.ServiceClient, FileTransfer.Iface {
    public static class Factory implements ClientFactory2<Client> {
      @Override
      public Client getClient(TProtocol prot) {
        // Passing the same protocol twice makes requests and replies travel through one object,
        // which suits a single two-way transport.
        return new Client(prot, prot);
      }
      @Override
      public Client getClient(TProtocol iprot, TProtocol oprot) {
        return new Client(iprot, oprot);
      }
    }

    public Client(TProtocol iprot, TProtocol oprot) {
        iprot_ = iprot;
        oprot_ = oprot;
    }

    protected TProtocol iprot_;
    protected TProtocol oprot_;

    /**
     * Starts at 0 and is incremented before each call, so the first call sends 1, the second 2. A
     * reply is accepted only if its id equals the current value; a late reply to call 1 arriving
     * during call 2 fails the check.
     */
    protected int seqid_;

    @Override
    public TProtocol getInputProtocol() {
      return iprot_;
    }

    @Override
    public TProtocol getOutputProtocol() {
      return oprot_;
    }

    // Message types: 1 = call, 3 = exception. Error codes: 4 = bad sequence id, 5 = missing result.
    @Override
    public int open(String path, OpenMode mode) throws TException {
      // The pre-increment stores the new id in seqid_, which is the value the reply check below
      // compares against.
      oprot_.writeMessageBegin(new TMessage("open", (byte) 1, ++seqid_));
      open_args args = new open_args(path, mode);
      args.write(oprot_);
      oprot_.writeMessageEnd();
      // The request may still sit in a buffered transport; without the flush the read below could
      // wait for a reply to a request the server never received.
      oprot_.getTransport().flush();

      TMessage msg = iprot_.readMessageBegin();
      // The exception case is checked before the sequence id, so a server-reported error is
      // rethrown as is; readMessageEnd runs first so the input protocol ends the message before
      // the caller sees the exception.
      if (msg.type == 3) {
        org.apache.thrift.TApplicationException x = org.apache.thrift.TApplicationException.read(iprot_);
        iprot_.readMessageEnd();
        throw x;
      }
      if (msg.seqid != seqid_) {
        throw new org.apache.thrift.TApplicationException(4, "open failed: out of sequence response");
      }
      open_result result = new open_result();
      result.read(iprot_);
      iprot_.readMessageEnd();
      // The int result cannot use a sentinel, since 0 is a valid answer, so the flag set by
      // open_result.read decides presence; the array is private to open_result but reachable here
      // because both classes are nested in FileTransfer.
      if (result.__isset_vector[0]) {
        return result.success;
      }
      // Reached when the reply struct held no field 0 of wire type i32, for example when the
      // server's implementation threw before a value was set and only an empty struct arrived.
      throw new org.apache.thrift.TApplicationException(5, "open failed: unknown result");
    }

    @Override
    public void send_chunk(int sessionid, String data) throws TException {
      oprot_.writeMessageBegin(new TMessage("send_chunk", (byte) 1, ++seqid_));
      send_chunk_args args = new send_chunk_args(sessionid, data);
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
        throw new org.apache.thrift.TApplicationException(4, "send_chunk failed: out of sequence response");
      }
      // The result has no fields, but it is still read through to its stop marker so the reply is
      // fully consumed before readMessageEnd.
      send_chunk_result result = new send_chunk_result();
      result.read(iprot_);
      iprot_.readMessageEnd();
      return;
    }

    @Override
    public String recv_chunk(int sessionid) throws TException {
      oprot_.writeMessageBegin(new TMessage("recv_chunk", (byte) 1, ++seqid_));
      recv_chunk_args args = new recv_chunk_args(sessionid);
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
        throw new org.apache.thrift.TApplicationException(4, "recv_chunk failed: out of sequence response");
      }
      recv_chunk_result result = new recv_chunk_result();
      result.read(iprot_);
      iprot_.readMessageEnd();
      // A string result needs no flag: read leaves success null unless field 0 arrived as a
      // string, so null is how an absent value shows up.
      if (result.success != null) {
        return result.success;
      }
      throw new org.apache.thrift.TApplicationException(5, "recv_chunk failed: unknown result");
    }

    @Override
    public void close(int sessionid) throws TException {
      oprot_.writeMessageBegin(new TMessage("close", (byte) 1, ++seqid_));
      close_args args = new close_args(sessionid);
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
        throw new org.apache.thrift.TApplicationException(4, "close failed: out of sequence response");
      }
      close_result result = new close_result();
      result.read(iprot_);
      iprot_.readMessageEnd();
      // Like send_chunk, the only outcomes are a normal return or one of the exceptions thrown
      // above.
      return;
    }

    @Override
    public boolean rm(String path) throws TException {
      oprot_.writeMessageBegin(new TMessage("rm", (byte) 1, ++seqid_));
      rm_args args = new rm_args(path);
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
        throw new org.apache.thrift.TApplicationException(4, "rm failed: out of sequence response");
      }
      rm_result result = new rm_result();
      result.read(iprot_);
      iprot_.readMessageEnd();
      // Same flag check as open, because false is a legitimate answer from rm and cannot mean
      // absence.
      if (result.__isset_vector[0]) {
        return result.success;
      }
      throw new org.apache.thrift.TApplicationException(5, "rm failed: unknown result");
    }

    @Override
    public void mkdir(String path) throws TException {
      oprot_.writeMessageBegin(new TMessage("mkdir", (byte) 1, ++seqid_));
      mkdir_args args = new mkdir_args(path);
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
        throw new org.apache.thrift.TApplicationException(4, "mkdir failed: out of sequence response");
      }
      mkdir_result result = new mkdir_result();
      result.read(iprot_);
      iprot_.readMessageEnd();
      // Returning after readMessageEnd leaves the input protocol positioned at the start of the
      // next message.
      return;
    }

    @Override
    public void rmdir(String path) throws TException {
      oprot_.writeMessageBegin(new TMessage("rmdir", (byte) 1, ++seqid_));
      rmdir_args args = new rmdir_args(path);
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
        throw new org.apache.thrift.TApplicationException(4, "rmdir failed: out of sequence response");
      }
      rmdir_result result = new rmdir_result();
      result.read(iprot_);
      iprot_.readMessageEnd();
      return;
    }

  }
  /**
   * Handles one message per process call and keeps no state besides the wrapped implementation, so
   * one instance can be reused for every incoming request.
   */
  public static class Processor<I extends Iface> implements org.apache.thrift.TProcessor {
    private Iface iface_;
    public Processor(Iface iface)
    {
      iface_ = iface;
    }

    @Override
    public boolean process(TProtocol iprot, TProtocol oprot) throws TException {
      // Passing null makes the three-argument form read the message header itself.
      return process(iprot, oprot, null);
    }

    // Message types: 2 = reply, 3 = exception. Error codes: 1 = unknown method, 7 = protocol error.
    public boolean process(TProtocol iprot, TProtocol oprot, TMessage msg) throws TException {
      // A caller that already read the header, for example to pick a processor by name, passes it
      // in so it is not read twice.
      if (msg == null) {
        msg = iprot.readMessageBegin();
      }
      // Saved so every reply, including error replies, echoes the request's id, which Client
      // compares against its own counter.
      int seqid = msg.seqid;
      try {
        // Dispatch is by exact, case-sensitive name; each branch reads the args struct, ends the
        // input message, calls the implementation, then writes a reply of type 2 and flushes.
        if (msg.name.equals("open")) {
          open_args args = new open_args();
          args.read(iprot);
          // Ending the input message before calling the implementation means a slow or failing
          // implementation never leaves the request half read.
          iprot.readMessageEnd();
          open_result result = new open_result();
          result.success = iface_.open(args.path, args.mode);
          // Without this flag open_result.write would omit field 0 and the client would throw its
          // unknown-result error even though the call succeeded.
          result.__isset_vector[0] = true;
          oprot.writeMessageBegin(new TMessage("open", (byte) 2, seqid));
          result.write(oprot);
          oprot.writeMessageEnd();
          oprot.getTransport().flush();
        } else if (msg.name.equals("send_chunk")) {
          send_chunk_args args = new send_chunk_args();
          args.read(iprot);
          iprot.readMessageEnd();
          send_chunk_result result = new send_chunk_result();
          // A void call still gets an empty result struct so the client has a reply to read and
          // its blocking read returns.
          iface_.send_chunk(args.sessionid, args.data);
          oprot.writeMessageBegin(new TMessage("send_chunk", (byte) 2, seqid));
          result.write(oprot);
          oprot.writeMessageEnd();
          oprot.getTransport().flush();
        } else if (msg.name.equals("recv_chunk")) {
          recv_chunk_args args = new recv_chunk_args();
          args.read(iprot);
          iprot.readMessageEnd();
          recv_chunk_result result = new recv_chunk_result();
          // If the implementation returns null, recv_chunk_result.write omits field 0 and the
          // client's null check turns it into an unknown-result error.
          result.success = iface_.recv_chunk(args.sessionid);
          oprot.writeMessageBegin(new TMessage("recv_chunk", (byte) 2, seqid));
          result.write(oprot);
          oprot.writeMessageEnd();
          oprot.getTransport().flush();
        } else if (msg.name.equals("close")) {
          close_args args = new close_args();
          args.read(iprot);
          iprot.readMessageEnd();
          close_result result = new close_result();
          iface_.close(args.sessionid);
          oprot.writeMessageBegin(new TMessage("close", (byte) 2, seqid));
          result.write(oprot);
          oprot.writeMessageEnd();
          oprot.getTransport().flush();
        } else if (msg.name.equals("rm")) {
          rm_args args = new rm_args();
          args.read(iprot);
          iprot.readMessageEnd();
          rm_result result = new rm_result();
          result.success = iface_.rm(args.path);
          // As with open, the flag is what makes the boolean, even false, appear on the wire.
          result.__isset_vector[0] = true;
          oprot.writeMessageBegin(new TMessage("rm", (byte) 2, seqid));
          result.write(oprot);
          oprot.writeMessageEnd();
          oprot.getTransport().flush();
        } else if (msg.name.equals("mkdir")) {
          mkdir_args args = new mkdir_args();
          args.read(iprot);
          iprot.readMessageEnd();
          mkdir_result result = new mkdir_result();
          // The empty result written below is the client's only signal that the directory call
          // completed.
          iface_.mkdir(args.path);
          oprot.writeMessageBegin(new TMessage("mkdir", (byte) 2, seqid));
          result.write(oprot);
          oprot.writeMessageEnd();
          oprot.getTransport().flush();
        } else if (msg.name.equals("rmdir")) {
          rmdir_args args = new rmdir_args();
          args.read(iprot);
          iprot.readMessageEnd();
          rmdir_result result = new rmdir_result();
          iface_.rmdir(args.path);
          oprot.writeMessageBegin(new TMessage("rmdir", (byte) 2, seqid));
          result.write(oprot);
          oprot.writeMessageEnd();
          oprot.getTransport().flush();
        } else {
          // skip the unknown call's argument struct
          TProtocolUtil.skip(iprot, (byte) 12);
          iprot.readMessageEnd();
          // An unknown name still counts as handled: the error reply of type 3 is rethrown by the
          // client's type check, and the method returns true.
          org.apache.thrift.TApplicationException x = new org.apache.thrift.TApplicationException(1, "Invalid method name: '"+msg.name+"'");
          oprot.writeMessageBegin(new TMessage(msg.name, (byte) 3, msg.seqid));
          x.write(oprot);
          oprot.writeMessageEnd();
          oprot.getTransport().flush();
        }
      } catch (TProtocolException e) {
        // Only protocol errors are turned into error replies and a false return; any other
        // TException or runtime exception from the implementation leaves this method with no reply
        // written.
        iprot.readMessageEnd();
        org.apache.thrift.TApplicationException x = new org.apache.thrift.TApplicationException(7, e.getMessage());
        oprot.writeMessageBegin(new TMessage(msg.name, (byte) 3, seqid));
        x.write(oprot);
        oprot.writeMessageEnd();
        oprot.getTransport().flush();
        return false;
      }

      return true;
    }

  }

  // Field type codes: 0 = stop, 2 = bool, 8 = i32, 11 = string.
  public static final class open_args implements Serializable {
    public open_args() {
    }

    public open_args(String path, OpenMode mode) {
      this();
      this.path = path;
      this.mode = mode;
    }

    /**
     * Path travels as field 1 of type string and mode as field 2 of type i32, carrying the int
     * from OpenMode.getValue and turned back through OpenMode.findByValue.
     */
    private static final TField PATH_FIELD_DESC = new TField("path", (byte) 11, (short)1);
    public String path;

    private static final TField MODE_FIELD_DESC = new TField("mode", (byte) 8, (short)2);
    public OpenMode mode;

    /**
     * Fields are read until the stop marker; an unknown id or a known id with an unexpected type
     * is skipped, so extra fields from the peer are tolerated, and a missing field leaves its
     * member at null.
     */
    public void read(TProtocol iprot) throws TException {
      TField field;
      iprot.readStructBegin();
      while (true)
      {
        field = iprot.readFieldBegin();
        if (field.type == 0) {
          break;
        }
        switch (field.id)
        {
          case 1:
            if (field.type == 11) {
              path = iprot.readString();
            } else {
              TProtocolUtil.skip(iprot, field.type);
            }
            break;
          case 2:
            if (field.type == 8) {
              // An int the enum does not map yields whatever OpenMode.findByValue returns for it;
              // the value is not checked here.
              mode = OpenMode.findByValue(iprot.readI32());
            } else {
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
     * Null members are left out entirely, so the reading side sees them as missing and keeps its
     * own null.
     */
    public void write(TProtocol oprot) throws TException {
      TStruct struct = new TStruct("open_args");
      oprot.writeStructBegin(struct);
      if (this.path != null) {
        oprot.writeFieldBegin(PATH_FIELD_DESC);
        oprot.writeString(this.path);
        oprot.writeFieldEnd();
      }
      if (this.mode != null) {
        oprot.writeFieldBegin(MODE_FIELD_DESC);
        oprot.writeI32(this.mode.getValue());
        oprot.writeFieldEnd();
      }
      oprot.writeFieldStop();
      oprot.writeStructEnd();
    }

  }

  /**
   * Carries open's int answer as field 0; the value constructor also sets the presence flag so
   * write will emit it.
   */
  public static final class open_result implements Serializable {
    public open_result() {
    }

    public open_result(int success) {
      this();
      this.success = success;
      this.__isset_vector[0] = true;
    }


    private static final int __SUCCESS_ISSET_ID = 0;
    /**
     * One slot, because success is the only primitive member whose presence cannot be told from
     * its value.
     */
    private boolean[] __isset_vector = new boolean[1];
    private static final TField SUCCESS_FIELD_DESC = new TField("success", (byte) 8, (short)0);
    public int success;

    public void read(TProtocol iprot) throws TException {
      TField field;
      iprot.readStructBegin();
      while (true)
      {
        field = iprot.readFieldBegin();
        if (field.type == 0) {
          break;
        }
        switch (field.id)
        {
          case 0:
            if (field.type == 8) {
              success = iprot.readI32();
              this.__isset_vector[__SUCCESS_ISSET_ID] = true;
            } else {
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
     * Gated on the flag, not the value, so a result holding 0 is still written once the flag is
     * set.
     */
    public void write(TProtocol oprot) throws TException {
      TStruct struct = new TStruct("open_result");
      oprot.writeStructBegin(struct);

      if (this.__isset_vector[__SUCCESS_ISSET_ID]) {
        oprot.writeFieldBegin(SUCCESS_FIELD_DESC);
        oprot.writeI32(this.success);
        oprot.writeFieldEnd();
      }
      oprot.writeFieldStop();
      oprot.writeStructEnd();
    }

  }

  /**
   * Both members are parameters of send_chunk; sessionid is field 1 as i32, data is field 2 as
   * string.
   */
  public static final class send_chunk_args implements Serializable {
    public send_chunk_args() {
    }

    public send_chunk_args(int sessionid, String data) {
      this();
      this.sessionid = sessionid;
      this.__isset_vector[0] = true;
      this.data = data;
    }


    private static final int __SESSIONID_ISSET_ID = 0;
    private boolean[] __isset_vector = new boolean[1];
    private static final TField SESSIONID_FIELD_DESC = new TField("sessionid", (byte) 8, (short)1);
    public int sessionid;

    private static final TField DATA_FIELD_DESC = new TField("data", (byte) 11, (short)2);
    public String data;

    public void read(TProtocol iprot) throws TException {
      TField field;
      iprot.readStructBegin();
      while (true)
      {
        field = iprot.readFieldBegin();
        if (field.type == 0) {
          break;
        }
        switch (field.id)
        {
          case 1:
            if (field.type == 8) {
              sessionid = iprot.readI32();
              this.__isset_vector[__SESSIONID_ISSET_ID] = true;
            } else {
              TProtocolUtil.skip(iprot, field.type);
            }
            break;
          case 2:
            if (field.type == 11) {
              data = iprot.readString();
            } else {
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
      TStruct struct = new TStruct("send_chunk_args");
      oprot.writeStructBegin(struct);
      // The session id is written unconditionally, so an instance built with the no-argument
      // constructor sends 0.
      oprot.writeFieldBegin(SESSIONID_FIELD_DESC);
      oprot.writeI32(this.sessionid);
      oprot.writeFieldEnd();
      // Data is dropped from the message when null, and the server then reads it back as null.
      if (this.data != null) {
        oprot.writeFieldBegin(DATA_FIELD_DESC);
        oprot.writeString(this.data);
        oprot.writeFieldEnd();
      }
      oprot.writeFieldStop();
      oprot.writeStructEnd();
    }

  }

  /**
   * Has no members; reading and writing it only moves past an empty struct.
   */
  public static final class send_chunk_result implements Serializable {
    public send_chunk_result() {
    }


    /**
     * Every incoming field lands in the default branch and is skipped, so only the stop marker
     * ends the loop.
     */
    public void read(TProtocol iprot) throws TException {
      TField field;
      iprot.readStructBegin();
      while (true)
      {
        field = iprot.readFieldBegin();
        if (field.type == 0) {
          break;
        }
        switch (field.id)
        {
          default:
            TProtocolUtil.skip(iprot, field.type);
            break;
        }
        iprot.readFieldEnd();
      }
      iprot.readStructEnd();


    }

    /**
     * Emits just the struct framing and a stop marker.
     */
    public void write(TProtocol oprot) throws TException {
      TStruct struct = new TStruct("send_chunk_result");
      oprot.writeStructBegin(struct);

      oprot.writeFieldStop();
      oprot.writeStructEnd();
    }

  }

  public static final class recv_chunk_args implements Serializable {
    public recv_chunk_args() {
    }

    /**
     * Session id only; written as field 1 of type i32.
     */
    public recv_chunk_args(int sessionid) {
      this();
      this.sessionid = sessionid;
      this.__isset_vector[0] = true;
    }


    private static final int __SESSIONID_ISSET_ID = 0;
    private boolean[] __isset_vector = new boolean[1];
    private static final TField SESSIONID_FIELD_DESC = new TField("sessionid", (byte) 8, (short)1);
    public int sessionid;

    public void read(TProtocol iprot) throws TException {
      TField field;
      iprot.readStructBegin();
      while (true)
      {
        field = iprot.readFieldBegin();
        if (field.type == 0) {
          break;
        }
        switch (field.id)
        {
          case 1:
            if (field.type == 8) {
              sessionid = iprot.readI32();
              this.__isset_vector[__SESSIONID_ISSET_ID] = true;
            } else {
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
      TStruct struct = new TStruct("recv_chunk_args");
      oprot.writeStructBegin(struct);
      // Written without checking the presence flag, as in send_chunk_args.
      oprot.writeFieldBegin(SESSIONID_FIELD_DESC);
      oprot.writeI32(this.sessionid);
      oprot.writeFieldEnd();
      oprot.writeFieldStop();
      oprot.writeStructEnd();
    }

  }

  public static final class recv_chunk_result implements Serializable {
    public recv_chunk_result() {
    }

    /**
     * Unlike open_result there is no flag; a null success is simply not written.
     */
    public recv_chunk_result(String success) {
      this();
      this.success = success;
    }


    private static final TField SUCCESS_FIELD_DESC = new TField("success", (byte) 11, (short)0);
    public String success;

    public void read(TProtocol iprot) throws TException {
      TField field;
      iprot.readStructBegin();
      while (true)
      {
        field = iprot.readFieldBegin();
        if (field.type == 0) {
          break;
        }
        switch (field.id)
        {
          case 0:
            if (field.type == 11) {
              // Only a string-typed field 0 is accepted; any other type is skipped and success
              // stays null.
              success = iprot.readString();
            } else {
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
      TStruct struct = new TStruct("recv_chunk_result");
      oprot.writeStructBegin(struct);

      if (this.success != null) {
        oprot.writeFieldBegin(SUCCESS_FIELD_DESC);
        oprot.writeString(this.success);
        oprot.writeFieldEnd();
      }
      oprot.writeFieldStop();
      oprot.writeStructEnd();
    }

  }

  public static final class close_args implements Serializable {
    public close_args() {
    }

    /**
     * Identifies the session to close by the same field 1 i32 layout used by the chunk calls.
     */
    public close_args(int sessionid) {
      this();
      this.sessionid = sessionid;
      this.__isset_vector[0] = true;
    }


    private static final int __SESSIONID_ISSET_ID = 0;
    private boolean[] __isset_vector = new boolean[1];
    private static final TField SESSIONID_FIELD_DESC = new TField("sessionid", (byte) 8, (short)1);
    public int sessionid;

    public void read(TProtocol iprot) throws TException {
      TField field;
      iprot.readStructBegin();
      while (true)
      {
        field = iprot.readFieldBegin();
        if (field.type == 0) {
          break;
        }
        switch (field.id)
        {
          case 1:
            if (field.type == 8) {
              sessionid = iprot.readI32();
              this.__isset_vector[__SESSIONID_ISSET_ID] = true;
            } else {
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
      TStruct struct = new TStruct("close_args");
      oprot.writeStructBegin(struct);
      // Always written, so the default value 0 is sent if no id was given.
      oprot.writeFieldBegin(SESSIONID_FIELD_DESC);
      oprot.writeI32(this.sessionid);
      oprot.writeFieldEnd();
      oprot.writeFieldStop();
      oprot.writeStructEnd();
    }

  }

  /**
   * Empty reply for close; its read skips any fields that arrive.
   */
  public static final class close_result implements Serializable {
    public close_result() {
    }


    public void read(TProtocol iprot) throws TException {
      TField field;
      iprot.readStructBegin();
      while (true)
      {
        field = iprot.readFieldBegin();
        if (field.type == 0) {
          break;
        }
        switch (field.id)
        {
          default:
            TProtocolUtil.skip(iprot, field.type);
            break;
        }
        iprot.readFieldEnd();
      }
      iprot.readStructEnd();


    }

    public void write(TProtocol oprot) throws TException {
      TStruct struct = new TStruct("close_result");
      oprot.writeStructBegin(struct);

      oprot.writeFieldStop();
      oprot.writeStructEnd();
    }

  }

  public static final class rm_args implements Serializable {
    public rm_args() {
    }

    /**
     * rm sends only a path, as field 1 of type string, and no presence flag is needed because null
     * marks absence.
     */
    public rm_args(String path) {
      this();
      this.path = path;
    }

    private static final TField PATH_FIELD_DESC = new TField("path", (byte) 11, (short)1);
    public String path;

    public void read(TProtocol iprot) throws TException {
      TField field;
      iprot.readStructBegin();
      while (true)
      {
        field = iprot.readFieldBegin();
        if (field.type == 0) {
          break;
        }
        switch (field.id)
        {
          case 1:
            if (field.type == 11) {
              path = iprot.readString();
            } else {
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
      TStruct struct = new TStruct("rm_args");
      oprot.writeStructBegin(struct);
      if (this.path != null) {
        oprot.writeFieldBegin(PATH_FIELD_DESC);
        oprot.writeString(this.path);
        oprot.writeFieldEnd();
      }
      oprot.writeFieldStop();
      oprot.writeStructEnd();
    }

  }

  /**
   * Carries rm's boolean answer as field 0 with wire type bool.
   */
  public static final class rm_result implements Serializable {
    public rm_result() {
    }

    public rm_result(boolean success) {
      this();
      this.success = success;
      this.__isset_vector[0] = true;
    }


    private static final int __SUCCESS_ISSET_ID = 0;
    private boolean[] __isset_vector = new boolean[1];
    private static final TField SUCCESS_FIELD_DESC = new TField("success", (byte) 2, (short)0);
    public boolean success;

    public void read(TProtocol iprot) throws TException {
      TField field;
      iprot.readStructBegin();
      while (true)
      {
        field = iprot.readFieldBegin();
        if (field.type == 0) {
          break;
        }
        switch (field.id)
        {
          case 0:
            // Only a bool-typed field 0 sets the flag; anything else is skipped so the client
            // reports an unknown result.
            if (field.type == 2) {
              success = iprot.readBool();
              this.__isset_vector[__SUCCESS_ISSET_ID] = true;
            } else {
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
      TStruct struct = new TStruct("rm_result");
      oprot.writeStructBegin(struct);

      // The flag keeps an unset result from being sent as a false answer.
      if (this.__isset_vector[__SUCCESS_ISSET_ID]) {
        oprot.writeFieldBegin(SUCCESS_FIELD_DESC);
        oprot.writeBool(this.success);
        oprot.writeFieldEnd();
      }
      oprot.writeFieldStop();
      oprot.writeStructEnd();
    }

  }

  public static final class mkdir_args implements Serializable {
    public mkdir_args() {
    }

    /**
     * Same single-path layout as rm_args, tagged mkdir_args in the struct framing.
     */
    public mkdir_args(String path) {
      this();
      this.path = path;
    }

    private static final TField PATH_FIELD_DESC = new TField("path", (byte) 11, (short)1);
    public String path;

    public void read(TProtocol iprot) throws TException {
      TField field;
      iprot.readStructBegin();
      while (true)
      {
        field = iprot.readFieldBegin();
        if (field.type == 0) {
          break;
        }
        switch (field.id)
        {
          case 1:
            if (field.type == 11) {
              path = iprot.readString();
            } else {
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
      TStruct struct = new TStruct("mkdir_args");
      oprot.writeStructBegin(struct);
      if (this.path != null) {
        oprot.writeFieldBegin(PATH_FIELD_DESC);
        oprot.writeString(this.path);
        oprot.writeFieldEnd();
      }
      oprot.writeFieldStop();
      oprot.writeStructEnd();
    }

  }

  /**
   * Empty reply for mkdir; the client only needs it to arrive.
   */
  public static final class mkdir_result implements Serializable {
    public mkdir_result() {
    }


    public void read(TProtocol iprot) throws TException {
      TField field;
      iprot.readStructBegin();
      while (true)
      {
        field = iprot.readFieldBegin();
        if (field.type == 0) {
          break;
        }
        switch (field.id)
        {
          default:
            TProtocolUtil.skip(iprot, field.type);
            break;
        }
        iprot.readFieldEnd();
      }
      iprot.readStructEnd();


    }

    public void write(TProtocol oprot) throws TException {
      TStruct struct = new TStruct("mkdir_result");
      oprot.writeStructBegin(struct);

      oprot.writeFieldStop();
      oprot.writeStructEnd();
    }

  }

  public static final class rmdir_args implements Serializable {
    public rmdir_args() {
    }

    /**
     * Same single-path layout as rm_args and mkdir_args, used by rmdir.
     */
    public rmdir_args(String path) {
      this();
      this.path = path;
    }

    private static final TField PATH_FIELD_DESC = new TField("path", (byte) 11, (short)1);
    public String path;

    public void read(TProtocol iprot) throws TException {
      TField field;
      iprot.readStructBegin();
      while (true)
      {
        field = iprot.readFieldBegin();
        if (field.type == 0) {
          break;
        }
        switch (field.id)
        {
          case 1:
            if (field.type == 11) {
              path = iprot.readString();
            } else {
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
      TStruct struct = new TStruct("rmdir_args");
      oprot.writeStructBegin(struct);
      // A null path is omitted and the server's rmdir receives null.
      if (this.path != null) {
        oprot.writeFieldBegin(PATH_FIELD_DESC);
        oprot.writeString(this.path);
        oprot.writeFieldEnd();
      }
      oprot.writeFieldStop();
      oprot.writeStructEnd();
    }

  }

  /**
   * Empty reply for rmdir; write emits only a stop marker and read skips every field it meets.
   */
  public static final class rmdir_result implements Serializable {
    public rmdir_result() {
    }


    public void read(TProtocol iprot) throws TException {
      TField field;
      iprot.readStructBegin();
      while (true)
      {
        field = iprot.readFieldBegin();
        if (field.type == 0) {
          break;
        }
        switch (field.id)
        {
          default:
            TProtocolUtil.skip(iprot, field.type);
            break;
        }
        iprot.readFieldEnd();
      }
      iprot.readStructEnd();


    }

    public void write(TProtocol oprot) throws TException {
      TStruct struct = new TStruct("rmdir_result");
      oprot.writeStructBegin(struct);

      oprot.writeFieldStop();
      oprot.writeStructEnd();
    }

  }


}
