/*
 * Holds one publisher's device together with its list of publisher properties, and serializes that
 * pair as a Thrift struct. Either field may be null, meaning unset: the isSet methods test for
 * null, the unset and IsSet(false) methods assign null, and write omits null fields. Equality,
 * hashing and ordering each check presence before comparing values, so an unset field never equals
 * a set one. StateProvider's getWPENInfo result reads and writes lists of these structs through
 * read and write.
 */
package com.amazon.whisperlink.service.state;

import com.amazon.whisperlink.service.Device;

import com.amazon.whisperplay.thrift.CompareUtils;
import com.amazon.whisperplay.thrift.HashBuilder;
import org.apache.thrift.TException;
import com.amazon.whisperplay.thrift.SerializableStruct;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.apache.thrift.protocol.TField;
import org.apache.thrift.protocol.TList;
import org.apache.thrift.protocol.TProtocol;
import org.apache.thrift.protocol.TProtocolUtil;
import org.apache.thrift.protocol.TStruct;

public class WPENInfo implements SerializableStruct, Serializable {
	/**
	 * Field 1 is a STRUCT (12) and field 2 a LIST (15); read checks these same ids and types, so
	 * changing one side alone would make the reader skip that field.
	 */
	private static final TField PUBLISHER_DEVICE_FIELD_DESC = new TField("publisherDevice", (byte) 12, (short) 1);
	private static final TField PUBLISHER_PROPS_FIELD_DESC = new TField("publisherProps", (byte) 15, (short) 2);
	public Device publisherDevice;
	public List<PublisherProperties> publisherProps;

	public WPENInfo() {
	}

	public WPENInfo(Device publisherDevice, List<PublisherProperties> publisherProps) {
		this();
		this.publisherDevice = publisherDevice;
		this.publisherProps = publisherProps;
	}

	/**
	 * Builds a new Device from the other's device and a new PublisherProperties from each element,
	 * so the new list is not shared with the source; unset fields stay null.
	 */
	public WPENInfo(WPENInfo other) {
		if (other.isSetPublisherDevice()) {
			this.publisherDevice = new Device(other.publisherDevice);
		}

		if (other.isSetPublisherProps()) {
			ArrayList copiedProps = new ArrayList();
			Iterator iterator = other.publisherProps.iterator();

			while (iterator.hasNext()) {
				PublisherProperties other_element = (PublisherProperties) iterator.next();
				copiedProps.add(new PublisherProperties(other_element));
			}

			this.publisherProps = copiedProps;
		}

	}

	public WPENInfo deepCopy() {
		return new WPENInfo(this);
	}

	public void clear() {
		this.publisherDevice = null;
		this.publisherProps = null;
	}

	public Device getPublisherDevice() {
		return this.publisherDevice;
	}

	public void setPublisherDevice(Device publisherDevice) {
		this.publisherDevice = publisherDevice;
	}

	public void unsetPublisherDevice() {
		this.publisherDevice = null;
	}

	public boolean isSetPublisherDevice() {
		return this.publisherDevice != null;
	}

	/**
	 * Passing true does nothing, because presence is derived from a non-null value; only false has
	 * an effect.
	 */
	public void setPublisherDeviceIsSet(boolean value) {
		if (!value) {
			this.publisherDevice = null;
		}

	}

	public int getPublisherPropsSize() {
		return this.publisherProps == null ? 0 : this.publisherProps.size();
	}

	/**
	 * Returns null, not an empty iterator, when the list is unset, unlike getPublisherPropsSize,
	 * which returns 0 in that case.
	 */
	public Iterator<PublisherProperties> getPublisherPropsIterator() {
		return this.publisherProps == null ? null : this.publisherProps.iterator();
	}

	/**
	 * Creates the list on first use, so the first add also marks the field as set.
	 */
	public void addToPublisherProps(PublisherProperties elem) {
		if (this.publisherProps == null) {
			this.publisherProps = new ArrayList();
		}

		this.publisherProps.add(elem);
	}

	/**
	 * Returns the stored list itself, so changes made through it change this struct.
	 */
	public List<PublisherProperties> getPublisherProps() {
		return this.publisherProps;
	}

	public void setPublisherProps(List<PublisherProperties> publisherProps) {
		this.publisherProps = publisherProps;
	}

	public void unsetPublisherProps() {
		this.publisherProps = null;
	}

	public boolean isSetPublisherProps() {
		return this.publisherProps != null;
	}

	public void setPublisherPropsIsSet(boolean value) {
		if (!value) {
			this.publisherProps = null;
		}

	}

	public boolean equals(Object that) {
		if (that == null) {
			return false;
		} else {
			return that instanceof WPENInfo ? this.equals((WPENInfo) that) : false;
		}
	}

