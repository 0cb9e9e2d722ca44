/*
 * Holds a user record of three optional strings, a user id (field 1), a first name (2) and a last
 * name (3), and moves it across an Apache Thrift protocol. A field is set exactly when its string
 * is non-null. The equals, hashCode, compareTo and write methods follow that rule and visit the
 * fields in id order, user id first. The read method fills fields from the ids it finds, and
 * toString always shows the user id but shows the names only when present.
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

public class UserInfo implements SerializableStruct, Serializable {
    /**
     * Each descriptor pairs a field name with Thrift type 11, a string, and an id. The constants
     * are declared out of id order, but read and write go by id, 1 to 3.
     */
    private static final TField FIRST_NAME_FIELD_DESC = new TField("firstName", (byte) 11, (short) 2);
    private static final TField LAST_NAME_FIELD_DESC = new TField("lastName", (byte) 11, (short) 3);
    private static final TField USER_ID_FIELD_DESC = new TField("userId", (byte) 11, (short) 1);
    public String firstName;
    public String lastName;
    public String userId;

    public UserInfo() {
    }

    /**
     * Copies the three references. Strings cannot be changed, so this is already a full copy and
     * deepCopy needs nothing more. Null fields stay null.
     */
    public UserInfo(UserInfo userInfo) {
        if (userInfo.userId != null) {
            this.userId = userInfo.userId;
        }
        if (userInfo.firstName != null) {
            this.firstName = userInfo.firstName;
        }
        if (userInfo.lastName != null) {
            this.lastName = userInfo.lastName;
        }
    }

    /**
     * Sets only the user id. Both names start unset and are left out of write and toString until
     * they are set.
     */
    public UserInfo(String str) {
        this();
        this.userId = str;
    }

    public UserInfo deepCopy() {
        return new UserInfo(this);
    }

    public void clear() {
        this.userId = null;
        this.firstName = null;
        this.lastName = null;
    }

    public String getUserId() {
        return this.userId;
    }

    public void setUserId(String str) {
        this.userId = str;
    }

    public void unsetUserId() {
        this.userId = null;
    }

    public boolean isSetUserId() {
        return this.userId != null;
    }

    /**
     * Passing true does nothing, because being set means being non-null and no value can be
     * restored. Only false clears the field, and the same holds for the other two IsSet setters.
     */
    public void setUserIdIsSet(boolean value) {
        if (!value) {
            this.userId = null;
        }
    }

    public String getFirstName() {
        return this.firstName;
    }

    public void setFirstName(String str) {
        this.firstName = str;
    }

    public void unsetFirstName() {
        this.firstName = null;
    }

    public boolean isSetFirstName() {
        return this.firstName != null;
    }

    public void setFirstNameIsSet(boolean value) {
        if (!value) {
            this.firstName = null;
        }
    }

    public String getLastName() {
        return this.lastName;
    }

    public void setLastName(String str) {
        this.lastName = str;
    }

    public void unsetLastName() {
        this.lastName = null;
    }

    public boolean isSetLastName() {
        return this.lastName != null;
    }

    public void setLastNameIsSet(boolean value) {
        if (!value) {
            this.lastName = null;
        }
    }

    @Override
    public boolean equals(Object obj) {
        if (obj == null) {
            return false;
        }
        if (obj instanceof UserInfo) {
            return equals((UserInfo) obj);
        }
        return false;
    }

    /**
     * Walks the fields in id order. A field unset on both sides matches, a field set on one side
     * only fails, and a field set on both compares the strings with String.equals, so case
     * matters. Example: two objects with userId "u1" and no names are equal, but adding firstName
     * "A" to one makes them unequal.
     */
    public boolean equals(UserInfo userInfo) {
        if (userInfo == null) {
            return false;
        }
        boolean isSetUserId = isSetUserId();
        boolean isSetUserId2 = userInfo.isSetUserId();
        if (isSetUserId || isSetUserId2) {
            if (!isSetUserId || !isSetUserId2) {
                return false;
            }
            if (!this.userId.equals(userInfo.userId)) {
                return false;
            }
        }
        isSetUserId = isSetFirstName();
        isSetUserId2 = userInfo.isSetFirstName();
        if (isSetUserId || isSetUserId2) {
            if (!isSetUserId || !isSetUserId2) {
                return false;
            }
            if (!this.firstName.equals(userInfo.firstName)) {
                return false;
            }
        }
        isSetUserId = isSetLastName();
        isSetUserId2 = userInfo.isSetLastName();
        if (isSetUserId || isSetUserId2) {
            if (!isSetUserId || !isSetUserId2) {
                return false;
            }
            if (!this.lastName.equals(userInfo.lastName)) {
                return false;
            }
        }
        return true;
    }

    /**
     * Appends each presence flag before the value, matching the presence rule in equals, so equal
     * objects hash alike. An unset name and a set one feed different inputs into the builder.
     */
    @Override
    public int hashCode() {
        HashBuilder hashBuilder = new HashBuilder();
        boolean isSetUserId = isSetUserId();
        hashBuilder.append(isSetUserId);
        if (isSetUserId) {
            hashBuilder.append(this.userId);
        }
        isSetUserId = isSetFirstName();
        hashBuilder.append(isSetUserId);
        if (isSetUserId) {
            hashBuilder.append(this.firstName);
        }
        isSetUserId = isSetLastName();
        hashBuilder.append(isSetUserId);
        if (isSetUserId) {
            hashBuilder.append(this.lastName);
        }
        return hashBuilder.toHashCode();
    }

    /**
     * Orders by user id, then first name, then last name, and stops at the first difference. A
     * difference in presence decides the result before the strings are compared, and a field unset
     * on both sides is passed over. Objects of another class are ordered by class name.
     */
    @Override
    public int compareTo(Object obj) {
        if (getClass().equals(obj.getClass())) {
            UserInfo userInfo = (UserInfo) obj;
            boolean isSetUserId = isSetUserId();
            boolean isSetUserId2 = userInfo.isSetUserId();
            int compare;
            if (isSetUserId || isSetUserId2) {
                compare = CompareUtils.compare(isSetUserId, isSetUserId2);
                if (compare != 0) {
                    return compare;
                }
                if (!(!isSetUserId || this.userId == null || CompareUtils.compare(this.userId, userInfo.userId) == 0)) {
                    return CompareUtils.compare(this.userId, userInfo.userId);
                }
            }
            isSetUserId = isSetFirstName();
            isSetUserId2 = userInfo.isSetFirstName();
            if (isSetUserId || isSetUserId2) {
                compare = CompareUtils.compare(isSetUserId, isSetUserId2);
                if (compare != 0) {
                    return compare;
                }
                if (!(!isSetUserId || this.firstName == null || CompareUtils.compare(this.firstName, userInfo.firstName) == 0)) {
                    return CompareUtils.compare(this.firstName, userInfo.firstName);
                }
            }
            isSetUserId = isSetLastName();
            isSetUserId2 = userInfo.isSetLastName();
            if (isSetUserId || isSetUserId2) {
                compare = CompareUtils.compare(isSetUserId, isSetUserId2);
                if (compare != 0) {
                    return compare;
                }
                if (!(!isSetUserId || this.lastName == null || CompareUtils.compare(this.lastName, userInfo.lastName) == 0)) {
                    return CompareUtils.compare(this.lastName, userInfo.lastName);
                }
            }
            return 0;
        }
        return getClass().getName().compareTo(obj.getClass().getName());
    }

    /**
     * Loops until the stop marker, type 0. Any field not in the stream keeps the value this object
     * already had, so call clear() before reusing an instance.
     */
    @Override
    public void read(TProtocol tProtocol) throws TException {
        tProtocol.readStructBegin();
        while (true) {
            TField field = tProtocol.readFieldBegin();
            if (field.type == (byte) 0) {
                tProtocol.readStructEnd();
                validate();
                return;
            }
            switch (field.id) {
                case (short) 1:
                    // A matching id with a non-string type is skipped, which keeps the stream
                    // aligned for the next field.
                    if (field.type != (byte) 11) {
                        TProtocolUtil.skip(tProtocol, field.type);
                        break;
                    }
                    this.userId = tProtocol.readString();
                    break;
                case (short) 2:
                    if (field.type != (byte) 11) {
                        TProtocolUtil.skip(tProtocol, field.type);
                        break;
                    }
                    this.firstName = tProtocol.readString();
                    break;
                case (short) 3:
                    if (field.type != (byte) 11) {
                        TProtocolUtil.skip(tProtocol, field.type);
                        break;
                    }
                    this.lastName = tProtocol.readString();
                    break;
                // Ids other than 1 to 3 are skipped, so input carrying extra fields still reads.
                default:
                    TProtocolUtil.skip(tProtocol, field.type);
                    break;
            }
            tProtocol.readFieldEnd();
        }
    }

    /**
     * Emits set fields in id order and then the stop marker. Unset names are omitted entirely, so
     * a reader of this output keeps whatever values it already held for them.
     */
    @Override
    public void write(TProtocol tProtocol) throws TException {
        validate();
        tProtocol.writeStructBegin(new TStruct("UserInfo"));
        if (this.userId != null) {
            tProtocol.writeFieldBegin(USER_ID_FIELD_DESC);
            tProtocol.writeString(this.userId);
            tProtocol.writeFieldEnd();
        }
        if (!(this.firstName == null || this.firstName == null)) {
            tProtocol.writeFieldBegin(FIRST_NAME_FIELD_DESC);
            tProtocol.writeString(this.firstName);
            tProtocol.writeFieldEnd();
        }
        if (!(this.lastName == null || this.lastName == null)) {
            tProtocol.writeFieldBegin(LAST_NAME_FIELD_DESC);
            tProtocol.writeString(this.lastName);
            tProtocol.writeFieldEnd();
        }
        tProtocol.writeFieldStop();
        tProtocol.writeStructEnd();
    }

    /**
     * The user id is always printed, shown as null when unset, while each name appears only when
     * set. For example, new UserInfo("u1") prints UserInfo(userId:u1).
     */
    @Override
    public String toString() {
        StringBuffer stringBuffer = new StringBuffer("UserInfo(");
        stringBuffer.append("userId:");
        if (this.userId == null) {
            stringBuffer.append("null");
        } else {
            stringBuffer.append(this.userId);
        }
        if (this.firstName != null) {
            stringBuffer.append(", ");
            stringBuffer.append("firstName:");
            if (this.firstName == null) {
                stringBuffer.append("null");
            } else {
                stringBuffer.append(this.firstName);
            }
        }
        if (this.lastName != null) {
            stringBuffer.append(", ");
            stringBuffer.append("lastName:");
            if (this.lastName == null) {
                stringBuffer.append("null");
            } else {
                stringBuffer.append(this.lastName);
            }
        }
        stringBuffer.append(")");
        return stringBuffer.toString();
    }

    /**
     * Accepts every state, so read and write complete even when no field is set.
     */
    public void validate() throws TException {
    }
}
