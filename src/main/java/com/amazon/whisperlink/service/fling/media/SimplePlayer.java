/*
 * Defines a remote media-player service over Thrift. Iface lists the calls. Client turns each call
 * into a request message on an output protocol and decodes the reply from an input protocol.
 * Processor reads a request, runs the matching Iface method on a local implementation and writes
 * the reply. Each call travels as an X_args struct and comes back as an X_result struct; both are
 * written field by field and read with a loop that skips fields it does not know. Client and
 * Processor must agree on method names, field ids and field types, or the receiving side skips or
 * rejects the data.
 */
package com.amazon.whisperlink.service.fling.media;

import com.amazon.whisperlink.service.DeviceCallback;

import java.io.Serializable;

import org.apache.thrift.protocol.TField;
import org.apache.thrift.protocol.TMessage;
import org.apache.thrift.protocol.TProtocol;
import org.apache.thrift.protocol.TProtocolException;
import org.apache.thrift.protocol.TProtocolUtil;
import org.apache.thrift.protocol.TStruct;

import org.apache.thrift.TApplicationException;
import org.apache.thrift.TException;
import org.apache.thrift.TProcessor;
import com.amazon.whisperplay.thrift.ServiceClient;
import com.amazon.whisperplay.thrift.ClientFactory2;

/**
 * Holds no state of its own and only groups the service contract, the two endpoints and the
 * per-call message structs. Client and Processor depend on the nested args and result classes.
 * Those classes read each other's private members, which Java allows because they all sit inside
 * this one top-level class.
 */
public class SimplePlayer {
    /**
     * The contract shared by both ends. Client implements it by sending messages. Processor holds
     * a local implementation of it and calls into it. Every method except the two callback
     * registrations may raise SimplePlayerException, which travels back to the caller as field 1
     * of the result struct.
     */
    public interface Iface {
        double getVolume() throws SimplePlayerException, TException;

        void setVolume(double volume) throws SimplePlayerException, TException;

        boolean isMute() throws SimplePlayerException, TException;

        void setMute(boolean mute) throws SimplePlayerException, TException;

        long getPosition() throws SimplePlayerException, TException;

        long getDuration() throws SimplePlayerException, TException;

        SimplePlayerStatus getStatus() throws SimplePlayerException, TException;

        /**
         * The MIME type is sent as a string field and may be null; a null value is simply left out
         * of the request struct.
         */
        boolean isMimeTypeSupported(String mimeType) throws SimplePlayerException, TException;

        void pause() throws SimplePlayerException, TException;

        void play() throws SimplePlayerException, TException;

        void stop() throws SimplePlayerException, TException;

        /**
         * The mode is sent as a 32-bit integer from getValue() and rebuilt with findByValue on the
         * receiving side. The position is sent as a 64-bit integer.
         */
        void seek(SimplePlayerSeekMode seekMode, long positionMilliseconds) throws SimplePlayerException, TException;

        /**
         * The five parameters become fields 1 to 5 of setMediaSource_args, in the order given
         * here. The two booleans are always sent, while null strings are left out.
         */
        void setMediaSource(String source, String metadataJson, boolean autoPlay, boolean playInBg, String info) throws SimplePlayerException, TException;

        void setPlayerStyle(String styleJson) throws SimplePlayerException, TException;

        /**
         * Declares no SimplePlayerException, so addStatusCallback_result carries no error field.
         * Processor calls this method without a catch for implementation errors.
         */
        void addStatusCallback(DeviceCallback cb) throws TException;

        /**
         * Like addStatusCallback, this has no application error path. Only transport, protocol or
         * TApplicationException failures reach the caller.
         */
        void removeStatusCallback(DeviceCallback cb) throws TException;

        /**
         * The interval travels as a 64-bit integer field that is always written, so 0 is sent as
         * an explicit value rather than being omitted.
         */
        void setPositionUpdateInterval(long freqMs) throws SimplePlayerException, TException;

        void sendCommand(String command) throws SimplePlayerException, TException;

        SimplePlayerMediaInfo getMediaInfo() throws SimplePlayerException, TException;
    }

    /**
     * Synchronous client. Each method writes one call message, flushes it, then blocks reading the
     * reply from iprot_. All methods share seqid_ and the same protocol pair, so the code assumes
     * only one call is in flight at a time. A second call started before the first has read its
     * reply would interleave on the streams and mismatch sequence ids.
     */
    public static class Client implements ServiceClient, Iface {
        /**
         * Protocol that replies are read from; it may be the same object as oprot_ when built
         * through the one-argument factory method.
         */
        protected TProtocol iprot_;
        /**
         * Protocol that call messages are written to; each method flushes its transport before it
         * waits for the reply.
         */
        protected TProtocol oprot_;
        /**
         * Sequence number of the most recent call. It starts at 0 and is pre-incremented before
         * each send, so the first call carries 1, the second 2, and so on. A reply is accepted
         * only if its seqid equals this value.
         */
        protected int seqid_;

        /**
         * Builds clients for code that only holds protocols, via the ClientFactory2 contract.
         */
        public static class Factory implements ClientFactory2<Client> {
            @Override
            public Client getClient(TProtocol prot) {
                // A single protocol serves both directions here, which suits a transport that is
                // read and written through one object.
                return new Client(prot, prot);
            }

            @Override
            public Client getClient(TProtocol iprot, TProtocol oprot) {
                return new Client(iprot, oprot);
            }
        }

        /**
         * Stores the protocols as given, with no null check; seqid_ keeps its default of 0 until
         * the first call.
         */
        public Client(TProtocol iprot, TProtocol oprot) {
            this.iprot_ = iprot;
            this.oprot_ = oprot;
        }

        @Override
        public TProtocol getInputProtocol() {
            return this.iprot_;
        }

        @Override
        public TProtocol getOutputProtocol() {
            return this.oprot_;
        }

        /**
         * Template for every value-returning call. It writes a CALL message (type 1) named
         * "getVolume", then an empty args struct. It flushes, then reads the reply header. Type 3
         * means the server sent a TApplicationException, which is decoded and rethrown. A matching
         * seqid leads to the result struct. A value is returned only when the success flag was
         * read; otherwise a SimplePlayerException from field 1 is thrown, and failing both, a
         * missing-result error is thrown.
         */
        @Override
        public double getVolume() throws SimplePlayerException, TException {
            // Pre-increment keeps seqid_ equal to the id just sent, which the reply check further
            // down compares against.
            this.oprot_.writeMessageBegin(new TMessage("getVolume", (byte) 1, ++this.seqid_));
            new getVolume_args().write(this.oprot_);
            this.oprot_.writeMessageEnd();
            // Flushing is required before reading: with a buffered transport the request would
            // otherwise stay in memory while this thread blocks waiting for a reply that never
            // comes.
            this.oprot_.getTransport().flush();
            TMessage msg = this.iprot_.readMessageBegin();
            // Message type 3 is Thrift's EXCEPTION type. The body is a TApplicationException
            // struct, so it must be read with TApplicationException.read rather than as a result
            // struct. readMessageEnd is called before the throw to close the message.
            if (msg.type == (byte) 3) {
                TApplicationException x = TApplicationException.read(this.iprot_);
                this.iprot_.readMessageEnd();
                throw x;
            } else if (msg.seqid == this.seqid_) {
                getVolume_result result = new getVolume_result();
                result.read(this.iprot_);
                this.iprot_.readMessageEnd();
                // success is a primitive double, so a 0.0 default cannot tell "not sent" from
                // "sent as zero". The flag set by getVolume_result.read is what decides. A reply
                // carrying 0.0 returns 0.0, while a reply with no field 0 falls through to the
                // error checks.
                if (result.__isset_vector[0]) {
                    return result.success;
                }
                // The server-side error comes back as a decoded SimplePlayerException and is
                // thrown to the caller as is.
                if (result.ue != null) {
                    throw result.ue;
                }
                // Code 5 is Thrift's MISSING_RESULT: the reply was well formed but held neither a
                // value nor an error.
                throw new TApplicationException(5, "getVolume failed: unknown result");
            } else {
                // Code 4 is Thrift's BAD_SEQUENCE_ID.
                throw new TApplicationException(4, "getVolume failed: out of sequence response");
            }
        }

        /**
         * Template for the calls that return nothing. The seqid check comes before reading the
         * result, and a reply with no error field simply returns. An empty setVolume_result struct
         * means success.
         */
        @Override
        public void setVolume(double volume) throws SimplePlayerException, TException {
            this.oprot_.writeMessageBegin(new TMessage("setVolume", (byte) 1, ++this.seqid_));
            // The args constructor marks volume as set. write sends field 1 as a double either
            // way.
            new setVolume_args(volume).write(this.oprot_);
            this.oprot_.writeMessageEnd();
            this.oprot_.getTransport().flush();
            TMessage msg = this.iprot_.readMessageBegin();
            if (msg.type == (byte) 3) {
                TApplicationException x = TApplicationException.read(this.iprot_);
                this.iprot_.readMessageEnd();
                throw x;
            } else if (msg.seqid != this.seqid_) {
                throw new TApplicationException(4, "setVolume failed: out of sequence response");
            } else {
                setVolume_result result = new setVolume_result();
                result.read(this.iprot_);
                this.iprot_.readMessageEnd();
                // ue is the only field a void result can carry, so its absence is the success
                // case.
                if (result.ue != null) {
                    throw result.ue;
                }
            }
        }

        /**
         * Same flow as getVolume, with a boolean success field (type 2) guarded by the flag in
         * isMute_result.
         */
        @Override
        public boolean isMute() throws SimplePlayerException, TException {
            this.oprot_.writeMessageBegin(new TMessage("isMute", (byte) 1, ++this.seqid_));
            new isMute_args().write(this.oprot_);
            this.oprot_.writeMessageEnd();
            this.oprot_.getTransport().flush();
            TMessage msg = this.iprot_.readMessageBegin();
            if (msg.type == (byte) 3) {
                TApplicationException x = TApplicationException.read(this.iprot_);
                this.iprot_.readMessageEnd();
                throw x;
            } else if (msg.seqid == this.seqid_) {
                isMute_result result = new isMute_result();
                result.read(this.iprot_);
                this.iprot_.readMessageEnd();
                // Needed because a false result and an absent result look the same in the boolean
                // field alone.
                if (result.__isset_vector[0]) {
                    return result.success;
                }
                if (result.ue != null) {
                    throw result.ue;
                }
                throw new TApplicationException(5, "isMute failed: unknown result");
            } else {
                throw new TApplicationException(4, "isMute failed: out of sequence response");
            }
        }

        /**
         * Sends the mute flag as field 1 of setMute_args and returns normally unless the reply
         * carries an error.
         */
        @Override
        public void setMute(boolean mute) throws SimplePlayerException, TException {
            this.oprot_.writeMessageBegin(new TMessage("setMute", (byte) 1, ++this.seqid_));
            new setMute_args(mute).write(this.oprot_);
            this.oprot_.writeMessageEnd();
            this.oprot_.getTransport().flush();
            TMessage msg = this.iprot_.readMessageBegin();
            if (msg.type == (byte) 3) {
                TApplicationException x = TApplicationException.read(this.iprot_);
                this.iprot_.readMessageEnd();
                throw x;
            } else if (msg.seqid != this.seqid_) {
                throw new TApplicationException(4, "setMute failed: out of sequence response");
            } else {
                setMute_result result = new setMute_result();
                result.read(this.iprot_);
                this.iprot_.readMessageEnd();
                if (result.ue != null) {
                    throw result.ue;
                }
            }
        }

        /**
         * Same flow as getVolume, with a 64-bit position read into getPosition_result.success.
         */
        @Override
        public long getPosition() throws SimplePlayerException, TException {
            this.oprot_.writeMessageBegin(new TMessage("getPosition", (byte) 1, ++this.seqid_));
            new getPosition_args().write(this.oprot_);
            this.oprot_.writeMessageEnd();
            this.oprot_.getTransport().flush();
            TMessage msg = this.iprot_.readMessageBegin();
            if (msg.type == (byte) 3) {
                TApplicationException x = TApplicationException.read(this.iprot_);
                this.iprot_.readMessageEnd();
                throw x;
            } else if (msg.seqid == this.seqid_) {
                getPosition_result result = new getPosition_result();
                result.read(this.iprot_);
                this.iprot_.readMessageEnd();
                // A position of 0 still returns 0, because the flag is set whenever field 0
                // arrived as an i64.
                if (result.__isset_vector[0]) {
                    return result.success;
                }
                if (result.ue != null) {
                    throw result.ue;
                }
                throw new TApplicationException(5, "getPosition failed: unknown result");
            } else {
                throw new TApplicationException(4, "getPosition failed: out of sequence response");
            }
        }

        /**
         * Same flow as getPosition, reading a 64-bit duration from getDuration_result.
         */
        @Override
        public long getDuration() throws SimplePlayerException, TException {
            this.oprot_.writeMessageBegin(new TMessage("getDuration", (byte) 1, ++this.seqid_));
            new getDuration_args().write(this.oprot_);
            this.oprot_.writeMessageEnd();
            this.oprot_.getTransport().flush();
            TMessage msg = this.iprot_.readMessageBegin();
            if (msg.type == (byte) 3) {
                TApplicationException x = TApplicationException.read(this.iprot_);
                this.iprot_.readMessageEnd();
                throw x;
            } else if (msg.seqid == this.seqid_) {
                getDuration_result result = new getDuration_result();
                result.read(this.iprot_);
                this.iprot_.readMessageEnd();
                // As with position, a zero duration is a valid answer when the flag is set; only a
                // reply missing field 0 reaches the error checks.
                if (result.__isset_vector[0]) {
                    return result.success;
                }
                if (result.ue != null) {
                    throw result.ue;
                }
                throw new TApplicationException(5, "getDuration failed: unknown result");
            } else {
                throw new TApplicationException(4, "getDuration failed: out of sequence response");
            }
        }

