/*
 * Holds one route as a Thrift struct with four optional strings (hardwareAddr, ipv4, ipv6, uri)
 * and two optional int ports. A string counts as present when it is non-null, while each port,
 * being a primitive, has its presence kept in issetVector, which the port setters, clear, read and
 * the copy constructor keep up to date. equals, hashCode, compareTo, write and toString all test
 * presence before using a value, so an unset port's leftover number never affects them. read fills
 * members from a TProtocol and write emits only present members, and both call validate.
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

public class Route
implements SerializableStruct,
Serializable {
    /**
     * Wire descriptors holding a name, a Thrift type code (11 for string, 8 for 32-bit int) and a
     * field id; write emits these, and the switch in read expects the same ids 1 to 6 with the
     * same types.
     */
    private static final TField HARDWARE_ADDR_FIELD_DESC = new TField("hardwareAddr", (byte)11, (short)1);
    private static final TField IPV4_FIELD_DESC = new TField("ipv4", (byte)11, (short)2);
    private static final TField IPV6_FIELD_DESC = new TField("ipv6", (byte)11, (short)3);
    private static final TField URI_FIELD_DESC = new TField("uri", (byte)11, (short)4);
    private static final TField UNSECURE_PORT_FIELD_DESC = new TField("unsecurePort", (byte)8, (short)5);
    private static final TField SECURE_PORT_FIELD_DESC = new TField("securePort", (byte)8, (short)6);
    /**
     * For the four string members, null means absent, so assigning them directly stays consistent
     * with the isSet methods.
     */
    public String hardwareAddr;
    public String ipv4;
    public String ipv6;
    public String uri;
    /**
     * Assigning either port field directly does not mark it present; only setUnsecurePort,
     * setSecurePort, read or the IsSet setters change the flag.
     */
    public int unsecurePort;
    public int securePort;
    private static final int __UNSECUREPORT_ISSET_ID = 0;
    private static final int __SECUREPORT_ISSET_ID = 1;
    /**
     * Presence flags for the two ports, with unsecurePort at index 0 and securePort at index 1; a
     * new Route starts with both false.
     */
    private boolean[] issetVector = new boolean[2];

    public Route() {
    }

    /**
     * Builds a copy whose later changes do not reach the source; the strings are shared by
     * reference, which is enough because String is immutable.
     */
    public Route(Route route) {
        this.issetVector = new boolean[2];
        // A fresh array is needed so that flipping a presence flag on the copy does not flip it on
        // the source.
        System.arraycopy(route.issetVector, 0, this.issetVector, 0, route.issetVector.length);
        if (route.hardwareAddr != null) {
            this.hardwareAddr = route.hardwareAddr;
        }
        if (route.ipv4 != null) {
            this.ipv4 = route.ipv4;
        }
        if (route.ipv6 != null) {
            this.ipv6 = route.ipv6;
        }
        if (route.uri != null) {
            this.uri = route.uri;
        }
        // Port values are copied even when unset; the flags copied above decide whether they
        // count.
        this.unsecurePort = route.unsecurePort;
        this.securePort = route.securePort;
    }

    /**
     * Returns an independent Route with equal contents, so for any route r, r.deepCopy().equals(r)
     * holds.
     */
    public Route deepCopy() {
        return new Route(this);
    }

    /**
     * Returns the object to the state of a new Route: every string null, both ports 0 and both
     * flags false.
     */
    public void clear() {
        this.hardwareAddr = null;
        this.ipv4 = null;
        this.ipv6 = null;
        this.uri = null;
        this.setUnsecurePortIsSet(false);
        this.unsecurePort = 0;
        this.setSecurePortIsSet(false);
        this.securePort = 0;
    }

    public String getHardwareAddr() {
        return this.hardwareAddr;
    }

    public void setHardwareAddr(String string) {
        this.hardwareAddr = string;
    }

    public void unsetHardwareAddr() {
        this.hardwareAddr = null;
    }

    public boolean isSetHardwareAddr() {
        return this.hardwareAddr != null;
    }

    /**
     * Passing true leaves the member unchanged, since presence of a string member is nothing more
     * than being non-null; only false has an effect. The other string IsSet setters work the same
     * way.
     */
    public void setHardwareAddrIsSet(boolean bl) {
        if (!bl) {
            this.hardwareAddr = null;
        }
    }

    public String getIpv4() {
        return this.ipv4;
    }

    public void setIpv4(String string) {
        this.ipv4 = string;
    }

    public void unsetIpv4() {
        this.ipv4 = null;
    }

    public boolean isSetIpv4() {
        return this.ipv4 != null;
    }

    public void setIpv4IsSet(boolean bl) {
        if (!bl) {
            this.ipv4 = null;
        }
    }

    public String getIpv6() {
        return this.ipv6;
    }

    public void setIpv6(String string) {
        this.ipv6 = string;
    }

    public void unsetIpv6() {
        this.ipv6 = null;
    }

    public boolean isSetIpv6() {
        return this.ipv6 != null;
    }

    public void setIpv6IsSet(boolean bl) {
        if (!bl) {
            this.ipv6 = null;
        }
    }

    public String getUri() {
        return this.uri;
    }

    public void setUri(String string) {
        this.uri = string;
    }

    public void unsetUri() {
        this.uri = null;
    }

    public boolean isSetUri() {
        return this.uri != null;
    }

    public void setUriIsSet(boolean bl) {
        if (!bl) {
            this.uri = null;
        }
    }

    public int getUnsecurePort() {
        return this.unsecurePort;
    }

    /**
     * Storing a port also marks it present, so even 0 is written and compared once set.
     */
    public void setUnsecurePort(int n) {
        this.unsecurePort = n;
        this.setUnsecurePortIsSet(true);
    }

    /**
     * Only the flag is cleared; getUnsecurePort still returns the old number, but equals,
     * hashCode, write and toString ignore it.
     */
    public void unsetUnsecurePort() {
        this.setUnsecurePortIsSet(false);
    }

    public boolean isSetUnsecurePort() {
        return this.issetVector[0];
    }

    public void setUnsecurePortIsSet(boolean bl) {
        this.issetVector[0] = bl;
    }

    public int getSecurePort() {
        return this.securePort;
    }

    public void setSecurePort(int n) {
        this.securePort = n;
        this.setSecurePortIsSet(true);
    }

    public void unsetSecurePort() {
        this.setSecurePortIsSet(false);
    }

    public boolean isSetSecurePort() {
        return this.issetVector[1];
    }

    public void setSecurePortIsSet(boolean bl) {
        this.issetVector[1] = bl;
    }

    /**
     * Anything that is not a Route, including null, is unequal; a Route is passed to the typed
     * overload.
     */
    @Override
    public boolean equals(Object object) {
        if (object == null) {
            return false;
        }
        if (object instanceof Route) {
            return this.equals((Route)object);
        }
        return false;
    }

    /**
     * For each member in turn, two absent values match, one absent and one present differ, and two
     * present values must be equal; the first mismatch returns false.
     */
    public boolean equals(Route route) {
        if (route == null) {
            return false;
        }
        boolean bl = this.hardwareAddr != null;
        boolean bl2 = route.hardwareAddr != null;
        if (bl || bl2) {
            if (bl && bl2) {
                if (!this.hardwareAddr.equals(route.hardwareAddr)) {
                    return false;
                }
            } else {
                return false;
            }
        }
        boolean bl3 = this.ipv4 != null;
        boolean bl4 = route.ipv4 != null;
        if (bl3 || bl4) {
            if (bl3 && bl4) {
                if (!this.ipv4.equals(route.ipv4)) {
                    return false;
                }
            } else {
                return false;
            }
        }
        boolean bl5 = this.ipv6 != null;
        boolean bl6 = route.ipv6 != null;
        if (bl5 || bl6) {
            if (bl5 && bl6) {
                if (!this.ipv6.equals(route.ipv6)) {
                    return false;
                }
            } else {
                return false;
            }
        }
        boolean bl7 = this.uri != null;
        boolean bl8 = route.uri != null;
        if (bl7 || bl8) {
            if (bl7 && bl8) {
                if (!this.uri.equals(route.uri)) {
                    return false;
                }
            } else {
                return false;
            }
        }
        // Ports are compared only when both are flagged, so routes whose unsecurePort is unset on
        // both sides are equal even if the stored numbers are 80 and 0.
        boolean bl9 = this.issetVector[0];
        boolean bl10 = route.issetVector[0];
        if (bl9 || bl10) {
            if (bl9 && bl10) {
                if (this.unsecurePort != route.unsecurePort) {
                    return false;
                }
            } else {
                return false;
            }
        }
        boolean bl11 = this.issetVector[1];
        boolean bl12 = route.issetVector[1];
        if (bl11 || bl12) {
            if (bl11 && bl12) {
                if (this.securePort != route.securePort) {
                    return false;
                }
            } else {
                return false;
            }
        }
        return true;
    }

    /**
     * Mixes a presence flag for each member and the value only when present, in the same order as
     * equals, so equal routes always hash alike and an unset port's number has no effect.
     */
    @Override
    public int hashCode() {
        HashBuilder hashBuilder = new HashBuilder();
        boolean bl = this.hardwareAddr != null;
        hashBuilder.append(bl);
        if (bl) {
            hashBuilder.append(this.hardwareAddr);
        }
        boolean bl2 = this.ipv4 != null;
        hashBuilder.append(bl2);
        if (bl2) {
            hashBuilder.append(this.ipv4);
        }
        boolean bl3 = this.ipv6 != null;
        hashBuilder.append(bl3);
        if (bl3) {
            hashBuilder.append(this.ipv6);
        }
        boolean bl4 = this.uri != null;
        hashBuilder.append(bl4);
        if (bl4) {
            hashBuilder.append(this.uri);
        }
        boolean bl5 = this.issetVector[0];
        hashBuilder.append(bl5);
        if (bl5) {
            hashBuilder.append(this.unsecurePort);
        }
        boolean bl6 = this.issetVector[1];
        hashBuilder.append(bl6);
        if (bl6) {
            hashBuilder.append(this.securePort);
        }
        return hashBuilder.toHashCode();
    }

    /**
     * Orders by member in declaration order, checking presence before value, and returns the first
     * nonzero result, so routes that are equal under equals compare as 0.
     */
    @Override
    public int compareTo(Object object) {
        // Objects of another class are ordered by class name; a null argument throws
        // NullPointerException here.
        if (!this.getClass().equals(object.getClass())) {
            return this.getClass().getName().compareTo(object.getClass().getName());
        }
        Route route = (Route)object;
        // A member present on only one side decides the order before any values are compared.
        int n = CompareUtils.compare(this.hardwareAddr != null, route.hardwareAddr != null);
        if (n != 0) {
            return n;
        }
        if (this.hardwareAddr != null && (n = CompareUtils.compare(this.hardwareAddr, route.hardwareAddr)) != 0) {
            return n;
        }
        n = CompareUtils.compare(this.ipv4 != null, route.ipv4 != null);
        if (n != 0) {
            return n;
        }
        if (this.ipv4 != null && (n = CompareUtils.compare(this.ipv4, route.ipv4)) != 0) {
            return n;
        }
        n = CompareUtils.compare(this.ipv6 != null, route.ipv6 != null);
        if (n != 0) {
            return n;
        }
        if (this.ipv6 != null && (n = CompareUtils.compare(this.ipv6, route.ipv6)) != 0) {
            return n;
        }
        n = CompareUtils.compare(this.uri != null, route.uri != null);
        if (n != 0) {
            return n;
        }
        if (this.uri != null && (n = CompareUtils.compare(this.uri, route.uri)) != 0) {
            return n;
        }
        n = CompareUtils.compare(this.issetVector[0], route.issetVector[0]);
        if (n != 0) {
            return n;
        }
        if (this.issetVector[0] && (n = CompareUtils.compare(this.unsecurePort, route.unsecurePort)) != 0) {
            return n;
        }
        n = CompareUtils.compare(this.issetVector[1], route.issetVector[1]);
        if (n != 0) {
            return n;
        }
        if (this.issetVector[1] && (n = CompareUtils.compare(this.securePort, route.securePort)) != 0) {
            return n;
        }
        return 0;
    }

    /**
     * Reads fields until the stop marker and assigns each one it recognises; members missing from
     * the input keep whatever values they already had, because nothing is cleared first.
     */
    @Override
    public void read(TProtocol inputProtocol) throws TException {
        inputProtocol.readStructBegin();
        TField tField;
        // Field type 0 is Thrift's stop marker, which ends the struct.
        while ((tField = inputProtocol.readFieldBegin()).type != 0) {
            switch (tField.id) {
                case 1: {
                    // A known id arriving with an unexpected type is skipped rather than failing,
                    // leaving the member unchanged.
                    if (tField.type == 11) {
                        this.hardwareAddr = inputProtocol.readString();
                        break;
                    }
                    TProtocolUtil.skip(inputProtocol, tField.type);
                    break;
                }
                case 2: {
                    if (tField.type == 11) {
                        this.ipv4 = inputProtocol.readString();
                        break;
                    }
                    TProtocolUtil.skip(inputProtocol, tField.type);
                    break;
                }
                case 3: {
                    if (tField.type == 11) {
                        this.ipv6 = inputProtocol.readString();
                        break;
                    }
                    TProtocolUtil.skip(inputProtocol, tField.type);
                    break;
                }
                case 4: {
                    if (tField.type == 11) {
                        this.uri = inputProtocol.readString();
                        break;
                    }
                    TProtocolUtil.skip(inputProtocol, tField.type);
                    break;
                }
                // Ports read from the wire are flagged present so they survive a later write and
                // count in equals.
                case 5: {
                    if (tField.type == 8) {
                        this.unsecurePort = inputProtocol.readI32();
                        this.setUnsecurePortIsSet(true);
                        break;
                    }
                    TProtocolUtil.skip(inputProtocol, tField.type);
                    break;
                }
                case 6: {
                    if (tField.type == 8) {
                        this.securePort = inputProtocol.readI32();
                        this.setSecurePortIsSet(true);
                        break;
                    }
                    TProtocolUtil.skip(inputProtocol, tField.type);
                    break;
                }
                // Unknown field ids are skipped so input carrying extra fields still parses.
                default: {
                    TProtocolUtil.skip(inputProtocol, tField.type);
                }
            }
            inputProtocol.readFieldEnd();
        }
        inputProtocol.readStructEnd();
        this.validate();
    }

    /**
     * Emits only present members, each with its descriptor, followed by the stop marker that read
     * relies on to end its loop.
     */
    @Override
    public void write(TProtocol outputProtocol) throws TException {
        this.validate();
        outputProtocol.writeStructBegin(new TStruct("Route"));
        if (this.hardwareAddr != null && this.hardwareAddr != null) {
            outputProtocol.writeFieldBegin(HARDWARE_ADDR_FIELD_DESC);
            outputProtocol.writeString(this.hardwareAddr);
            outputProtocol.writeFieldEnd();
        }
        if (this.ipv4 != null && this.ipv4 != null) {
            outputProtocol.writeFieldBegin(IPV4_FIELD_DESC);
            outputProtocol.writeString(this.ipv4);
            outputProtocol.writeFieldEnd();
        }
        if (this.ipv6 != null && this.ipv6 != null) {
            outputProtocol.writeFieldBegin(IPV6_FIELD_DESC);
            outputProtocol.writeString(this.ipv6);
            outputProtocol.writeFieldEnd();
        }
        if (this.uri != null && this.uri != null) {
            outputProtocol.writeFieldBegin(URI_FIELD_DESC);
            outputProtocol.writeString(this.uri);
            outputProtocol.writeFieldEnd();
        }
        // An unset port is left out entirely instead of being written as its stored number.
        if (this.isSetUnsecurePort()) {
            outputProtocol.writeFieldBegin(UNSECURE_PORT_FIELD_DESC);
            outputProtocol.writeI32(this.unsecurePort);
            outputProtocol.writeFieldEnd();
        }
        if (this.isSetSecurePort()) {
            outputProtocol.writeFieldBegin(SECURE_PORT_FIELD_DESC);
            outputProtocol.writeI32(this.securePort);
            outputProtocol.writeFieldEnd();
        }
        outputProtocol.writeFieldStop();
        outputProtocol.writeStructEnd();
    }

    /**
     * Lists only present members, separated by commas; a route with only the ports 80 and 443 set
     * gives Route(unsecurePort:80, securePort:443), and an empty one gives Route().
     */
    @Override
    public String toString() {
        StringBuffer stringBuffer = new StringBuffer("Route(");
        // True until the first member is appended, so the separator goes only between members.
        boolean bl = true;
        if (this.hardwareAddr != null) {
            stringBuffer.append("hardwareAddr:");
            if (this.hardwareAddr == null) {
                stringBuffer.append("null");
            } else {
                stringBuffer.append(this.hardwareAddr);
            }
            bl = false;
        }
        if (this.ipv4 != null) {
            if (!bl) {
                stringBuffer.append(", ");
            }
            stringBuffer.append("ipv4:");
            if (this.ipv4 == null) {
                stringBuffer.append("null");
            } else {
                stringBuffer.append(this.ipv4);
            }
            bl = false;
        }
        if (this.ipv6 != null) {
            if (!bl) {
                stringBuffer.append(", ");
            }
            stringBuffer.append("ipv6:");
            if (this.ipv6 == null) {
                stringBuffer.append("null");
            } else {
                stringBuffer.append(this.ipv6);
            }
            bl = false;
        }
        if (this.uri != null) {
            if (!bl) {
                stringBuffer.append(", ");
            }
            stringBuffer.append("uri:");
            if (this.uri == null) {
                stringBuffer.append("null");
            } else {
                stringBuffer.append(this.uri);
            }
            bl = false;
        }
        if (this.isSetUnsecurePort()) {
            if (!bl) {
                stringBuffer.append(", ");
            }
            stringBuffer.append("unsecurePort:");
            stringBuffer.append(this.unsecurePort);
            bl = false;
        }
        // securePort is the last member, so the separator flag needs no update after it.
        if (this.isSetSecurePort()) {
            if (!bl) {
                stringBuffer.append(", ");
            }
            stringBuffer.append("securePort:");
            stringBuffer.append(this.securePort);
        }
        stringBuffer.append(")");
        return stringBuffer.toString();
    }

    /**
     * Called after read and before write; it checks nothing and never throws, so every combination
     * of present and absent members is accepted.
     */
    public void validate() throws TException {
    }
}
