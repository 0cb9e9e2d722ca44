/*
 * Defines a Thrift RPC service with two calls, getDeviceServicesInfo and getWPENInfo, each taking
 * one boolean flag and returning a list of structs. Client writes an args struct inside a CALL
 * message on its output protocol, flushes it, then blocks reading the reply from its input
 * protocol and unpacks the matching result struct. Processor is the server side: it reads the
 * message name, decodes the same args struct, calls an Iface implementation, and writes the result
 * back as a REPLY with the caller's sequence id. The args and result classes are the wire shapes
 * both sides share, so their field ids and types must match on client and server.
 */
package com.amazon.whisperlink.service.state;

import org.apache.thrift.TApplicationException;
import com.amazon.whisperplay.thrift.ClientFactory2;
import org.apache.thrift.TException;
import com.amazon.whisperplay.thrift.ServiceClient;
import org.apache.thrift.TProcessor;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.apache.thrift.protocol.TField;
import org.apache.thrift.protocol.TList;
import org.apache.thrift.protocol.TMessage;
import org.apache.thrift.protocol.TProtocol;
import org.apache.thrift.protocol.TProtocolException;
import org.apache.thrift.protocol.TProtocolUtil;
import org.apache.thrift.protocol.TStruct;
import org.apache.thrift.transport.TTransport;

public class StateProvider {
	public static class Client implements ServiceClient, StateProvider.Iface {
		/**
		 * Builds clients; the one-protocol overload reads replies from the same protocol it writes
		 * requests to, for transports that carry both directions on one stream.
		 */
		public static class Factory implements ClientFactory2<StateProvider.Client> {
			public StateProvider.Client getClient(TProtocol prot) {
				return new StateProvider.Client(prot, prot);
			}

			public StateProvider.Client getClient(TProtocol iprot, TProtocol oprot) {
				return new StateProvider.Client(iprot, oprot);
			}
		}

		protected TProtocol iprot_;
		protected TProtocol oprot_;
		/**
		 * Sequence id of the latest request, shared by both calls, so ids rise across
		 * getDeviceServicesInfo and getWPENInfo alike; nothing here synchronizes this counter or
		 * the protocols across threads.
		 */
		protected int seqid_;

		public Client(TProtocol iprot, TProtocol oprot) {
			super();
			this.iprot_ = iprot;
			this.oprot_ = oprot;
		}

		public TProtocol getInputProtocol() {
			return this.iprot_;
		}

		public TProtocol getOutputProtocol() {
			return this.oprot_;
		}

		/**
		 * Sends one request and waits for its reply: if seqid_ was 4 it becomes 5, the CALL
		 * message carries 5, and any reply whose seqid is not 5 is rejected with BAD_SEQUENCE_ID
		 * (4).
		 */
		public List<DeviceServiceAccessibilityInfo> getDeviceServicesInfo(boolean includeInaccessible) throws TException {
			// Past Integer.MAX_VALUE the increment wraps to Integer.MIN_VALUE; the sequence check
			// still holds because the sent and the expected id are the same stored value.
			int seqid = this.seqid_ + 1;
			this.seqid_ = seqid;
			this.oprot_.writeMessageBegin(new TMessage("getDeviceServicesInfo", (byte)1, seqid));
			StateProvider.getDeviceServicesInfo_args args = new getDeviceServicesInfo_args(includeInaccessible);
			args.write(this.oprot_);
			this.oprot_.writeMessageEnd();
			// Flushes so the request leaves any transport buffer before the blocking read of the
			// reply.
			this.oprot_.getTransport().flush();
			TMessage msg = this.iprot_.readMessageBegin();
			// message type 3 carries an application exception from the server
			if (msg.type == 3) {
				// The server's exception is decoded and the message closed before rethrowing,
				// which leaves the input protocol positioned after this reply.
				TApplicationException x = TApplicationException.read(this.iprot_);
				this.iprot_.readMessageEnd();
				throw x;
			} else if (msg.seqid != this.seqid_) {
				throw new TApplicationException(4, "getDeviceServicesInfo failed: out of sequence response");
			} else {
				StateProvider.getDeviceServicesInfo_result result = new getDeviceServicesInfo_result();
				result.read(this.iprot_);
				this.iprot_.readMessageEnd();
				// A null success means the reply had no field 0; the server writes that field only
				// when its handler returned a non-null list, so a null handler result surfaces
				// here as MISSING_RESULT (5).
				if (result.success != null) {
					return result.success;
				} else {
					throw new TApplicationException(5, "getDeviceServicesInfo failed: unknown result");
				}
			}
		}