        /**
         * Same protocol steps as getVolume with the branches nested differently: the normal reply
         * is handled inside the non-exception branch, and the TApplicationException is read at the
         * end. The result is an object, so presence is tested by null instead of a flag.
         */
        @Override
        public SimplePlayerStatus getStatus() throws SimplePlayerException, TException {
            this.oprot_.writeMessageBegin(new TMessage("getStatus", (byte) 1, ++this.seqid_));
            new getStatus_args().write(this.oprot_);
            this.oprot_.writeMessageEnd();
            this.oprot_.getTransport().flush();
            TMessage msg = this.iprot_.readMessageBegin();
            // Any message type other than 3 is treated as a reply. Type 2 is not checked
            // explicitly.
            if (msg.type != (byte) 3) {
                if (msg.seqid == this.seqid_) {
                    getStatus_result result = new getStatus_result();
                    result.read(this.iprot_);
                    this.iprot_.readMessageEnd();
                    // A null success means field 0 was absent or had the wrong type and was
                    // skipped during read.
                    if (result.success != null) {
                        return result.success;
                    }
                    if (result.ue != null) {
                        throw result.ue;
                    }
                    // Reached when the server implementation returned null without throwing.
                    // Processor then writes a result with neither field, so this code-5 error is
                    // what the caller sees.
                    throw new TApplicationException(5, "getStatus failed: unknown result");
                }
                throw new TApplicationException(4, "getStatus failed: out of sequence response");
            }
            TApplicationException x = TApplicationException.read(this.iprot_);
            this.iprot_.readMessageEnd();
            throw x;
        }

        /**
         * Same flow as isMute, with the MIME type string as field 1 of the request.
         */
        @Override
        public boolean isMimeTypeSupported(String mimeType) throws SimplePlayerException, TException {
            this.oprot_.writeMessageBegin(new TMessage("isMimeTypeSupported", (byte) 1, ++this.seqid_));
            new isMimeTypeSupported_args(mimeType).write(this.oprot_);
            this.oprot_.writeMessageEnd();
            this.oprot_.getTransport().flush();
            TMessage msg = this.iprot_.readMessageBegin();
            if (msg.type == (byte) 3) {
                TApplicationException x = TApplicationException.read(this.iprot_);
                this.iprot_.readMessageEnd();
                throw x;
            } else if (msg.seqid == this.seqid_) {
                isMimeTypeSupported_result result = new isMimeTypeSupported_result();
                result.read(this.iprot_);
                this.iprot_.readMessageEnd();
                // The flag separates "unsupported" (false, flag set) from a reply that carried no
                // answer at all.
                if (result.__isset_vector[0]) {
                    return result.success;
                }
                if (result.ue != null) {
                    throw result.ue;
                }
                throw new TApplicationException(5, "isMimeTypeSupported failed: unknown result");
            } else {
                throw new TApplicationException(4, "isMimeTypeSupported failed: out of sequence response");
            }
        }

        /**
         * Sends an args struct with no fields; the only reply data that matters is an optional
         * SimplePlayerException.
         */
        @Override
        public void pause() throws SimplePlayerException, TException {
            this.oprot_.writeMessageBegin(new TMessage("pause", (byte) 1, ++this.seqid_));
            new pause_args().write(this.oprot_);
            this.oprot_.writeMessageEnd();
            this.oprot_.getTransport().flush();
            TMessage msg = this.iprot_.readMessageBegin();
            if (msg.type == (byte) 3) {
                TApplicationException x = TApplicationException.read(this.iprot_);
                this.iprot_.readMessageEnd();
                throw x;
            } else if (msg.seqid != this.seqid_) {
                throw new TApplicationException(4, "pause failed: out of sequence response");
            } else {
                // The empty-or-error result must still be read so that the reply message is
                // consumed up to readMessageEnd.
                pause_result result = new pause_result();
                result.read(this.iprot_);
                this.iprot_.readMessageEnd();
                if (result.ue != null) {
                    throw result.ue;
                }
            }
        }

        /**
         * Same flow as pause, under the method name "play".
         */
        @Override
        public void play() throws SimplePlayerException, TException {
            this.oprot_.writeMessageBegin(new TMessage("play", (byte) 1, ++this.seqid_));
            new play_args().write(this.oprot_);
            this.oprot_.writeMessageEnd();
            this.oprot_.getTransport().flush();
            TMessage msg = this.iprot_.readMessageBegin();
            if (msg.type == (byte) 3) {
                TApplicationException x = TApplicationException.read(this.iprot_);
                this.iprot_.readMessageEnd();
                throw x;
            } else if (msg.seqid != this.seqid_) {
                throw new TApplicationException(4, "play failed: out of sequence response");
            } else {
                play_result result = new play_result();
                result.read(this.iprot_);
                this.iprot_.readMessageEnd();
                if (result.ue != null) {
                    throw result.ue;
                }
            }
        }

        /**
         * Same flow as pause, under the method name "stop".
         */
        @Override
        public void stop() throws SimplePlayerException, TException {
            this.oprot_.writeMessageBegin(new TMessage("stop", (byte) 1, ++this.seqid_));
            new stop_args().write(this.oprot_);
            this.oprot_.writeMessageEnd();
            this.oprot_.getTransport().flush();
            TMessage msg = this.iprot_.readMessageBegin();
            if (msg.type == (byte) 3) {
                TApplicationException x = TApplicationException.read(this.iprot_);
                this.iprot_.readMessageEnd();
                throw x;
            } else if (msg.seqid != this.seqid_) {
                throw new TApplicationException(4, "stop failed: out of sequence response");
            } else {
                stop_result result = new stop_result();
                result.read(this.iprot_);
                this.iprot_.readMessageEnd();
                if (result.ue != null) {
                    throw result.ue;
                }
            }
        }

        /**
         * Sends mode and position together in seek_args. A null mode is left out of the request,
         * while the position is always written.
         */
        @Override
        public void seek(SimplePlayerSeekMode seekMode, long positionMilliseconds) throws SimplePlayerException, TException {
            this.oprot_.writeMessageBegin(new TMessage("seek", (byte) 1, ++this.seqid_));
            new seek_args(seekMode, positionMilliseconds).write(this.oprot_);
            this.oprot_.writeMessageEnd();
            this.oprot_.getTransport().flush();
            TMessage msg = this.iprot_.readMessageBegin();
            if (msg.type == (byte) 3) {
                TApplicationException x = TApplicationException.read(this.iprot_);
                this.iprot_.readMessageEnd();
                throw x;
            } else if (msg.seqid != this.seqid_) {
                throw new TApplicationException(4, "seek failed: out of sequence response");
            } else {
                seek_result result = new seek_result();
                result.read(this.iprot_);
                this.iprot_.readMessageEnd();
                if (result.ue != null) {
                    throw result.ue;
                }
            }
        }

        /**
         * Sends all five parameters in one setMediaSource_args struct. The call completes only
         * once the reply has been read, even when autoPlay is set.
         */
        @Override
        public void setMediaSource(String source, String metadataJson, boolean autoPlay, boolean playInBg, String info) throws SimplePlayerException, TException {
            this.oprot_.writeMessageBegin(new TMessage("setMediaSource", (byte) 1, ++this.seqid_));
            new setMediaSource_args(source, metadataJson, autoPlay, playInBg, info).write(this.oprot_);
            this.oprot_.writeMessageEnd();
            this.oprot_.getTransport().flush();
            TMessage msg = this.iprot_.readMessageBegin();
            if (msg.type == (byte) 3) {
                TApplicationException x = TApplicationException.read(this.iprot_);
                this.iprot_.readMessageEnd();
                throw x;
            } else if (msg.seqid != this.seqid_) {
                throw new TApplicationException(4, "setMediaSource failed: out of sequence response");
            } else {
                setMediaSource_result result = new setMediaSource_result();
                result.read(this.iprot_);
                this.iprot_.readMessageEnd();
                if (result.ue != null) {
                    throw result.ue;
                }
            }
        }

        /**
         * Sends the style string as field 1. A null string is omitted from the request struct
         * rather than sent as empty.
         */
        @Override
        public void setPlayerStyle(String styleJson) throws SimplePlayerException, TException {
            this.oprot_.writeMessageBegin(new TMessage("setPlayerStyle", (byte) 1, ++this.seqid_));
            new setPlayerStyle_args(styleJson).write(this.oprot_);
            this.oprot_.writeMessageEnd();
            this.oprot_.getTransport().flush();
            TMessage msg = this.iprot_.readMessageBegin();
            if (msg.type == (byte) 3) {
                TApplicationException x = TApplicationException.read(this.iprot_);
                this.iprot_.readMessageEnd();
                throw x;
            } else if (msg.seqid != this.seqid_) {
                throw new TApplicationException(4, "setPlayerStyle failed: out of sequence response");
            } else {
                setPlayerStyle_result result = new setPlayerStyle_result();
                result.read(this.iprot_);
                this.iprot_.readMessageEnd();
                if (result.ue != null) {
                    throw result.ue;
                }
            }
        }

        /**
         * Sends the callback descriptor as a nested struct. The reply result has no fields, so
         * success is simply reaching readMessageEnd without an exception.
         */
        @Override
        public void addStatusCallback(DeviceCallback cb) throws TException {
            this.oprot_.writeMessageBegin(new TMessage("addStatusCallback", (byte) 1, ++this.seqid_));
            new addStatusCallback_args(cb).write(this.oprot_);
            this.oprot_.writeMessageEnd();
            this.oprot_.getTransport().flush();
            TMessage msg = this.iprot_.readMessageBegin();
            if (msg.type == (byte) 3) {
                TApplicationException x = TApplicationException.read(this.iprot_);
                this.iprot_.readMessageEnd();
                throw x;
            } else if (msg.seqid != this.seqid_) {
                throw new TApplicationException(4, "addStatusCallback failed: out of sequence response");
            } else {
                // The result struct is read and discarded; reading it is what moves the input past
                // the reply body so readMessageEnd lines up.
                new addStatusCallback_result().read(this.iprot_);
                this.iprot_.readMessageEnd();
            }
        }

        /**
         * Mirror of addStatusCallback under the name "removeStatusCallback", with the same
         * field-less reply.
         */
        @Override
        public void removeStatusCallback(DeviceCallback cb) throws TException {
            this.oprot_.writeMessageBegin(new TMessage("removeStatusCallback", (byte) 1, ++this.seqid_));
            new removeStatusCallback_args(cb).write(this.oprot_);
            this.oprot_.writeMessageEnd();
            this.oprot_.getTransport().flush();
            TMessage msg = this.iprot_.readMessageBegin();
            if (msg.type == (byte) 3) {
                TApplicationException x = TApplicationException.read(this.iprot_);
                this.iprot_.readMessageEnd();
                throw x;
            } else if (msg.seqid != this.seqid_) {
                throw new TApplicationException(4, "removeStatusCallback failed: out of sequence response");
            } else {
                // As in addStatusCallback, the empty result is read only to consume the reply
                // body.
                new removeStatusCallback_result().read(this.iprot_);
                this.iprot_.readMessageEnd();
            }
        }

        /**
         * Sends the interval as field 1 of setPositionUpdateInterval_args. A SimplePlayerException
         * in the reply is rethrown.
         */
        @Override
        public void setPositionUpdateInterval(long freqMs) throws SimplePlayerException, TException {
            this.oprot_.writeMessageBegin(new TMessage("setPositionUpdateInterval", (byte) 1, ++this.seqid_));
            new setPositionUpdateInterval_args(freqMs).write(this.oprot_);
            this.oprot_.writeMessageEnd();
            this.oprot_.getTransport().flush();
            TMessage msg = this.iprot_.readMessageBegin();
            if (msg.type == (byte) 3) {
                TApplicationException x = TApplicationException.read(this.iprot_);
                this.iprot_.readMessageEnd();
                throw x;
            } else if (msg.seqid != this.seqid_) {
                throw new TApplicationException(4, "setPositionUpdateInterval failed: out of sequence response");
            } else {
                setPositionUpdateInterval_result result = new setPositionUpdateInterval_result();
                result.read(this.iprot_);
                this.iprot_.readMessageEnd();
                if (result.ue != null) {
                    throw result.ue;
                }
            }
        }

        /**
         * Sends the command string as field 1 and applies the usual void-call checks to the reply.
         */
        @Override
        public void sendCommand(String command) throws SimplePlayerException, TException {
            this.oprot_.writeMessageBegin(new TMessage("sendCommand", (byte) 1, ++this.seqid_));
            new sendCommand_args(command).write(this.oprot_);
            this.oprot_.writeMessageEnd();
            this.oprot_.getTransport().flush();
            TMessage msg = this.iprot_.readMessageBegin();
            if (msg.type == (byte) 3) {
                TApplicationException x = TApplicationException.read(this.iprot_);
                this.iprot_.readMessageEnd();
                throw x;
            } else if (msg.seqid != this.seqid_) {
                throw new TApplicationException(4, "sendCommand failed: out of sequence response");
            } else {
                sendCommand_result result = new sendCommand_result();
                result.read(this.iprot_);
                this.iprot_.readMessageEnd();
                if (result.ue != null) {
                    throw result.ue;
                }
            }
        }

        /**
         * Same nested layout as getStatus. The result is an object, so a non-null success is
         * returned, and a null one with no error becomes a code-5 error.
         */
        @Override
        public SimplePlayerMediaInfo getMediaInfo() throws SimplePlayerException, TException {
            this.oprot_.writeMessageBegin(new TMessage("getMediaInfo", (byte) 1, ++this.seqid_));
            new getMediaInfo_args().write(this.oprot_);
            this.oprot_.writeMessageEnd();
            this.oprot_.getTransport().flush();
            TMessage msg = this.iprot_.readMessageBegin();
            if (msg.type != (byte) 3) {
                if (msg.seqid == this.seqid_) {
                    getMediaInfo_result result = new getMediaInfo_result();
                    result.read(this.iprot_);
                    this.iprot_.readMessageEnd();
                    // Presence is judged by null because getMediaInfo_result keeps no flag for its
                    // object field.
                    if (result.success != null) {
                        return result.success;
                    }
                    if (result.ue != null) {
                        throw result.ue;
                    }
                    throw new TApplicationException(5, "getMediaInfo failed: unknown result");
                }
                throw new TApplicationException(4, "getMediaInfo failed: out of sequence response");
            }
            TApplicationException x = TApplicationException.read(this.iprot_);
            this.iprot_.readMessageEnd();
            throw x;
        }
    }