	/**
	 * Matches when each field is either unset on both sides or set on both with equal values; list
	 * equality compares PublisherProperties element by element in order.
	 */
	public boolean equals(WPENInfo that) {
		if (that == null) {
			return false;
		} else {
			boolean this_present_publisherDevice = this.isSetPublisherDevice();
			boolean that_present_publisherDevice = that.isSetPublisherDevice();
			if (this_present_publisherDevice || that_present_publisherDevice) {
				if (!this_present_publisherDevice || !that_present_publisherDevice) {
					return false;
				}

				if (!this.publisherDevice.equals(that.publisherDevice)) {
					return false;
				}
			}

			boolean this_present_publisherProps = this.isSetPublisherProps();
			boolean that_present_publisherProps = that.isSetPublisherProps();
			if (this_present_publisherProps || that_present_publisherProps) {
				if (!this_present_publisherProps || !that_present_publisherProps) {
					return false;
				}

				if (!this.publisherProps.equals(that.publisherProps)) {
					return false;
				}
			}

			return true;
		}
	}

	/**
	 * A presence flag is appended before each value, so an unset field hashes differently from a
	 * set one, in line with equals.
	 */
	public int hashCode() {
		HashBuilder builder = new HashBuilder();
		boolean present_publisherDevice = this.isSetPublisherDevice();
		builder.append(present_publisherDevice);
		if (present_publisherDevice) {
			builder.append(this.publisherDevice);
		}

		boolean present_publisherProps = this.isSetPublisherProps();
		builder.append(present_publisherProps);
		if (present_publisherProps) {
			builder.append(this.publisherProps);
		}

		return builder.build();
	}

	/**
	 * Objects of different classes are ordered by class name; otherwise device presence, then
	 * device value, then props presence, then props value are compared, returning the first
	 * nonzero result.
	 */
	public int compareTo(Object otherObject) {
		if (!this.getClass().equals(otherObject.getClass())) {
			return this.getClass().getName().compareTo(otherObject.getClass().getName());
		} else {
			WPENInfo other = (WPENInfo) otherObject;
			int deviceComparison = CompareUtils.compare(this.isSetPublisherDevice(), other.isSetPublisherDevice());
			if (deviceComparison != 0) {
				return deviceComparison;
			} else {
				if (this.isSetPublisherDevice()) {
					deviceComparison = this.publisherDevice.compareTo(other.publisherDevice);
					if (deviceComparison != 0) {
						return deviceComparison;
					}
				}

				int propsComparison = CompareUtils.compare(this.isSetPublisherProps(), other.isSetPublisherProps());
				if (propsComparison != 0) {
					return propsComparison;
				} else {
					if (this.isSetPublisherProps()) {
						propsComparison = CompareUtils.compare(this.publisherProps, other.publisherProps);
						if (propsComparison != 0) {
							return propsComparison;
						}
					}

					return 0;
				}
			}
		}
	}

	/**
	 * Each field is replaced only when the stream contains it, so reading into a reused instance
	 * keeps any field the stream omits; validate runs only after STOP is reached.
	 */
	public void read(TProtocol iprot) throws TException {
		iprot.readStructBegin();

		while (true) {
			TField field = iprot.readFieldBegin();
			if (field.type == 0) {
				iprot.readStructEnd();
				this.validate();
				return;
			}

			switch (field.id) {
			case 1:
				if (field.type == 12) {
					this.publisherDevice = new Device();
					this.publisherDevice.read(iprot);
				} else {
					TProtocolUtil.skip(iprot, field.type);
				}
				break;
			case 2:
				if (field.type == 15) {
					TList list = iprot.readListBegin();
					this.publisherProps = new ArrayList(list.size);

					for (int i = 0; i < list.size; ++i) {
						PublisherProperties properties = new PublisherProperties();
						properties.read(iprot);
						this.publisherProps.add(properties);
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

	/**
	 * validate runs before any output, so if it throws, nothing of this struct has been written.
	 */
	public void write(TProtocol oprot) throws TException {
		this.validate();
		TStruct struct = new TStruct("WPENInfo");
		oprot.writeStructBegin(struct);
		if (this.publisherDevice != null) {
			oprot.writeFieldBegin(PUBLISHER_DEVICE_FIELD_DESC);
			this.publisherDevice.write(oprot);
			oprot.writeFieldEnd();
		}

		if (this.publisherProps != null) {
			oprot.writeFieldBegin(PUBLISHER_PROPS_FIELD_DESC);
			oprot.writeListBegin(new TList((byte) 12, this.publisherProps.size()));
			Iterator iterator = this.publisherProps.iterator();

			while (iterator.hasNext()) {
				PublisherProperties properties = (PublisherProperties) iterator.next();
				properties.write(oprot);
			}

			oprot.writeListEnd();
			oprot.writeFieldEnd();
		}

		oprot.writeFieldStop();
		oprot.writeStructEnd();
	}

	/**
	 * Prints null for unset fields; set fields use the toString of Device and of the list.
	 */
	public String toString() {
		StringBuffer buffer = new StringBuffer("WPENInfo(");
		buffer.append("publisherDevice:");
		if (this.publisherDevice == null) {
			buffer.append("null");
		} else {
			buffer.append(this.publisherDevice);
		}

		buffer.append(", ");
		buffer.append("publisherProps:");
		if (this.publisherProps == null) {
			buffer.append("null");
		} else {
			buffer.append(this.publisherProps);
		}

		buffer.append(")");
		return buffer.toString();
	}

	public void validate() throws TException {
	}
}