		/**
		 * Same request and reply sequence as getDeviceServicesInfo, with its own message name and
		 * args and result structs.
		 */
		public List<WPENInfo> getWPENInfo(boolean includeInvalidSubscribers) throws TException {
			int seqid = this.seqid_ + 1;
			this.seqid_ = seqid;
			this.oprot_.writeMessageBegin(new TMessage("getWPENInfo", (byte)1, seqid));
			StateProvider.getWPENInfo_args args = new getWPENInfo_args(includeInvalidSubscribers);
			args.write(this.oprot_);
			this.oprot_.writeMessageEnd();
			this.oprot_.getTransport().flush();
			TMessage msg = this.iprot_.readMessageBegin();
			// message type 3 carries an application exception from the server
			if (msg.type == 3) {
				TApplicationException x = TApplicationException.read(this.iprot_);
				this.iprot_.readMessageEnd();
				throw x;
			} else if (msg.seqid != this.seqid_) {
				throw new TApplicationException(4, "getWPENInfo failed: out of sequence response");
			} else {
				StateProvider.getWPENInfo_result result = new getWPENInfo_result();
				result.read(this.iprot_);
				this.iprot_.readMessageEnd();
				if (result.success != null) {
					return result.success;
				} else {
					throw new TApplicationException(5, "getWPENInfo failed: unknown result");
				}
			}
		}
	}

	public static class Processor<I extends StateProvider.Iface> implements TProcessor {
		private StateProvider.Iface iface_;

		public Processor(StateProvider.Iface iface) {
			super();
			this.iface_ = iface;
		}

		/**
		 * Passes a null header so the three-argument form reads the message header itself.
		 */
		public boolean process(TProtocol iprot, TProtocol oprot) throws TException {
			return this.process(iprot, oprot, (TMessage)null);
		}

		/**
		 * Returns true after writing a normal reply or an UNKNOWN_METHOD (1) error for an
		 * unrecognized name, and false after reporting a TProtocolException; any other exception
		 * from reading or from the handler propagates with no reply written.
		 */
		public boolean process(TProtocol iprot, TProtocol oprot, TMessage message) throws TException {
			TTransport trans;
			// A caller that has already read the header, for example to route by name, passes it
			// in so it is not read twice.
			if(message == null) {
				message = iprot.readMessageBegin();
			}

			int seqid = message.seqid;

			try {
				if(message.name.equals("getDeviceServicesInfo")) {
					StateProvider.getDeviceServicesInfo_args args = new getDeviceServicesInfo_args();
					args.read(iprot);
					iprot.readMessageEnd();
					StateProvider.getDeviceServicesInfo_result result = new getDeviceServicesInfo_result();
					result.success = this.iface_.getDeviceServicesInfo(args.includeInaccessible);
					// The reply reuses the request's seqid so the client's sequence check passes.
					oprot.writeMessageBegin(new TMessage("getDeviceServicesInfo", (byte)2, seqid));
					result.write(oprot);
					oprot.writeMessageEnd();
					trans = oprot.getTransport();
				} else if(message.name.equals("getWPENInfo")) {
					StateProvider.getWPENInfo_args args = new getWPENInfo_args();
					args.read(iprot);
					iprot.readMessageEnd();
					StateProvider.getWPENInfo_result result = new getWPENInfo_result();
					result.success = this.iface_.getWPENInfo(args.includeInvalidSubscribers);
					oprot.writeMessageBegin(new TMessage("getWPENInfo", (byte)2, seqid));
					result.write(oprot);
					oprot.writeMessageEnd();
					trans = oprot.getTransport();
				} else {
					// The unknown call's arguments are skipped as one whole struct (type 12) so
					// the input stays aligned for the next message.
					TProtocolUtil.skip(iprot, (byte)12);
					iprot.readMessageEnd();
					TApplicationException error = new TApplicationException(1, "Invalid method name: \'" + message.name + "\'");
					oprot.writeMessageBegin(new TMessage(message.name, (byte)3, message.seqid));
					error.write(oprot);
					oprot.writeMessageEnd();
					trans = oprot.getTransport();
				}

				// One flush covers all three branches, after the full reply has been written.
				trans.flush();
				return true;
			} catch (TProtocolException e) {
				iprot.readMessageEnd();
				TApplicationException error = new TApplicationException(7, e.getMessage());
				oprot.writeMessageBegin(new TMessage(message.name, (byte)3, seqid));
				error.write(oprot);
				oprot.writeMessageEnd();
				oprot.getTransport().flush();
				return false;
			}
		}
	}