    /**
     * Server-side dispatcher. Each process call handles exactly one request message from iprot and
     * writes exactly one reply to oprot. The only exceptions are the two callback branches, whose
     * implementation errors leave process without a reply unless they are protocol errors.
     */
    public static class Processor<I extends Iface> implements TProcessor {
        /**
         * The local implementation every request is forwarded to; it is set once in the
         * constructor and never replaced.
         */
        private Iface iface_;

        public Processor(Iface iface) {
            this.iface_ = iface;
        }

        /**
         * Returns true when a normal reply or an unknown-method error was written. Returns false
         * after an internal error or a protocol error, so the caller can tell clean handling from
         * failure. Every reply reuses the request's seqid so that Client's sequence check passes.
         */
        @Override
        public boolean process(TProtocol iprot, TProtocol oprot) throws TException {
            // The header is read before the try so that msg, with its name and seqid, is still in
            // scope when building the protocol-error reply in the catch.
            TMessage msg = iprot.readMessageBegin();
            try {
                // Dispatch is a chain of exact, case-sensitive string comparisons against the
                // method names that Client writes. A name added to Iface needs a branch here or it
                // falls to the unknown-method reply.
                if (msg.name.equals("getVolume")) {
                    // The args struct has no fields but is still read, so that any fields the
                    // caller sent are skipped and the input reaches readMessageEnd.
                    new getVolume_args().read(iprot);
                    iprot.readMessageEnd();
                    // The result is created before the call so that either the value or the caught
                    // SimplePlayerException can be placed in it.
                    getVolume_result result = new getVolume_result();
                    try {
                        result.success = this.iface_.getVolume();
                        // Setting the flag makes getVolume_result.write emit field 0 even for a
                        // volume of 0.0. Without it the reply would carry no value and the client
                        // would report a missing result.
                        result.__isset_vector[0] = true;
                    } catch (SimplePlayerException ue) {
                        // A declared service error is not a processing failure: it is stored in
                        // field 1 and sent back in a normal reply (type 2).
                        result.ue = ue;
                    } catch (Throwable th) {
                        TApplicationException appEx = new TApplicationException(6, "Internal error processing getVolume");
                        oprot.writeMessageBegin(new TMessage("getVolume", (byte) 3, msg.seqid));
                        appEx.write(oprot);
                        oprot.writeMessageEnd();
                        oprot.getTransport().flush();
                        return false;
                    }
                    // Type 2 is Thrift's REPLY. The result written here holds either the value or
                    // the error, never both, because write prefers success.
                    oprot.writeMessageBegin(new TMessage("getVolume", (byte) 2, msg.seqid));
                    result.write(oprot);
                    oprot.writeMessageEnd();
                    oprot.getTransport().flush();
                    return true;
                } else if (msg.name.equals("setVolume")) {
                    setVolume_args args = new setVolume_args();
                    args.read(iprot);
                    iprot.readMessageEnd();
                    setVolume_result result = new setVolume_result();
                    try {
                        this.iface_.setVolume(args.volume);
                    } catch (SimplePlayerException ue) {
                        result.ue = ue;
                    } catch (Throwable th) {
                        TApplicationException appEx = new TApplicationException(6, "Internal error processing setVolume");
                        oprot.writeMessageBegin(new TMessage("setVolume", (byte) 3, msg.seqid));
                        appEx.write(oprot);
                        oprot.writeMessageEnd();
                        oprot.getTransport().flush();
                        return false;
                    }
                    oprot.writeMessageBegin(new TMessage("setVolume", (byte) 2, msg.seqid));
                    result.write(oprot);
                    oprot.writeMessageEnd();
                    oprot.getTransport().flush();
                    return true;
                } else if (msg.name.equals("isMute")) {
                    new isMute_args().read(iprot);
                    iprot.readMessageEnd();
                    isMute_result result = new isMute_result();
                    try {
                        result.success = this.iface_.isMute();
                        // A false answer is still written because the flag, not the value, decides
                        // what write emits.
                        result.__isset_vector[0] = true;
                    } catch (SimplePlayerException ue) {
                        result.ue = ue;
                    } catch (Throwable th) {
                        TApplicationException appEx = new TApplicationException(6, "Internal error processing isMute");
                        oprot.writeMessageBegin(new TMessage("isMute", (byte) 3, msg.seqid));
                        appEx.write(oprot);
                        oprot.writeMessageEnd();
                        oprot.getTransport().flush();
                        return false;
                    }
                    oprot.writeMessageBegin(new TMessage("isMute", (byte) 2, msg.seqid));
                    result.write(oprot);
                    oprot.writeMessageEnd();
                    oprot.getTransport().flush();
                    return true;
                } else if (msg.name.equals("setMute")) {
                    setMute_args args = new setMute_args();
                    args.read(iprot);
                    iprot.readMessageEnd();
                    setMute_result result = new setMute_result();
                    try {
                        this.iface_.setMute(args.mute);
                    } catch (SimplePlayerException ue) {
                        result.ue = ue;
                    } catch (Throwable th) {
                        TApplicationException appEx = new TApplicationException(6, "Internal error processing setMute");
                        oprot.writeMessageBegin(new TMessage("setMute", (byte) 3, msg.seqid));
                        appEx.write(oprot);
                        oprot.writeMessageEnd();
                        oprot.getTransport().flush();
                        return false;
                    }
                    oprot.writeMessageBegin(new TMessage("setMute", (byte) 2, msg.seqid));
                    result.write(oprot);
                    oprot.writeMessageEnd();
                    oprot.getTransport().flush();
                    return true;
                } else if (msg.name.equals("getPosition")) {
                    new getPosition_args().read(iprot);
                    iprot.readMessageEnd();
                    getPosition_result result = new getPosition_result();
                    try {
                        result.success = this.iface_.getPosition();
                        result.__isset_vector[0] = true;
                    } catch (SimplePlayerException ue) {
                        result.ue = ue;
                    } catch (Throwable th) {
                        TApplicationException appEx = new TApplicationException(6, "Internal error processing getPosition");
                        oprot.writeMessageBegin(new TMessage("getPosition", (byte) 3, msg.seqid));
                        appEx.write(oprot);
                        oprot.writeMessageEnd();
                        oprot.getTransport().flush();
                        return false;
                    }
                    oprot.writeMessageBegin(new TMessage("getPosition", (byte) 2, msg.seqid));
                    result.write(oprot);
                    oprot.writeMessageEnd();
                    oprot.getTransport().flush();
                    return true;
                } else if (msg.name.equals("getDuration")) {
                    new getDuration_args().read(iprot);
                    iprot.readMessageEnd();
                    getDuration_result result = new getDuration_result();
                    try {
                        result.success = this.iface_.getDuration();
                        result.__isset_vector[0] = true;
                    } catch (SimplePlayerException ue) {
                        result.ue = ue;
                    } catch (Throwable th) {
                        TApplicationException appEx = new TApplicationException(6, "Internal error processing getDuration");
                        oprot.writeMessageBegin(new TMessage("getDuration", (byte) 3, msg.seqid));
                        appEx.write(oprot);
                        oprot.writeMessageEnd();
                        oprot.getTransport().flush();
                        return false;
                    }
                    oprot.writeMessageBegin(new TMessage("getDuration", (byte) 2, msg.seqid));
                    result.write(oprot);
                    oprot.writeMessageEnd();
                    oprot.getTransport().flush();
                    return true;
                } else if (msg.name.equals("getStatus")) {
                    new getStatus_args().read(iprot);
                    iprot.readMessageEnd();
                    getStatus_result result = new getStatus_result();
                    try {
                        result.success = this.iface_.getStatus();
                    } catch (SimplePlayerException ue) {
                        result.ue = ue;
                    } catch (Throwable th) {
                        TApplicationException appEx = new TApplicationException(6, "Internal error processing getStatus");
                        oprot.writeMessageBegin(new TMessage("getStatus", (byte) 3, msg.seqid));
                        appEx.write(oprot);
                        oprot.writeMessageEnd();
                        oprot.getTransport().flush();
                        return false;
                    }
                    oprot.writeMessageBegin(new TMessage("getStatus", (byte) 2, msg.seqid));
                    result.write(oprot);
                    oprot.writeMessageEnd();
                    oprot.getTransport().flush();
                    return true;
                } else if (msg.name.equals("isMimeTypeSupported")) {
                    isMimeTypeSupported_args args = new isMimeTypeSupported_args();
                    args.read(iprot);
                    iprot.readMessageEnd();
                    isMimeTypeSupported_result result = new isMimeTypeSupported_result();
                    try {
                        result.success = this.iface_.isMimeTypeSupported(args.mimeType);
                        result.__isset_vector[0] = true;
                    } catch (SimplePlayerException ue) {
                        result.ue = ue;
                    } catch (Throwable th) {
                        TApplicationException appEx = new TApplicationException(6, "Internal error processing isMimeTypeSupported");
                        oprot.writeMessageBegin(new TMessage("isMimeTypeSupported", (byte) 3, msg.seqid));
                        appEx.write(oprot);
                        oprot.writeMessageEnd();
                        oprot.getTransport().flush();
                        return false;
                    }
                    oprot.writeMessageBegin(new TMessage("isMimeTypeSupported", (byte) 2, msg.seqid));
                    result.write(oprot);
                    oprot.writeMessageEnd();
                    oprot.getTransport().flush();
                    return true;
                } else if (msg.name.equals("pause")) {
                    new pause_args().read(iprot);
                    iprot.readMessageEnd();
                    pause_result result = new pause_result();
                    try {
                        this.iface_.pause();
                    } catch (SimplePlayerException ue) {
                        result.ue = ue;
                    } catch (Throwable th) {
                        TApplicationException appEx = new TApplicationException(6, "Internal error processing pause");
                        oprot.writeMessageBegin(new TMessage("pause", (byte) 3, msg.seqid));
                        appEx.write(oprot);
                        oprot.writeMessageEnd();
                        oprot.getTransport().flush();
                        return false;
                    }
                    oprot.writeMessageBegin(new TMessage("pause", (byte) 2, msg.seqid));
                    result.write(oprot);
                    oprot.writeMessageEnd();
                    oprot.getTransport().flush();
                    return true;
                } else if (msg.name.equals("play")) {
                    new play_args().read(iprot);
                    iprot.readMessageEnd();
                    play_result result = new play_result();
                    try {
                        this.iface_.play();
                    } catch (SimplePlayerException ue) {
                        result.ue = ue;
                    } catch (Throwable th) {
                        TApplicationException appEx = new TApplicationException(6, "Internal error processing play");
                        oprot.writeMessageBegin(new TMessage("play", (byte) 3, msg.seqid));
                        appEx.write(oprot);
                        oprot.writeMessageEnd();
                        oprot.getTransport().flush();
                        return false;
                    }
                    oprot.writeMessageBegin(new TMessage("play", (byte) 2, msg.seqid));
                    result.write(oprot);
                    oprot.writeMessageEnd();
                    oprot.getTransport().flush();
                    return true;
                } else if (msg.name.equals("stop")) {
                    new stop_args().read(iprot);
                    iprot.readMessageEnd();
                    stop_result result = new stop_result();
                    try {
                        this.iface_.stop();
                    } catch (SimplePlayerException ue) {
                        result.ue = ue;
                    } catch (Throwable th) {
                        TApplicationException appEx = new TApplicationException(6, "Internal error processing stop");
                        oprot.writeMessageBegin(new TMessage("stop", (byte) 3, msg.seqid));
                        appEx.write(oprot);
                        oprot.writeMessageEnd();
                        oprot.getTransport().flush();
                        return false;
                    }
                    oprot.writeMessageBegin(new TMessage("stop", (byte) 2, msg.seqid));
                    result.write(oprot);
                    oprot.writeMessageEnd();
                    oprot.getTransport().flush();
                    return true;
                } else if (msg.name.equals("seek")) {
                    seek_args args = new seek_args();
                    args.read(iprot);
                    iprot.readMessageEnd();
                    seek_result result = new seek_result();
                    try {
                        this.iface_.seek(args.seekMode, args.positionMilliseconds);
                    } catch (SimplePlayerException ue) {
                        result.ue = ue;
                    } catch (Throwable th) {
                        TApplicationException appEx = new TApplicationException(6, "Internal error processing seek");
                        oprot.writeMessageBegin(new TMessage("seek", (byte) 3, msg.seqid));
                        appEx.write(oprot);
                        oprot.writeMessageEnd();
                        oprot.getTransport().flush();
                        return false;
                    }
                    oprot.writeMessageBegin(new TMessage("seek", (byte) 2, msg.seqid));
                    result.write(oprot);
                    oprot.writeMessageEnd();
                    oprot.getTransport().flush();
                    return true;
                } else if (msg.name.equals("setMediaSource")) {
                    setMediaSource_args args = new setMediaSource_args();
                    args.read(iprot);
                    iprot.readMessageEnd();
                    setMediaSource_result result = new setMediaSource_result();
                    try {
                        this.iface_.setMediaSource(args.source, args.metadataJson, args.autoPlay, args.playInBg, args.info);
                    } catch (SimplePlayerException ue) {
                        result.ue = ue;
                    } catch (Throwable th) {
                        TApplicationException appEx = new TApplicationException(6, "Internal error processing setMediaSource");
                        oprot.writeMessageBegin(new TMessage("setMediaSource", (byte) 3, msg.seqid));
                        appEx.write(oprot);
                        oprot.writeMessageEnd();
                        oprot.getTransport().flush();
                        return false;
                    }
                    oprot.writeMessageBegin(new TMessage("setMediaSource", (byte) 2, msg.seqid));
                    result.write(oprot);
                    oprot.writeMessageEnd();
                    oprot.getTransport().flush();
                    return true;
                } else if (msg.name.equals("setPlayerStyle")) {
                    setPlayerStyle_args args = new setPlayerStyle_args();
                    args.read(iprot);
                    iprot.readMessageEnd();
                    setPlayerStyle_result result = new setPlayerStyle_result();
                    try {
                        this.iface_.setPlayerStyle(args.styleJson);
                    } catch (SimplePlayerException ue) {
                        result.ue = ue;
                    } catch (Throwable th) {
                        TApplicationException appEx = new TApplicationException(6, "Internal error processing setPlayerStyle");
                        oprot.writeMessageBegin(new TMessage("setPlayerStyle", (byte) 3, msg.seqid));
                        appEx.write(oprot);
                        oprot.writeMessageEnd();
                        oprot.getTransport().flush();
                        return false;
                    }
                    oprot.writeMessageBegin(new TMessage("setPlayerStyle", (byte) 2, msg.seqid));
                    result.write(oprot);
                    oprot.writeMessageEnd();
                    oprot.getTransport().flush();
                    return true;
                } else if (msg.name.equals("addStatusCallback")) {
                    addStatusCallback_args args = new addStatusCallback_args();
                    args.read(iprot);
                    iprot.readMessageEnd();
                    addStatusCallback_result result = new addStatusCallback_result();
                    // The callback descriptor may be null if the request lacked field 1; it is
                    // passed through unchanged.
                    this.iface_.addStatusCallback(args.cb);
                    oprot.writeMessageBegin(new TMessage("addStatusCallback", (byte) 2, msg.seqid));
                    result.write(oprot);
                    oprot.writeMessageEnd();
                    oprot.getTransport().flush();
                    return true;
                } else if (msg.name.equals("removeStatusCallback")) {
                    removeStatusCallback_args args = new removeStatusCallback_args();
                    args.read(iprot);
                    iprot.readMessageEnd();
                    removeStatusCallback_result result = new removeStatusCallback_result();
                    this.iface_.removeStatusCallback(args.cb);
                    oprot.writeMessageBegin(new TMessage("removeStatusCallback", (byte) 2, msg.seqid));
                    result.write(oprot);
                    oprot.writeMessageEnd();
                    oprot.getTransport().flush();
                    return true;
                } else if (msg.name.equals("setPositionUpdateInterval")) {
                    setPositionUpdateInterval_args args = new setPositionUpdateInterval_args();
                    args.read(iprot);
                    iprot.readMessageEnd();
                    setPositionUpdateInterval_result result = new setPositionUpdateInterval_result();
                    try {
                        this.iface_.setPositionUpdateInterval(args.freqMs);
                    } catch (SimplePlayerException ue) {
                        result.ue = ue;
                    } catch (Throwable th) {
                        TApplicationException appEx = new TApplicationException(6, "Internal error processing setPositionUpdateInterval");
                        oprot.writeMessageBegin(new TMessage("setPositionUpdateInterval", (byte) 3, msg.seqid));
                        appEx.write(oprot);
                        oprot.writeMessageEnd();
                        oprot.getTransport().flush();
                        return false;
                    }
                    oprot.writeMessageBegin(new TMessage("setPositionUpdateInterval", (byte) 2, msg.seqid));
                    result.write(oprot);
                    oprot.writeMessageEnd();
                    oprot.getTransport().flush();
                    return true;
                } else if (msg.name.equals("sendCommand")) {
                    sendCommand_args args = new sendCommand_args();
                    args.read(iprot);
                    iprot.readMessageEnd();
                    sendCommand_result result = new sendCommand_result();
                    try {
                        this.iface_.sendCommand(args.command);
                    } catch (SimplePlayerException ue) {
                        result.ue = ue;
                    } catch (Throwable th) {
                        TApplicationException appEx = new TApplicationException(6, "Internal error processing sendCommand");
                        oprot.writeMessageBegin(new TMessage("sendCommand", (byte) 3, msg.seqid));
                        appEx.write(oprot);
                        oprot.writeMessageEnd();
                        oprot.getTransport().flush();
                        return false;
                    }
                    oprot.writeMessageBegin(new TMessage("sendCommand", (byte) 2, msg.seqid));
                    result.write(oprot);
                    oprot.writeMessageEnd();
                    oprot.getTransport().flush();
                    return true;
                } else if (msg.name.equals("getMediaInfo")) {
                    new getMediaInfo_args().read(iprot);
                    iprot.readMessageEnd();
                    getMediaInfo_result result = new getMediaInfo_result();
                    try {
                        result.success = this.iface_.getMediaInfo();
                    } catch (SimplePlayerException ue) {
                        result.ue = ue;
                    } catch (Throwable th) {
                        TApplicationException appEx = new TApplicationException(6, "Internal error processing getMediaInfo");
                        oprot.writeMessageBegin(new TMessage("getMediaInfo", (byte) 3, msg.seqid));
                        appEx.write(oprot);
                        oprot.writeMessageEnd();
                        oprot.getTransport().flush();
                        return false;
                    }
                    oprot.writeMessageBegin(new TMessage("getMediaInfo", (byte) 2, msg.seqid));
                    result.write(oprot);
                    oprot.writeMessageEnd();
                    oprot.getTransport().flush();
                    return true;
                } else {
                    TProtocolUtil.skip(iprot, (byte) 12);
                    iprot.readMessageEnd();
                    TApplicationException x = new TApplicationException(1, "Invalid method name: '" + msg.name + "'");
                    oprot.writeMessageBegin(new TMessage(msg.name, (byte) 3, msg.seqid));
                    x.write(oprot);
                    oprot.writeMessageEnd();
                    oprot.getTransport().flush();
                    return true;
                }
            } catch (TProtocolException e) {
                iprot.readMessageEnd();
                TApplicationException x2 = new TApplicationException(7, e.getMessage());
                oprot.writeMessageBegin(new TMessage(msg.name, (byte) 3, msg.seqid));
                x2.write(oprot);
                oprot.writeMessageEnd();
                oprot.getTransport().flush();
                return false;
            }
        }
    }

    /**
     * Request struct for addStatusCallback with one field: the callback as a nested struct with id
     * 1.
     */
    public static final class addStatusCallback_args implements Serializable {
        /**
         * Field id 1 with type 12 (struct); Processor's read expects exactly this id and type.
         */
        private static final TField CB_FIELD_DESC = new TField("cb", (byte) 12, (short) 1);
        public DeviceCallback cb;

        public addStatusCallback_args() {
        }

        public addStatusCallback_args(DeviceCallback cb) {
            this.cb = cb;
        }

        /**
         * Reads fields until the STOP marker (type 0). Id 1 with type 12 becomes a new
         * DeviceCallback filled from the stream. A wrong type under id 1, or any other id, is
         * skipped whole, so newer senders with extra fields do not break this reader.
         */
        public void read(TProtocol iprot) throws TException {
            TField field;
            iprot.readStructBegin();
            while (true) {
                field = iprot.readFieldBegin();
                if (field.type == (byte) 0) {
                    iprot.readStructEnd();
                    return;
                }
                switch (field.id) {
                    case (short) 1:
                        if (field.type != (byte) 12) {
                            TProtocolUtil.skip(iprot, field.type);
                            break;
                        } else {
                            // A fresh object is created on each read, so a struct read twice keeps
                            // only the last callback.
                            this.cb = new DeviceCallback();
                            this.cb.read(iprot);
                            break;
                        }
                    default:
                        TProtocolUtil.skip(iprot, field.type);
                        break;
                }
                iprot.readFieldEnd();
            }
        }

        /**
         * Writes the callback only when non-null. A struct built with null therefore goes out with
         * no fields, and the receiving read leaves cb null.
         */
        public void write(TProtocol oprot) throws TException {
            oprot.writeStructBegin(new TStruct("addStatusCallback_args"));
            if (this.cb != null) {
                oprot.writeFieldBegin(CB_FIELD_DESC);
                this.cb.write(oprot);
                oprot.writeFieldEnd();
            }
            // The STOP marker is what ends the receiving read loop, so it must follow the last
            // field.
            oprot.writeFieldStop();
            oprot.writeStructEnd();
        }
    }

    /**
     * Reply struct with no fields. read only skips whatever arrives until STOP, and write emits an
     * empty struct.
     */
    public static final class addStatusCallback_result implements Serializable {
        public void read(TProtocol iprot) throws TException {
            TField field;
            iprot.readStructBegin();
            while (true) {
                field = iprot.readFieldBegin();
                if (field.type == (byte) 0) {
                    iprot.readStructEnd();
                    return;
                } else {
                    TProtocolUtil.skip(iprot, field.type);
                    iprot.readFieldEnd();
                }
            }
        }

        public void write(TProtocol oprot) throws TException {
            oprot.writeStructBegin(new TStruct("addStatusCallback_result"));
            oprot.writeFieldStop();
            oprot.writeStructEnd();
        }
    }

    /**
     * Request struct with no fields. read tolerates and skips any fields the sender includes.
     */
    public static final class getDuration_args implements Serializable {
        public void read(TProtocol iprot) throws TException {
            TField field;
            iprot.readStructBegin();
            while (true) {
                field = iprot.readFieldBegin();
                if (field.type == (byte) 0) {
                    iprot.readStructEnd();
                    return;
                } else {
                    TProtocolUtil.skip(iprot, field.type);
                    iprot.readFieldEnd();
                }
            }
        }

        public void write(TProtocol oprot) throws TException {
            oprot.writeStructBegin(new TStruct("getDuration_args"));
            oprot.writeFieldStop();
            oprot.writeStructEnd();
        }
    }

    /**
     * Reply struct for getDuration. Field 0 carries a 64-bit duration and field 1 a
     * SimplePlayerException.
     */
    public static final class getDuration_result implements Serializable {
        private static final TField SUCCESS_FIELD_DESC = new TField("success", (byte) 10, (short) 0);
        private static final int __SUCCESS_ISSET_ID = 0;
        private static final TField UE_FIELD_DESC = new TField("ue", (byte) 12, (short) 1);
        /**
         * One flag, at index 0, for success. A primitive long has no null, so this flag records
         * whether field 0 was present. It is private but read directly by Client and written by
         * Processor.
         */
        private boolean[] __isset_vector = new boolean[1];
        public long success;
        public SimplePlayerException ue;

        public getDuration_result() {
        }

        /**
         * Marks success as present whatever ue holds, so write will emit success and drop ue.
         */
        public getDuration_result(long success, SimplePlayerException ue) {
            this.success = success;
            this.__isset_vector[0] = true;
            this.ue = ue;
        }

        /**
         * Field 0 is accepted only as type 10 (i64) and sets the flag. Field 1 is accepted only as
         * type 12 and becomes a new SimplePlayerException. Anything else is skipped, so a success
         * sent with the wrong type leaves the flag false.
         */
        public void read(TProtocol iprot) throws TException {
            TField field;
            iprot.readStructBegin();
            while (true) {
                field = iprot.readFieldBegin();
                if (field.type == (byte) 0) {
                    iprot.readStructEnd();
                    return;
                }
                switch (field.id) {
                    case (short) 0:
                        if (field.type != (byte) 10) {
                            TProtocolUtil.skip(iprot, field.type);
                            break;
                        } else {
                            this.success = iprot.readI64();
                            this.__isset_vector[0] = true;
                            break;
                        }
                    case (short) 1:
                        if (field.type != (byte) 12) {
                            TProtocolUtil.skip(iprot, field.type);
                            break;
                        } else {
                            this.ue = new SimplePlayerException();
                            this.ue.read(iprot);
                            break;
                        }
                    default:
                        TProtocolUtil.skip(iprot, field.type);
                        break;
                }
                iprot.readFieldEnd();
            }
        }

        /**
         * At most one field is written: success when flagged, otherwise ue if non-null, otherwise
         * nothing. For example, a flagged success of 0 is written as 0 even when ue is also set.
         */
        public void write(TProtocol oprot) throws TException {
            oprot.writeStructBegin(new TStruct("getDuration_result"));
            if (this.__isset_vector[0]) {
                oprot.writeFieldBegin(SUCCESS_FIELD_DESC);
                oprot.writeI64(this.success);
                oprot.writeFieldEnd();
            } else if (this.ue != null) {
                oprot.writeFieldBegin(UE_FIELD_DESC);
                this.ue.write(oprot);
                oprot.writeFieldEnd();
            }
            oprot.writeFieldStop();
            oprot.writeStructEnd();
        }
    }

    /**
     * Empty request struct for getMediaInfo; read skips any unexpected fields up to STOP.
     */
    public static final class getMediaInfo_args implements Serializable {
        public void read(TProtocol iprot) throws TException {
            TField field;
            iprot.readStructBegin();
            while (true) {
                field = iprot.readFieldBegin();
                if (field.type == (byte) 0) {
                    iprot.readStructEnd();
                    return;
                } else {
                    TProtocolUtil.skip(iprot, field.type);
                    iprot.readFieldEnd();
                }
            }
        }

        public void write(TProtocol oprot) throws TException {
            oprot.writeStructBegin(new TStruct("getMediaInfo_args"));
            oprot.writeFieldStop();
            oprot.writeStructEnd();
        }
    }

    /**
     * Reply struct for getMediaInfo. Both fields are structs (type 12), and an object success
     * needs no presence flag because null means absent.
     */
    public static final class getMediaInfo_result implements Serializable {
        private static final TField SUCCESS_FIELD_DESC = new TField("success", (byte) 12, (short) 0);
        private static final TField UE_FIELD_DESC = new TField("ue", (byte) 12, (short) 1);
        public SimplePlayerMediaInfo success;
        public SimplePlayerException ue;

        public getMediaInfo_result() {
        }