	/**
	 * Wire form of getWPENInfo's single argument: field id 1 with type BOOL (2).
	 */
	public static final class getWPENInfo_args implements Serializable {
		private static final TField INCLUDE_INVALID_SUBSCRIBERS_FIELD_DESC = new TField("includeInvalidSubscribers", (byte)2, (short)1);
		private static final int __INCLUDEINVALIDSUBSCRIBERS_ISSET_ID = 0;
		public boolean includeInvalidSubscribers;
		private boolean[] __isset_vector = new boolean[1];

		public getWPENInfo_args() {
		}

		public getWPENInfo_args(boolean includeInvalidSubscribers) {
			this.__isset_vector = new boolean[1];
			this.includeInvalidSubscribers = includeInvalidSubscribers;
			this.__isset_vector[0] = true;
		}

		/**
		 * Reads fields until STOP (type 0); an unknown id, or id 1 with a non-BOOL type, is
		 * skipped rather than rejected, and an absent field leaves includeInvalidSubscribers at
		 * Java's default false.
		 */
		public void read(TProtocol iprot) throws TException {
			iprot.readStructBegin();

			while (true) {
				TField field = iprot.readFieldBegin();
				if (field.type == 0) {
					iprot.readStructEnd();
					return;
				}

				switch (field.id) {
				case 1:
					if (field.type == 2) {
						this.includeInvalidSubscribers = iprot.readBool();
						this.__isset_vector[0] = true;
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

		/**
		 * Always emits field 1, whether or not the flag was set explicitly.
		 */
		public void write(TProtocol oprot) throws TException {
			TStruct struct = new TStruct("getWPENInfo_args");
			oprot.writeStructBegin(struct);
			oprot.writeFieldBegin(INCLUDE_INVALID_SUBSCRIBERS_FIELD_DESC);
			oprot.writeBool(this.includeInvalidSubscribers);
			oprot.writeFieldEnd();
			oprot.writeFieldStop();
			oprot.writeStructEnd();
		}
	}

	/**
	 * Wire form of getWPENInfo's return value, which uses field id 0.
	 */
	public static final class getWPENInfo_result implements Serializable {
		private static final TField SUCCESS_FIELD_DESC = new TField("success", (byte)15, (short)0);
		public List<WPENInfo> success;

		public getWPENInfo_result() {
		}

		public getWPENInfo_result(List<WPENInfo> success) {
			this.success = success;
		}

		/**
		 * A list header of n elements allocates capacity n and reads exactly n WPENInfo structs;
		 * for n = 0 success becomes an empty list rather than null, so the client returns it
		 * instead of throwing.
		 */
		public void read(TProtocol iprot) throws TException {
			iprot.readStructBegin();

			while (true) {
				TField field = iprot.readFieldBegin();
				if (field.type == 0) {
					iprot.readStructEnd();
					return;
				}

				switch (field.id) {
				case 0:
					if (field.type == 15) {
						TList list = iprot.readListBegin();
						this.success = new ArrayList(list.size);

						for (int i = 0; i < list.size; ++i) {
							WPENInfo info = new WPENInfo();
							info.read(iprot);
							this.success.add(info);
						}

						iprot.readListEnd();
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

		public void write(TProtocol oprot) throws TException {
			TStruct struct = new TStruct("getWPENInfo_result");
			oprot.writeStructBegin(struct);
			// Omitting the field when success is null is what the client reads back as an unknown
			// result.
			if (this.success != null) {
				oprot.writeFieldBegin(SUCCESS_FIELD_DESC);
				// Element type 12 (STRUCT) matches the element-by-element WPENInfo reads in read.
				oprot.writeListBegin(new TList((byte)12, this.success.size()));
				Iterator iterator = this.success.iterator();

				while (iterator.hasNext()) {
					WPENInfo info = (WPENInfo)iterator.next();
					info.write(oprot);
				}

				oprot.writeListEnd();
				oprot.writeFieldEnd();
			}

			oprot.writeFieldStop();
			oprot.writeStructEnd();
		}
	}

	/**
	 * Wire form of getDeviceServicesInfo's argument, laid out like getWPENInfo_args: field id 1,
	 * type BOOL.
	 */
	public static final class getDeviceServicesInfo_args implements Serializable {
		private static final TField INCLUDE_INACCESSIBLE_FIELD_DESC = new TField("includeInaccessible", (byte)2, (short)1);
		private static final int __INCLUDEINACCESSIBLE_ISSET_ID = 0;
		public boolean includeInaccessible;
		private boolean[] __isset_vector = new boolean[1];

		public getDeviceServicesInfo_args() {
		}

		public getDeviceServicesInfo_args(boolean includeInaccessible) {
			this.__isset_vector = new boolean[1];
			this.includeInaccessible = includeInaccessible;
			this.__isset_vector[0] = true;
		}

		public void read(TProtocol iprot) throws TException {
			iprot.readStructBegin();

			while (true) {
				TField field = iprot.readFieldBegin();
				if (field.type == 0) {
					iprot.readStructEnd();
					return;
				}

				switch (field.id) {
				case 1:
					if (field.type == 2) {
						this.includeInaccessible = iprot.readBool();
						this.__isset_vector[0] = true;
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

		public void write(TProtocol oprot) throws TException {
			TStruct struct = new TStruct("getDeviceServicesInfo_args");
			oprot.writeStructBegin(struct);
			oprot.writeFieldBegin(INCLUDE_INACCESSIBLE_FIELD_DESC);
			oprot.writeBool(this.includeInaccessible);
			oprot.writeFieldEnd();
			oprot.writeFieldStop();
			oprot.writeStructEnd();
		}
	}

	/**
	 * Wire form of getDeviceServicesInfo's return value; read and write mirror getWPENInfo_result,
	 * including an empty list for a zero-length reply and no field when success is null.
	 */
	public static final class getDeviceServicesInfo_result implements Serializable {
		private static final TField SUCCESS_FIELD_DESC = new TField("success", (byte)15, (short)0);
		public List<DeviceServiceAccessibilityInfo> success;

		public getDeviceServicesInfo_result() {
		}

		public getDeviceServicesInfo_result(List<DeviceServiceAccessibilityInfo> success) {
			this.success = success;
		}

		public void read(TProtocol iprot) throws TException {
			iprot.readStructBegin();

			while (true) {
				TField field = iprot.readFieldBegin();
				if (field.type == 0) {
					iprot.readStructEnd();
					return;
				}

				switch (field.id) {
				case 0:
					if (field.type == 15) {
						TList list = iprot.readListBegin();
						this.success = new ArrayList(list.size);

						for (int i = 0; i < list.size; ++i) {
							DeviceServiceAccessibilityInfo info = new DeviceServiceAccessibilityInfo();
							info.read(iprot);
							this.success.add(info);
						}

						iprot.readListEnd();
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

		public void write(TProtocol oprot) throws TException {
			TStruct struct = new TStruct("getDeviceServicesInfo_result");
			oprot.writeStructBegin(struct);
			if (this.success != null) {
				oprot.writeFieldBegin(SUCCESS_FIELD_DESC);
				oprot.writeListBegin(new TList((byte)12, this.success.size()));
				Iterator iterator = this.success.iterator();

				while (iterator.hasNext()) {
					DeviceServiceAccessibilityInfo info = (DeviceServiceAccessibilityInfo)iterator.next();
					info.write(oprot);
				}

				oprot.writeListEnd();
				oprot.writeFieldEnd();
			}

			oprot.writeFieldStop();
			oprot.writeStructEnd();
		}
	}

	/**
	 * Implemented by Client for remote calls and by any local handler given to Processor; a
	 * handler must return a non-null list or the client sees MISSING_RESULT.
	 */
	public interface Iface {
		List<DeviceServiceAccessibilityInfo> getDeviceServicesInfo(boolean includeInaccessible) throws TException;

		List<WPENInfo> getWPENInfo(boolean includeInvalidSubscribers) throws TException;
	}
}