        public getMediaInfo_result(SimplePlayerMediaInfo success, SimplePlayerException ue) {
            this.success = success;
            this.ue = ue;
        }

        /**
         * Each accepted field gets a fresh object read from the stream; a field id with the wrong
         * type is skipped and leaves its member null.
         */
        public void read(TProtocol iprot) throws TException {
            TField field;
            iprot.readStructBegin();
            while (true) {
                field = iprot.readFieldBegin();
                if (field.type == (byte) 0) {
                    iprot.readStructEnd();
                    return;
                }
                switch (field.id) {
                    case (short) 0:
                        if (field.type != (byte) 12) {
                            TProtocolUtil.skip(iprot, field.type);
                            break;
                        } else {
                            this.success = new SimplePlayerMediaInfo();
                            this.success.read(iprot);
                            break;
                        }
                    case (short) 1:
                        if (field.type != (byte) 12) {
                            TProtocolUtil.skip(iprot, field.type);
                            break;
                        } else {
                            this.ue = new SimplePlayerException();
                            this.ue.read(iprot);
                            break;
                        }
                    default:
                        TProtocolUtil.skip(iprot, field.type);
                        break;
                }
                iprot.readFieldEnd();
            }
        }

        /**
         * Prefers success over ue. If the implementation returned null and threw nothing, the
         * struct carries only STOP.
         */
        public void write(TProtocol oprot) throws TException {
            oprot.writeStructBegin(new TStruct("getMediaInfo_result"));
            if (this.success != null) {
                oprot.writeFieldBegin(SUCCESS_FIELD_DESC);
                this.success.write(oprot);
                oprot.writeFieldEnd();
            } else if (this.ue != null) {
                oprot.writeFieldBegin(UE_FIELD_DESC);
                this.ue.write(oprot);
                oprot.writeFieldEnd();
            }
            oprot.writeFieldStop();
            oprot.writeStructEnd();
        }
    }

    /**
     * Empty request struct for getPosition.
     */
    public static final class getPosition_args implements Serializable {
        public void read(TProtocol iprot) throws TException {
            TField field;
            iprot.readStructBegin();
            while (true) {
                field = iprot.readFieldBegin();
                if (field.type == (byte) 0) {
                    iprot.readStructEnd();
                    return;
                } else {
                    TProtocolUtil.skip(iprot, field.type);
                    iprot.readFieldEnd();
                }
            }
        }

        public void write(TProtocol oprot) throws TException {
            oprot.writeStructBegin(new TStruct("getPosition_args"));
            oprot.writeFieldStop();
            oprot.writeStructEnd();
        }
    }

    /**
     * Reply struct for getPosition, laid out like getDuration_result: i64 success at id 0 guarded
     * by a flag, and an exception at id 1.
     */
    public static final class getPosition_result implements Serializable {
        private static final TField SUCCESS_FIELD_DESC = new TField("success", (byte) 10, (short) 0);
        private static final int __SUCCESS_ISSET_ID = 0;
        private static final TField UE_FIELD_DESC = new TField("ue", (byte) 12, (short) 1);
        /**
         * Flag for success at index 0, set by the value constructor and by read; Client tests it
         * before returning the position.
         */
        private boolean[] __isset_vector = new boolean[1];
        public long success;
        public SimplePlayerException ue;

        public getPosition_result() {
        }

        public getPosition_result(long success, SimplePlayerException ue) {
            this.success = success;
            this.__isset_vector[0] = true;
            this.ue = ue;
        }

        /**
         * Same decoding rules as getDuration_result.read: field 0 only as i64, field 1 only as
         * struct, all else skipped.
         */
        public void read(TProtocol iprot) throws TException {
            TField field;
            iprot.readStructBegin();
            while (true) {
                field = iprot.readFieldBegin();
                if (field.type == (byte) 0) {
                    iprot.readStructEnd();
                    return;
                }
                switch (field.id) {
                    case (short) 0:
                        if (field.type != (byte) 10) {
                            TProtocolUtil.skip(iprot, field.type);
                            break;
                        } else {
                            this.success = iprot.readI64();
                            this.__isset_vector[0] = true;
                            break;
                        }
                    case (short) 1:
                        if (field.type != (byte) 12) {
                            TProtocolUtil.skip(iprot, field.type);
                            break;
                        } else {
                            this.ue = new SimplePlayerException();
                            this.ue.read(iprot);
                            break;
                        }
                    default:
                        TProtocolUtil.skip(iprot, field.type);
                        break;
                }
                iprot.readFieldEnd();
            }
        }

        /**
         * Emits success when flagged, else ue when present. A position of 0 with the flag set is
         * sent as 0.
         */
        public void write(TProtocol oprot) throws TException {
            oprot.writeStructBegin(new TStruct("getPosition_result"));
            if (this.__isset_vector[0]) {
                oprot.writeFieldBegin(SUCCESS_FIELD_DESC);
                oprot.writeI64(this.success);
                oprot.writeFieldEnd();
            } else if (this.ue != null) {
                oprot.writeFieldBegin(UE_FIELD_DESC);
                this.ue.write(oprot);
                oprot.writeFieldEnd();
            }
            oprot.writeFieldStop();
            oprot.writeStructEnd();
        }
    }

    /**
     * Empty request struct for getStatus.
     */
    public static final class getStatus_args implements Serializable {
        public void read(TProtocol iprot) throws TException {
            TField field;
            iprot.readStructBegin();
            while (true) {
                field = iprot.readFieldBegin();
                if (field.type == (byte) 0) {
                    iprot.readStructEnd();
                    return;
                } else {
                    TProtocolUtil.skip(iprot, field.type);
                    iprot.readFieldEnd();
                }
            }
        }

        public void write(TProtocol oprot) throws TException {
            oprot.writeStructBegin(new TStruct("getStatus_args"));
            oprot.writeFieldStop();
            oprot.writeStructEnd();
        }
    }

    /**
     * Reply struct for getStatus. success is a SimplePlayerStatus struct at id 0 and ue an
     * exception struct at id 1.
     */
    public static final class getStatus_result implements Serializable {
        private static final TField SUCCESS_FIELD_DESC = new TField("success", (byte) 12, (short) 0);
        private static final TField UE_FIELD_DESC = new TField("ue", (byte) 12, (short) 1);
        public SimplePlayerStatus success;
        public SimplePlayerException ue;

        public getStatus_result() {
        }

        public getStatus_result(SimplePlayerStatus success, SimplePlayerException ue) {
            this.success = success;
            this.ue = ue;
        }

        /**
         * Builds a new SimplePlayerStatus for field 0 and a new SimplePlayerException for field 1,
         * skipping any field whose type is not 12.
         */
        public void read(TProtocol iprot) throws TException {
            TField field;
            iprot.readStructBegin();
            while (true) {
                field = iprot.readFieldBegin();
                if (field.type == (byte) 0) {
                    iprot.readStructEnd();
                    return;
                }
                switch (field.id) {
                    case (short) 0:
                        if (field.type != (byte) 12) {
                            TProtocolUtil.skip(iprot, field.type);
                            break;
                        } else {
                            this.success = new SimplePlayerStatus();
                            this.success.read(iprot);
                            break;
                        }
                    case (short) 1:
                        if (field.type != (byte) 12) {
                            TProtocolUtil.skip(iprot, field.type);
                            break;
                        } else {
                            this.ue = new SimplePlayerException();
                            this.ue.read(iprot);
                            break;
                        }
                    default:
                        TProtocolUtil.skip(iprot, field.type);
                        break;
                }
                iprot.readFieldEnd();
            }
        }

        /**
         * Writes success if non-null, otherwise ue if non-null, otherwise an empty struct; Client
         * treats the empty case as a missing result.
         */
        public void write(TProtocol oprot) throws TException {
            oprot.writeStructBegin(new TStruct("getStatus_result"));
            if (this.success != null) {
                oprot.writeFieldBegin(SUCCESS_FIELD_DESC);
                this.success.write(oprot);
                oprot.writeFieldEnd();
            } else if (this.ue != null) {
                oprot.writeFieldBegin(UE_FIELD_DESC);
                this.ue.write(oprot);
                oprot.writeFieldEnd();
            }
            oprot.writeFieldStop();
            oprot.writeStructEnd();
        }
    }

    /**
     * Empty request struct for getVolume.
     */
    public static final class getVolume_args implements Serializable {
        public void read(TProtocol iprot) throws TException {
            TField field;
            iprot.readStructBegin();
            while (true) {
                field = iprot.readFieldBegin();
                if (field.type == (byte) 0) {
                    iprot.readStructEnd();
                    return;
                } else {
                    TProtocolUtil.skip(iprot, field.type);
                    iprot.readFieldEnd();
                }
            }
        }

        public void write(TProtocol oprot) throws TException {
            oprot.writeStructBegin(new TStruct("getVolume_args"));
            oprot.writeFieldStop();
            oprot.writeStructEnd();
        }
    }

    /**
     * Reply struct for getVolume, with success as a double (type 4) at id 0 and an exception at id
     * 1.
     */
    public static final class getVolume_result implements Serializable {
        private static final TField SUCCESS_FIELD_DESC = new TField("success", (byte) 4, (short) 0);
        private static final int __SUCCESS_ISSET_ID = 0;
        private static final TField UE_FIELD_DESC = new TField("ue", (byte) 12, (short) 1);
        /**
         * Presence flag for the double success at index 0; Client reads it directly to decide
         * whether a volume came back.
         */
        private boolean[] __isset_vector = new boolean[1];
        public double success;
        public SimplePlayerException ue;

        public getVolume_result() {
        }

        public getVolume_result(double success, SimplePlayerException ue) {
            this.success = success;
            this.__isset_vector[0] = true;
            this.ue = ue;
        }

        /**
         * Field 0 is read with readDouble only when its type is 4, which also sets the flag. Field
         * 1 becomes a SimplePlayerException when it is a struct.
         */
        public void read(TProtocol iprot) throws TException {
            TField field;
            iprot.readStructBegin();
            while (true) {
                field = iprot.readFieldBegin();
                if (field.type == (byte) 0) {
                    iprot.readStructEnd();
                    return;
                }
                switch (field.id) {
                    case (short) 0:
                        if (field.type != (byte) 4) {
                            TProtocolUtil.skip(iprot, field.type);
                            break;
                        } else {
                            this.success = iprot.readDouble();
                            this.__isset_vector[0] = true;
                            break;
                        }
                    case (short) 1:
                        if (field.type != (byte) 12) {
                            TProtocolUtil.skip(iprot, field.type);
                            break;
                        } else {
                            this.ue = new SimplePlayerException();
                            this.ue.read(iprot);
                            break;
                        }
                    default:
                        TProtocolUtil.skip(iprot, field.type);
                        break;
                }
                iprot.readFieldEnd();
            }
        }

        /**
         * A flagged success wins over ue, so a volume of 0.0 with the flag set is sent as a value,
         * not an error.
         */
        public void write(TProtocol oprot) throws TException {
            oprot.writeStructBegin(new TStruct("getVolume_result"));
            if (this.__isset_vector[0]) {
                oprot.writeFieldBegin(SUCCESS_FIELD_DESC);
                oprot.writeDouble(this.success);
                oprot.writeFieldEnd();
            } else if (this.ue != null) {
                oprot.writeFieldBegin(UE_FIELD_DESC);
                this.ue.write(oprot);
                oprot.writeFieldEnd();
            }
            oprot.writeFieldStop();
            oprot.writeStructEnd();
        }
    }

    /**
     * Request struct for isMimeTypeSupported with the MIME type as a string (type 11) at id 1.
     */
    public static final class isMimeTypeSupported_args implements Serializable {
        private static final TField MIME_TYPE_FIELD_DESC = new TField("mimeType", (byte) 11, (short) 1);
        public String mimeType;

        public isMimeTypeSupported_args() {
        }

        public isMimeTypeSupported_args(String mimeType) {
            this.mimeType = mimeType;
        }

        /**
         * Reads field 1 only when it is a string; a missing or mistyped field leaves mimeType
         * null.
         */
        public void read(TProtocol iprot) throws TException {
            TField field;
            iprot.readStructBegin();
            while (true) {
                field = iprot.readFieldBegin();
                if (field.type == (byte) 0) {
                    iprot.readStructEnd();
                    return;
                }
                switch (field.id) {
                    case (short) 1:
                        if (field.type != (byte) 11) {
                            TProtocolUtil.skip(iprot, field.type);
                            break;
                        } else {
                            this.mimeType = iprot.readString();
                            break;
                        }
                    default:
                        TProtocolUtil.skip(iprot, field.type);
                        break;
                }
                iprot.readFieldEnd();
            }
        }

        /**
         * Omits the field when mimeType is null, so the server then sees null rather than an empty
         * string.
         */
        public void write(TProtocol oprot) throws TException {
            oprot.writeStructBegin(new TStruct("isMimeTypeSupported_args"));
            if (this.mimeType != null) {
                oprot.writeFieldBegin(MIME_TYPE_FIELD_DESC);
                oprot.writeString(this.mimeType);
                oprot.writeFieldEnd();
            }
            oprot.writeFieldStop();
            oprot.writeStructEnd();
        }
    }

    /**
     * Reply struct for isMimeTypeSupported, with a boolean success (type 2) at id 0 and an
     * exception at id 1.
     */
    public static final class isMimeTypeSupported_result implements Serializable {
        private static final TField SUCCESS_FIELD_DESC = new TField("success", (byte) 2, (short) 0);
        private static final int __SUCCESS_ISSET_ID = 0;
        private static final TField UE_FIELD_DESC = new TField("ue", (byte) 12, (short) 1);
        /**
         * Flag at index 0 distinguishing a false answer from an absent one.
         */
        private boolean[] __isset_vector = new boolean[1];
        public boolean success;
        public SimplePlayerException ue;

        public isMimeTypeSupported_result() {
        }

        public isMimeTypeSupported_result(boolean success, SimplePlayerException ue) {
            this.success = success;
            this.__isset_vector[0] = true;
            this.ue = ue;
        }

        /**
         * Field 0 is read as a boolean only when typed 2, setting the flag. Field 1 is decoded as
         * the exception.
         */
        public void read(TProtocol iprot) throws TException {
            TField field;
            iprot.readStructBegin();
            while (true) {
                field = iprot.readFieldBegin();
                if (field.type == (byte) 0) {
                    iprot.readStructEnd();
                    return;
                }
                switch (field.id) {
                    case (short) 0:
                        if (field.type != (byte) 2) {
                            TProtocolUtil.skip(iprot, field.type);
                            break;
                        } else {
                            this.success = iprot.readBool();
                            this.__isset_vector[0] = true;
                            break;
                        }
                    case (short) 1:
                        if (field.type != (byte) 12) {
                            TProtocolUtil.skip(iprot, field.type);
                            break;
                        } else {
                            this.ue = new SimplePlayerException();
                            this.ue.read(iprot);
                            break;
                        }
                    default:
                        TProtocolUtil.skip(iprot, field.type);
                        break;
                }
                iprot.readFieldEnd();
            }
        }

        /**
         * Sends success when flagged, so false is sent explicitly; otherwise sends ue if present.
         */
        public void write(TProtocol oprot) throws TException {
            oprot.writeStructBegin(new TStruct("isMimeTypeSupported_result"));
            if (this.__isset_vector[0]) {
                oprot.writeFieldBegin(SUCCESS_FIELD_DESC);
                oprot.writeBool(this.success);
                oprot.writeFieldEnd();
            } else if (this.ue != null) {
                oprot.writeFieldBegin(UE_FIELD_DESC);
                this.ue.write(oprot);
                oprot.writeFieldEnd();
            }
            oprot.writeFieldStop();
            oprot.writeStructEnd();
        }
    }

    /**
     * Empty request struct for isMute.
     */
    public static final class isMute_args implements Serializable {
        public void read(TProtocol iprot) throws TException {
            TField field;
            iprot.readStructBegin();
            while (true) {
                field = iprot.readFieldBegin();
                if (field.type == (byte) 0) {
                    iprot.readStructEnd();
                    return;
                } else {
                    TProtocolUtil.skip(iprot, field.type);
                    iprot.readFieldEnd();
                }
            }
        }

        public void write(TProtocol oprot) throws TException {
            oprot.writeStructBegin(new TStruct("isMute_args"));
            oprot.writeFieldStop();
            oprot.writeStructEnd();
        }
    }

    /**
     * Reply struct for isMute, same shape as isMimeTypeSupported_result: flagged boolean at id 0
     * and exception at id 1.
     */
    public static final class isMute_result implements Serializable {
        private static final TField SUCCESS_FIELD_DESC = new TField("success", (byte) 2, (short) 0);
        private static final int __SUCCESS_ISSET_ID = 0;
        private static final TField UE_FIELD_DESC = new TField("ue", (byte) 12, (short) 1);
        /**
         * Flag at index 0, set on decode or construction, so that an explicit false survives the
         * round trip.
         */
        private boolean[] __isset_vector = new boolean[1];
        public boolean success;
        public SimplePlayerException ue;

        public isMute_result() {
        }

        public isMute_result(boolean success, SimplePlayerException ue) {
            this.success = success;
            this.__isset_vector[0] = true;
            this.ue = ue;
        }

        /**
         * Field 0 only as a boolean (type 2); field 1 only as a struct; anything else is skipped.
         */
        public void read(TProtocol iprot) throws TException {
            TField field;
            iprot.readStructBegin();
            while (true) {
                field = iprot.readFieldBegin();
                if (field.type == (byte) 0) {
                    iprot.readStructEnd();
                    return;
                }
                switch (field.id) {
                    case (short) 0:
                        if (field.type != (byte) 2) {
                            TProtocolUtil.skip(iprot, field.type);
                            break;
                        } else {
                            this.success = iprot.readBool();
                            this.__isset_vector[0] = true;
                            break;
                        }
                    case (short) 1:
                        if (field.type != (byte) 12) {
                            TProtocolUtil.skip(iprot, field.type);
                            break;
                        } else {
                            this.ue = new SimplePlayerException();
                            this.ue.read(iprot);
                            break;
                        }
                    default:
                        TProtocolUtil.skip(iprot, field.type);
                        break;
                }
                iprot.readFieldEnd();
            }
        }

        /**
         * Chooses success over ue when both are present, so a constructed result carrying both
         * sends only the mute state.
         */
        public void write(TProtocol oprot) throws TException {
            oprot.writeStructBegin(new TStruct("isMute_result"));
            if (this.__isset_vector[0]) {
                oprot.writeFieldBegin(SUCCESS_FIELD_DESC);
                oprot.writeBool(this.success);
                oprot.writeFieldEnd();
            } else if (this.ue != null) {
                oprot.writeFieldBegin(UE_FIELD_DESC);
                this.ue.write(oprot);
                oprot.writeFieldEnd();
            }
            oprot.writeFieldStop();
            oprot.writeStructEnd();
        }
    }

    /**
     * Empty request struct for pause.
     */
    public static final class pause_args implements Serializable {
        public void read(TProtocol iprot) throws TException {
            TField field;
            iprot.readStructBegin();
            while (true) {
                field = iprot.readFieldBegin();
                if (field.type == (byte) 0) {
                    iprot.readStructEnd();
                    return;
                } else {
                    TProtocolUtil.skip(iprot, field.type);
                    iprot.readFieldEnd();
                }
            }
        }

        public void write(TProtocol oprot) throws TException {
            oprot.writeStructBegin(new TStruct("pause_args"));
            oprot.writeFieldStop();
            oprot.writeStructEnd();
        }
    }

    /**
     * Reply struct for pause, holding only an optional SimplePlayerException at id 1.
     */
    public static final class pause_result implements Serializable {
        private static final TField UE_FIELD_DESC = new TField("ue", (byte) 12, (short) 1);
        public SimplePlayerException ue;

        public pause_result() {
        }

        public pause_result(SimplePlayerException ue) {
            this.ue = ue;
        }

        /**
         * Field 1 is decoded only when it is a struct; any other id or type is skipped, leaving ue
         * null, which Client reads as success.
         */
        public void read(TProtocol iprot) throws TException {
            TField field;
            iprot.readStructBegin();
            while (true) {
                field = iprot.readFieldBegin();
                if (field.type == (byte) 0) {
                    iprot.readStructEnd();
                    return;
                }
                switch (field.id) {
                    case (short) 1:
                        if (field.type != (byte) 12) {
                            TProtocolUtil.skip(iprot, field.type);
                            break;
                        } else {
                            this.ue = new SimplePlayerException();
                            this.ue.read(iprot);
                            break;
                        }
                    default:
                        TProtocolUtil.skip(iprot, field.type);
                        break;
                }
                iprot.readFieldEnd();
            }
        }

        /**
         * An empty struct, just STOP, signals success to the client.
         */
        public void write(TProtocol oprot) throws TException {
            oprot.writeStructBegin(new TStruct("pause_result"));
            if (this.ue != null) {
                oprot.writeFieldBegin(UE_FIELD_DESC);
                this.ue.write(oprot);
                oprot.writeFieldEnd();
            }
            oprot.writeFieldStop();
            oprot.writeStructEnd();
        }
    }

    /**
     * Empty request struct for play.
     */
    public static final class play_args implements Serializable {
        public void read(TProtocol iprot) throws TException {
            TField field;
            iprot.readStructBegin();
            while (true) {
                field = iprot.readFieldBegin();
                if (field.type == (byte) 0) {
                    iprot.readStructEnd();
                    return;
                } else {
                    TProtocolUtil.skip(iprot, field.type);
                    iprot.readFieldEnd();
                }
            }
        }

        public void write(TProtocol oprot) throws TException {
            oprot.writeStructBegin(new TStruct("play_args"));
            oprot.writeFieldStop();
            oprot.writeStructEnd();
        }
    }

    /**
     * Reply struct for play with only the optional exception at id 1.
     */
    public static final class play_result implements Serializable {
        private static final TField UE_FIELD_DESC = new TField("ue", (byte) 12, (short) 1);
        public SimplePlayerException ue;

        public play_result() {
        }

        public play_result(SimplePlayerException ue) {
            this.ue = ue;
        }

        /**
         * Same rules as pause_result.read: a struct at id 1 becomes ue, all else is skipped.
         */
        public void read(TProtocol iprot) throws TException {
            TField field;
            iprot.readStructBegin();
            while (true) {
                field = iprot.readFieldBegin();
                if (field.type == (byte) 0) {
                    iprot.readStructEnd();
                    return;
                }
                switch (field.id) {
                    case (short) 1:
                        if (field.type != (byte) 12) {
                            TProtocolUtil.skip(iprot, field.type);
                            break;
                        } else {
                            this.ue = new SimplePlayerException();
                            this.ue.read(iprot);
                            break;
                        }
                    default:
                        TProtocolUtil.skip(iprot, field.type);
                        break;
                }
                iprot.readFieldEnd();
            }
        }

        /**
         * Writes ue only when present; otherwise the reply body is an empty struct.
         */
        public void write(TProtocol oprot) throws TException {
            oprot.writeStructBegin(new TStruct("play_result"));
            if (this.ue != null) {
                oprot.writeFieldBegin(UE_FIELD_DESC);
                this.ue.write(oprot);
                oprot.writeFieldEnd();
            }
            oprot.writeFieldStop();
            oprot.writeStructEnd();
        }
    }

    /**
     * Request struct for removeStatusCallback, identical in layout to addStatusCallback_args: the
     * callback as a struct at id 1.
     */
    public static final class removeStatusCallback_args implements Serializable {
        private static final TField CB_FIELD_DESC = new TField("cb", (byte) 12, (short) 1);
        public DeviceCallback cb;

        public removeStatusCallback_args() {
        }

        public removeStatusCallback_args(DeviceCallback cb) {
            this.cb = cb;
        }

        /**
         * A struct-typed field 1 becomes a fresh DeviceCallback; anything else is skipped and
         * leaves cb null.
         */
        public void read(TProtocol iprot) throws TException {
            TField field;
            iprot.readStructBegin();
            while (true) {
                field = iprot.readFieldBegin();
                if (field.type == (byte) 0) {
                    iprot.readStructEnd();
                    return;
                }
                switch (field.id) {
                    case (short) 1:
                        if (field.type != (byte) 12) {
                            TProtocolUtil.skip(iprot, field.type);
                            break;
                        } else {
                            this.cb = new DeviceCallback();
                            this.cb.read(iprot);
                            break;
                        }
                    default:
                        TProtocolUtil.skip(iprot, field.type);
                        break;
                }
                iprot.readFieldEnd();
            }
        }

        /**
         * A null cb is omitted entirely, and the server passes null on to the implementation.
         */
        public void write(TProtocol oprot) throws TException {
            oprot.writeStructBegin(new TStruct("removeStatusCallback_args"));
            if (this.cb != null) {
                oprot.writeFieldBegin(CB_FIELD_DESC);
                this.cb.write(oprot);
                oprot.writeFieldEnd();
            }
            oprot.writeFieldStop();
            oprot.writeStructEnd();
        }
    }

    /**
     * Field-less reply struct for removeStatusCallback; read discards anything up to STOP.
     */
    public static final class removeStatusCallback_result implements Serializable {
        public void read(TProtocol iprot) throws TException {
            TField field;
            iprot.readStructBegin();
            while (true) {
                field = iprot.readFieldBegin();
                if (field.type == (byte) 0) {
                    iprot.readStructEnd();
                    return;
                } else {
                    TProtocolUtil.skip(iprot, field.type);
                    iprot.readFieldEnd();
                }
            }
        }

        public void write(TProtocol oprot) throws TException {
            oprot.writeStructBegin(new TStruct("removeStatusCallback_result"));
            oprot.writeFieldStop();
            oprot.writeStructEnd();
        }
    }

    /**
     * Request struct for sendCommand with the command string at id 1.
     */
    public static final class sendCommand_args implements Serializable {
        private static final TField COMMAND_FIELD_DESC = new TField("command", (byte) 11, (short) 1);
        public String command;

        public sendCommand_args() {
        }

        public sendCommand_args(String command) {
            this.command = command;
        }

        /**
         * Accepts field 1 only as a string; a mistyped field is skipped and command stays null.
         */
        public void read(TProtocol iprot) throws TException {
            TField field;
            iprot.readStructBegin();
            while (true) {
                field = iprot.readFieldBegin();
                if (field.type == (byte) 0) {
                    iprot.readStructEnd();
                    return;
                }
                switch (field.id) {
                    case (short) 1:
                        if (field.type != (byte) 11) {
                            TProtocolUtil.skip(iprot, field.type);
                            break;
                        } else {
                            this.command = iprot.readString();
                            break;
                        }
                    default:
                        TProtocolUtil.skip(iprot, field.type);
                        break;
                }
                iprot.readFieldEnd();
            }
        }

        /**
         * Leaves the field out when command is null.
         */
        public void write(TProtocol oprot) throws TException {
            oprot.writeStructBegin(new TStruct("sendCommand_args"));
            if (this.command != null) {
                oprot.writeFieldBegin(COMMAND_FIELD_DESC);
                oprot.writeString(this.command);
                oprot.writeFieldEnd();
            }
            oprot.writeFieldStop();
            oprot.writeStructEnd();
        }
    }

    /**
     * Reply struct for sendCommand with only the optional exception at id 1.
     */
    public static final class sendCommand_result implements Serializable {
        private static final TField UE_FIELD_DESC = new TField("ue", (byte) 12, (short) 1);
        public SimplePlayerException ue;

        public sendCommand_result() {
        }

        public sendCommand_result(SimplePlayerException ue) {
            this.ue = ue;
        }

        /**
         * Decodes ue from a struct-typed field 1 and skips everything else.
         */
        public void read(TProtocol iprot) throws TException {
            TField field;
            iprot.readStructBegin();
            while (true) {
                field = iprot.readFieldBegin();
                if (field.type == (byte) 0) {
                    iprot.readStructEnd();
                    return;
                }
                switch (field.id) {
                    case (short) 1:
                        if (field.type != (byte) 12) {
                            TProtocolUtil.skip(iprot, field.type);
                            break;
                        } else {
                            this.ue = new SimplePlayerException();
                            this.ue.read(iprot);
                            break;
                        }
                    default:
                        TProtocolUtil.skip(iprot, field.type);
                        break;
                }
                iprot.readFieldEnd();
            }
        }

        /**
         * Writes ue if set, else an empty struct meaning success.
         */
        public void write(TProtocol oprot) throws TException {
            oprot.writeStructBegin(new TStruct("sendCommand_result"));
            if (this.ue != null) {
                oprot.writeFieldBegin(UE_FIELD_DESC);
                this.ue.write(oprot);
                oprot.writeFieldEnd();
            }
            oprot.writeFieldStop();
            oprot.writeStructEnd();
        }
    }

    /**
     * Request struct for seek. seekMode is an i32 (type 8) at id 1 and positionMilliseconds an i64
     * (type 10) at id 2. Only the position has a presence flag, at index 0.
     */
    public static final class seek_args implements Serializable {
        private static final TField POSITION_MILLISECONDS_FIELD_DESC = new TField("positionMilliseconds", (byte) 10, (short) 2);
        private static final TField SEEK_MODE_FIELD_DESC = new TField("seekMode", (byte) 8, (short) 1);
        private static final int __POSITIONMILLISECONDS_ISSET_ID = 0;
        /**
         * One flag, for positionMilliseconds, set by the two-argument constructor and by read.
         * write does not consult it.
         */
        private boolean[] __isset_vector = new boolean[1];
        public long positionMilliseconds;
        public SimplePlayerSeekMode seekMode;

        public seek_args() {
        }

        public seek_args(SimplePlayerSeekMode seekMode, long positionMilliseconds) {
            this.seekMode = seekMode;
            this.positionMilliseconds = positionMilliseconds;
            this.__isset_vector[0] = true;
        }

        /**
         * Fields may arrive in any order since each is matched by id. The mode integer is mapped
         * back through SimplePlayerSeekMode.findByValue, and a position read as i64 sets the flag.
         */
        public void read(TProtocol iprot) throws TException {
            TField field;
            iprot.readStructBegin();
            while (true) {
                field = iprot.readFieldBegin();
                if (field.type == (byte) 0) {
                    iprot.readStructEnd();
                    return;
                }
                switch (field.id) {
                    case (short) 1:
                        if (field.type != (byte) 8) {
                            TProtocolUtil.skip(iprot, field.type);
                            break;
                        } else {
                            this.seekMode = SimplePlayerSeekMode.findByValue(iprot.readI32());
                            break;
                        }
                    case (short) 2:
                        if (field.type != (byte) 10) {
                            TProtocolUtil.skip(iprot, field.type);
                            break;
                        } else {
                            this.positionMilliseconds = iprot.readI64();
                            this.__isset_vector[0] = true;
                            break;
                        }
                    default:
                        TProtocolUtil.skip(iprot, field.type);
                        break;
                }
                iprot.readFieldEnd();
            }
        }

        /**
         * Writes the mode as its integer value only when non-null, then always writes the
         * position. A struct built with the no-argument constructor therefore sends position 0 and
         * no mode.
         */
        public void write(TProtocol oprot) throws TException {
            oprot.writeStructBegin(new TStruct("seek_args"));
            if (this.seekMode != null) {
                oprot.writeFieldBegin(SEEK_MODE_FIELD_DESC);
                oprot.writeI32(this.seekMode.getValue());
                oprot.writeFieldEnd();
            }
            oprot.writeFieldBegin(POSITION_MILLISECONDS_FIELD_DESC);
            oprot.writeI64(this.positionMilliseconds);
            oprot.writeFieldEnd();
            oprot.writeFieldStop();
            oprot.writeStructEnd();
        }
    }

    /**
     * Reply struct for seek with only the optional exception at id 1.
     */
    public static final class seek_result implements Serializable {
        private static final TField UE_FIELD_DESC = new TField("ue", (byte) 12, (short) 1);
        public SimplePlayerException ue;

        public seek_result() {
        }

        public seek_result(SimplePlayerException ue) {
            this.ue = ue;
        }

        /**
         * A struct at id 1 becomes a new SimplePlayerException; other fields are skipped.
         */
        public void read(TProtocol iprot) throws TException {
            TField field;
            iprot.readStructBegin();
            while (true) {
                field = iprot.readFieldBegin();
                if (field.type == (byte) 0) {
                    iprot.readStructEnd();
                    return;
                }
                switch (field.id) {
                    case (short) 1:
                        if (field.type != (byte) 12) {
                            TProtocolUtil.skip(iprot, field.type);
                            break;
                        } else {
                            this.ue = new SimplePlayerException();
                            this.ue.read(iprot);
                            break;
                        }
                    default:
                        TProtocolUtil.skip(iprot, field.type);
                        break;
                }
                iprot.readFieldEnd();
            }
        }

        /**
         * Empty body on success, otherwise the exception as field 1.
         */
        public void write(TProtocol oprot) throws TException {
            oprot.writeStructBegin(new TStruct("seek_result"));
            if (this.ue != null) {
                oprot.writeFieldBegin(UE_FIELD_DESC);
                this.ue.write(oprot);
                oprot.writeFieldEnd();
            }
            oprot.writeFieldStop();
            oprot.writeStructEnd();
        }
    }

    /**
     * Request struct for setMediaSource. Three strings sit at ids 1, 2 and 5, and two booleans at
     * ids 3 and 4. Only the booleans have presence flags, at index 0 for autoPlay and index 1 for
     * playInBg.
     */
    public static final class setMediaSource_args implements Serializable {
        private static final TField AUTO_PLAY_FIELD_DESC = new TField("autoPlay", (byte) 2, (short) 3);
        private static final TField INFO_FIELD_DESC = new TField("info", (byte) 11, (short) 5);
        private static final TField METADATA_JSON_FIELD_DESC = new TField("metadataJson", (byte) 11, (short) 2);
        private static final TField PLAY_IN_BG_FIELD_DESC = new TField("playInBg", (byte) 2, (short) 4);
        private static final TField SOURCE_FIELD_DESC = new TField("source", (byte) 11, (short) 1);
        private static final int __AUTOPLAY_ISSET_ID = 0;
        private static final int __PLAYINBG_ISSET_ID = 1;
        /**
         * Two flags, one per boolean. Strings need none because null already means absent.
         */
        private boolean[] __isset_vector = new boolean[2];
        public boolean autoPlay;
        public String info;
        public String metadataJson;
        public boolean playInBg;
        public String source;

        public setMediaSource_args() {
        }

        /**
         * Marks both booleans as present. For example, ("u", null, true, false, null) yields
         * autoPlay true with flag 0 set and playInBg false with flag 1 set.
         */
        public setMediaSource_args(String source, String metadataJson, boolean autoPlay, boolean playInBg, String info) {
            this.source = source;
            this.metadataJson = metadataJson;
            this.autoPlay = autoPlay;
            this.__isset_vector[0] = true;
            this.playInBg = playInBg;
            this.__isset_vector[1] = true;
            this.info = info;
        }

        /**
         * Each id is accepted only with its declared type: 11 for the strings and 2 for the
         * booleans. A boolean read sets its flag, and any mismatch is skipped, so an absent field
         * keeps its default of null or false.
         */
        public void read(TProtocol iprot) throws TException {
            TField field;
            iprot.readStructBegin();
            while (true) {
                field = iprot.readFieldBegin();
                if (field.type == (byte) 0) {
                    iprot.readStructEnd();
                    return;
                }
                switch (field.id) {
                    case (short) 1:
                        if (field.type != (byte) 11) {
                            TProtocolUtil.skip(iprot, field.type);
                            break;
                        } else {
                            this.source = iprot.readString();
                            break;
                        }
                    case (short) 2:
                        if (field.type != (byte) 11) {
                            TProtocolUtil.skip(iprot, field.type);
                            break;
                        } else {
                            this.metadataJson = iprot.readString();
                            break;
                        }
                    case (short) 3:
                        if (field.type != (byte) 2) {
                            TProtocolUtil.skip(iprot, field.type);
                            break;
                        } else {
                            this.autoPlay = iprot.readBool();
                            this.__isset_vector[0] = true;
                            break;
                        }
                    case (short) 4:
                        if (field.type != (byte) 2) {
                            TProtocolUtil.skip(iprot, field.type);
                            break;
                        } else {
                            this.playInBg = iprot.readBool();
                            this.__isset_vector[1] = true;
                            break;
                        }
                    case (short) 5:
                        if (field.type != (byte) 11) {
                            TProtocolUtil.skip(iprot, field.type);
                            break;
                        } else {
                            this.info = iprot.readString();
                            break;
                        }
                    default:
                        TProtocolUtil.skip(iprot, field.type);
                        break;
                }
                iprot.readFieldEnd();
            }
        }

        /**
         * Writes source and metadataJson only when non-null, then always both booleans, then info
         * only when non-null. The example ("u", null, true, false, null) sends fields 1, 3 and 4.
         */
        public void write(TProtocol oprot) throws TException {
            oprot.writeStructBegin(new TStruct("setMediaSource_args"));
            if (this.source != null) {
                oprot.writeFieldBegin(SOURCE_FIELD_DESC);
                oprot.writeString(this.source);
                oprot.writeFieldEnd();
            }
            if (this.metadataJson != null) {
                oprot.writeFieldBegin(METADATA_JSON_FIELD_DESC);
                oprot.writeString(this.metadataJson);
                oprot.writeFieldEnd();
            }
            oprot.writeFieldBegin(AUTO_PLAY_FIELD_DESC);
            oprot.writeBool(this.autoPlay);
            oprot.writeFieldEnd();
            oprot.writeFieldBegin(PLAY_IN_BG_FIELD_DESC);
            oprot.writeBool(this.playInBg);
            oprot.writeFieldEnd();
            if (this.info != null) {
                oprot.writeFieldBegin(INFO_FIELD_DESC);
                oprot.writeString(this.info);
                oprot.writeFieldEnd();
            }
            oprot.writeFieldStop();
            oprot.writeStructEnd();
        }
    }

    /**
     * Reply struct for setMediaSource with only the optional exception at id 1.
     */
    public static final class setMediaSource_result implements Serializable {
        private static final TField UE_FIELD_DESC = new TField("ue", (byte) 12, (short) 1);
        public SimplePlayerException ue;

        public setMediaSource_result() {
        }

        public setMediaSource_result(SimplePlayerException ue) {
            this.ue = ue;
        }

        /**
         * Decodes ue from a struct at id 1 and skips all else.
         */
        public void read(TProtocol iprot) throws TException {
            TField field;
            iprot.readStructBegin();
            while (true) {
                field = iprot.readFieldBegin();
                if (field.type == (byte) 0) {
                    iprot.readStructEnd();
                    return;
                }
                switch (field.id) {
                    case (short) 1:
                        if (field.type != (byte) 12) {
                            TProtocolUtil.skip(iprot, field.type);
                            break;
                        } else {
                            this.ue = new SimplePlayerException();
                            this.ue.read(iprot);
                            break;
                        }
                    default:
                        TProtocolUtil.skip(iprot, field.type);
                        break;
                }
                iprot.readFieldEnd();
            }
        }

        /**
         * An empty struct reports success; a non-null ue is sent as field 1.
         */
        public void write(TProtocol oprot) throws TException {
            oprot.writeStructBegin(new TStruct("setMediaSource_result"));
            if (this.ue != null) {
                oprot.writeFieldBegin(UE_FIELD_DESC);
                this.ue.write(oprot);
                oprot.writeFieldEnd();
            }
            oprot.writeFieldStop();
            oprot.writeStructEnd();
        }
    }

    /**
     * Request struct for setMute with a boolean at id 1 and a presence flag at index 0.
     */
    public static final class setMute_args implements Serializable {
        private static final TField MUTE_FIELD_DESC = new TField("mute", (byte) 2, (short) 1);
        private static final int __MUTE_ISSET_ID = 0;
        /**
         * Flag for mute, set by the value constructor and on decode. write does not test it.
         */
        private boolean[] __isset_vector = new boolean[1];
        public boolean mute;

        public setMute_args() {
        }

        public setMute_args(boolean mute) {
            this.mute = mute;
            this.__isset_vector[0] = true;
        }

        /**
         * Reads field 1 only as a boolean; if it is absent the server sees false.
         */
        public void read(TProtocol iprot) throws TException {
            TField field;
            iprot.readStructBegin();
            while (true) {
                field = iprot.readFieldBegin();
                if (field.type == (byte) 0) {
                    iprot.readStructEnd();
                    return;
                }
                switch (field.id) {
                    case (short) 1:
                        if (field.type != (byte) 2) {
                            TProtocolUtil.skip(iprot, field.type);
                            break;
                        } else {
                            this.mute = iprot.readBool();
                            this.__isset_vector[0] = true;
                            break;
                        }
                    default:
                        TProtocolUtil.skip(iprot, field.type);
                        break;
                }
                iprot.readFieldEnd();
            }
        }

        /**
         * Always writes mute, so a struct from the no-argument constructor sends false.
         */
        public void write(TProtocol oprot) throws TException {
            oprot.writeStructBegin(new TStruct("setMute_args"));
            oprot.writeFieldBegin(MUTE_FIELD_DESC);
            oprot.writeBool(this.mute);
            oprot.writeFieldEnd();
            oprot.writeFieldStop();
            oprot.writeStructEnd();
        }
    }

    /**
     * Reply struct for setMute with only the optional exception at id 1.
     */
    public static final class setMute_result implements Serializable {
        private static final TField UE_FIELD_DESC = new TField("ue", (byte) 12, (short) 1);
        public SimplePlayerException ue;

        public setMute_result() {
        }

        public setMute_result(SimplePlayerException ue) {
            this.ue = ue;
        }

        /**
         * A struct at id 1 becomes the exception; everything else is skipped.
         */
        public void read(TProtocol iprot) throws TException {
            TField field;
            iprot.readStructBegin();
            while (true) {
                field = iprot.readFieldBegin();
                if (field.type == (byte) 0) {
                    iprot.readStructEnd();
                    return;
                }
                switch (field.id) {
                    case (short) 1:
                        if (field.type != (byte) 12) {
                            TProtocolUtil.skip(iprot, field.type);
                            break;
                        } else {
                            this.ue = new SimplePlayerException();
                            this.ue.read(iprot);
                            break;
                        }
                    default:
                        TProtocolUtil.skip(iprot, field.type);
                        break;
                }
                iprot.readFieldEnd();
            }
        }

        /**
         * Writes the exception only when one was caught on the server side.
         */
        public void write(TProtocol oprot) throws TException {
            oprot.writeStructBegin(new TStruct("setMute_result"));
            if (this.ue != null) {
                oprot.writeFieldBegin(UE_FIELD_DESC);
                this.ue.write(oprot);
                oprot.writeFieldEnd();
            }
            oprot.writeFieldStop();
            oprot.writeStructEnd();
        }
    }

    /**
     * Request struct for setPlayerStyle with the style string at id 1.
     */
    public static final class setPlayerStyle_args implements Serializable {
        private static final TField STYLE_JSON_FIELD_DESC = new TField("styleJson", (byte) 11, (short) 1);
        public String styleJson;

        public setPlayerStyle_args() {
        }

        public setPlayerStyle_args(String styleJson) {
            this.styleJson = styleJson;
        }

        /**
         * Accepts field 1 only as a string (type 11); otherwise styleJson stays null.
         */
        public void read(TProtocol iprot) throws TException {
            TField field;
            iprot.readStructBegin();
            while (true) {
                field = iprot.readFieldBegin();
                if (field.type == (byte) 0) {
                    iprot.readStructEnd();
                    return;
                }
                switch (field.id) {
                    case (short) 1:
                        if (field.type != (byte) 11) {
                            TProtocolUtil.skip(iprot, field.type);
                            break;
                        } else {
                            this.styleJson = iprot.readString();
                            break;
                        }
                    default:
                        TProtocolUtil.skip(iprot, field.type);
                        break;
                }
                iprot.readFieldEnd();
            }
        }

        /**
         * Leaves out a null style, so the server receives null rather than an empty string.
         */
        public void write(TProtocol oprot) throws TException {
            oprot.writeStructBegin(new TStruct("setPlayerStyle_args"));
            if (this.styleJson != null) {
                oprot.writeFieldBegin(STYLE_JSON_FIELD_DESC);
                oprot.writeString(this.styleJson);
                oprot.writeFieldEnd();
            }
            oprot.writeFieldStop();
            oprot.writeStructEnd();
        }
    }

    /**
     * Reply struct for setPlayerStyle with only the optional exception at id 1.
     */
    public static final class setPlayerStyle_result implements Serializable {
        private static final TField UE_FIELD_DESC = new TField("ue", (byte) 12, (short) 1);
        public SimplePlayerException ue;

        public setPlayerStyle_result() {
        }

        public setPlayerStyle_result(SimplePlayerException ue) {
            this.ue = ue;
        }

        /**
         * Same decoding as the other void results: ue from a struct at id 1.
         */
        public void read(TProtocol iprot) throws TException {
            TField field;
            iprot.readStructBegin();
            while (true) {
                field = iprot.readFieldBegin();
                if (field.type == (byte) 0) {
                    iprot.readStructEnd();
                    return;
                }
                switch (field.id) {
                    case (short) 1:
                        if (field.type != (byte) 12) {
                            TProtocolUtil.skip(iprot, field.type);
                            break;
                        } else {
                            this.ue = new SimplePlayerException();
                            this.ue.read(iprot);
                            break;
                        }
                    default:
                        TProtocolUtil.skip(iprot, field.type);
                        break;
                }
                iprot.readFieldEnd();
            }
        }

        /**
         * Empty on success, the exception as field 1 otherwise.
         */
        public void write(TProtocol oprot) throws TException {
            oprot.writeStructBegin(new TStruct("setPlayerStyle_result"));
            if (this.ue != null) {
                oprot.writeFieldBegin(UE_FIELD_DESC);
                this.ue.write(oprot);
                oprot.writeFieldEnd();
            }
            oprot.writeFieldStop();
            oprot.writeStructEnd();
        }
    }

    /**
     * Request struct for setPositionUpdateInterval with a 64-bit interval at id 1 and a presence
     * flag at index 0.
     */
    public static final class setPositionUpdateInterval_args implements Serializable {
        private static final TField FREQ_MS_FIELD_DESC = new TField("freqMs", (byte) 10, (short) 1);
        private static final int __FREQMS_ISSET_ID = 0;
        /**
         * Flag for freqMs, set by the constructor and on decode; write ignores it.
         */
        private boolean[] __isset_vector = new boolean[1];
        public long freqMs;

        public setPositionUpdateInterval_args() {
        }

        public setPositionUpdateInterval_args(long freqMs) {
            this.freqMs = freqMs;
            this.__isset_vector[0] = true;
        }

        /**
         * Reads field 1 only as an i64; a missing field leaves freqMs at 0.
         */
        public void read(TProtocol iprot) throws TException {
            TField field;
            iprot.readStructBegin();
            while (true) {
                field = iprot.readFieldBegin();
                if (field.type == (byte) 0) {
                    iprot.readStructEnd();
                    return;
                }
                switch (field.id) {
                    case (short) 1:
                        if (field.type != (byte) 10) {
                            TProtocolUtil.skip(iprot, field.type);
                            break;
                        } else {
                            this.freqMs = iprot.readI64();
                            this.__isset_vector[0] = true;
                            break;
                        }
                    default:
                        TProtocolUtil.skip(iprot, field.type);
                        break;
                }
                iprot.readFieldEnd();
            }
        }

        /**
         * Always writes freqMs, so 0 is sent explicitly when nothing was set.
         */
        public void write(TProtocol oprot) throws TException {
            oprot.writeStructBegin(new TStruct("setPositionUpdateInterval_args"));
            oprot.writeFieldBegin(FREQ_MS_FIELD_DESC);
            oprot.writeI64(this.freqMs);
            oprot.writeFieldEnd();
            oprot.writeFieldStop();
            oprot.writeStructEnd();
        }
    }

    /**
     * Reply struct for setPositionUpdateInterval with only the optional exception at id 1.
     */
    public static final class setPositionUpdateInterval_result implements Serializable {
        private static final TField UE_FIELD_DESC = new TField("ue", (byte) 12, (short) 1);
        public SimplePlayerException ue;

        public setPositionUpdateInterval_result() {
        }

        public setPositionUpdateInterval_result(SimplePlayerException ue) {
            this.ue = ue;
        }

        /**
         * A struct-typed field 1 becomes ue; other fields are skipped.
         */
        public void read(TProtocol iprot) throws TException {
            TField field;
            iprot.readStructBegin();
            while (true) {
                field = iprot.readFieldBegin();
                if (field.type == (byte) 0) {
                    iprot.readStructEnd();
                    return;
                }
                switch (field.id) {
                    case (short) 1:
                        if (field.type != (byte) 12) {
                            TProtocolUtil.skip(iprot, field.type);
                            break;
                        } else {
                            this.ue = new SimplePlayerException();
                            this.ue.read(iprot);
                            break;
                        }
                    default:
                        TProtocolUtil.skip(iprot, field.type);
                        break;
                }
                iprot.readFieldEnd();
            }
        }

        /**
         * Writes ue only when non-null, so a normal return sends an empty struct.
         */
        public void write(TProtocol oprot) throws TException {
            oprot.writeStructBegin(new TStruct("setPositionUpdateInterval_result"));
            if (this.ue != null) {
                oprot.writeFieldBegin(UE_FIELD_DESC);
                this.ue.write(oprot);
                oprot.writeFieldEnd();
            }
            oprot.writeFieldStop();
            oprot.writeStructEnd();
        }
    }

    /**
     * Request struct for setVolume with a double (type 4) at id 1 and a presence flag at index 0.
     */
    public static final class setVolume_args implements Serializable {
        private static final TField VOLUME_FIELD_DESC = new TField("volume", (byte) 4, (short) 1);
        private static final int __VOLUME_ISSET_ID = 0;
        /**
         * Flag for volume, set by the constructor and on decode; write sends volume regardless.
         */
        private boolean[] __isset_vector = new boolean[1];
        public double volume;

        public setVolume_args() {
        }

        public setVolume_args(double volume) {
            this.volume = volume;
            this.__isset_vector[0] = true;
        }

        /**
         * Reads field 1 only as a double. A missing or mistyped field leaves volume at 0.0, which
         * the server then applies.
         */
        public void read(TProtocol iprot) throws TException {
            TField field;
            iprot.readStructBegin();
            while (true) {
                field = iprot.readFieldBegin();
                if (field.type == (byte) 0) {
                    iprot.readStructEnd();
                    return;
                }
                switch (field.id) {
                    case (short) 1:
                        if (field.type != (byte) 4) {
                            TProtocolUtil.skip(iprot, field.type);
                            break;
                        } else {
                            this.volume = iprot.readDouble();
                            this.__isset_vector[0] = true;
                            break;
                        }
                    default:
                        TProtocolUtil.skip(iprot, field.type);
                        break;
                }
                iprot.readFieldEnd();
            }
        }

        /**
         * Always writes the volume, including 0.0 from an unset struct.
         */
        public void write(TProtocol oprot) throws TException {
            oprot.writeStructBegin(new TStruct("setVolume_args"));
            oprot.writeFieldBegin(VOLUME_FIELD_DESC);
            oprot.writeDouble(this.volume);
            oprot.writeFieldEnd();
            oprot.writeFieldStop();
            oprot.writeStructEnd();
        }
    }

    /**
     * Reply struct for setVolume with only the optional exception at id 1.
     */
    public static final class setVolume_result implements Serializable {
        private static final TField UE_FIELD_DESC = new TField("ue", (byte) 12, (short) 1);
        public SimplePlayerException ue;

        public setVolume_result() {
        }

        public setVolume_result(SimplePlayerException ue) {
            this.ue = ue;
        }

        /**
         * Decodes the exception from a struct at id 1, skipping all else.
         */
        public void read(TProtocol iprot) throws TException {
            TField field;
            iprot.readStructBegin();
            while (true) {
                field = iprot.readFieldBegin();
                if (field.type == (byte) 0) {
                    iprot.readStructEnd();
                    return;
                }
                switch (field.id) {
                    case (short) 1:
                        if (field.type != (byte) 12) {
                            TProtocolUtil.skip(iprot, field.type);
                            break;
                        } else {
                            this.ue = new SimplePlayerException();
                            this.ue.read(iprot);
                            break;
                        }
                    default:
                        TProtocolUtil.skip(iprot, field.type);
                        break;
                }
                iprot.readFieldEnd();
            }
        }

        /**
         * Empty body on success, the exception as field 1 otherwise.
         */
        public void write(TProtocol oprot) throws TException {
            oprot.writeStructBegin(new TStruct("setVolume_result"));
            if (this.ue != null) {
                oprot.writeFieldBegin(UE_FIELD_DESC);
                this.ue.write(oprot);
                oprot.writeFieldEnd();
            }
            oprot.writeFieldStop();
            oprot.writeStructEnd();
        }
    }

    /**
     * Empty request struct for stop; read skips any fields up to STOP.
     */
    public static final class stop_args implements Serializable {
        public void read(TProtocol iprot) throws TException {
            TField field;
            iprot.readStructBegin();
            while (true) {
                field = iprot.readFieldBegin();
                if (field.type == (byte) 0) {
                    iprot.readStructEnd();
                    return;
                } else {
                    TProtocolUtil.skip(iprot, field.type);
                    iprot.readFieldEnd();
                }
            }
        }

        public void write(TProtocol oprot) throws TException {
            oprot.writeStructBegin(new TStruct("stop_args"));
            oprot.writeFieldStop();
            oprot.writeStructEnd();
        }
    }

    /**
     * Reply struct for stop with only the optional exception at id 1.
     */
    public static final class stop_result implements Serializable {
        private static final TField UE_FIELD_DESC = new TField("ue", (byte) 12, (short) 1);
        public SimplePlayerException ue;

        public stop_result() {
        }

        public stop_result(SimplePlayerException ue) {
            this.ue = ue;
        }

        /**
         * A struct at id 1 becomes a new SimplePlayerException; any other field is skipped.
         */
        public void read(TProtocol iprot) throws TException {
            TField field;
            iprot.readStructBegin();
            while (true) {
                field = iprot.readFieldBegin();
                if (field.type == (byte) 0) {
                    iprot.readStructEnd();
                    return;
                }
                switch (field.id) {
                    case (short) 1:
                        if (field.type != (byte) 12) {
                            TProtocolUtil.skip(iprot, field.type);
                            break;
                        } else {
                            this.ue = new SimplePlayerException();
                            this.ue.read(iprot);
                            break;
                        }
                    default:
                        TProtocolUtil.skip(iprot, field.type);
                        break;
                }
                iprot.readFieldEnd();
            }
        }

        /**
         * Writes the exception when present; otherwise only the STOP marker, which Client reads as
         * success.
         */
        public void write(TProtocol oprot) throws TException {
            oprot.writeStructBegin(new TStruct("stop_result"));
            if (this.ue != null) {
                oprot.writeFieldBegin(UE_FIELD_DESC);
                this.ue.write(oprot);
                oprot.writeFieldEnd();
            }
            oprot.writeFieldStop();
            oprot.writeStructEnd();
        }
    }
}
