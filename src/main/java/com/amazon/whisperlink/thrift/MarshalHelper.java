/*
 * Converts between Java values and Thrift wire data by reflection, so that annotated classes and
 * method arguments can be marshaled without generated read and write code. classToTType maps a
 * Java Type to the Thrift type code that both directions use to pick a branch and to check
 * incoming field types. On the read side, readFields and readElement dispatch to readStruct,
 * readList, readSet and readMap, which recurse back into readElement for each nested value. The
 * write side mirrors this: writeField and writeElement dispatch to writeStruct and the collection
 * writers. Struct handling relies on TFieldMetadata annotations for field ids and on an optional
 * boolean array field named __isset_vector that records which fields carry values.
 */
package com.amazon.whisperlink.thrift;

import com.amazon.whisperlink.service.Description;
import com.amazon.whisperlink.service.Device;
import com.amazon.whisperlink.service.DeviceCallback;
import com.amazon.whisperlink.thrift.impl.EndpointSerializer;
import com.amazon.whisperlink.util.Log;
import com.amazon.whisperlink.util.WhisperLinkUtil;
import com.amazon.whisperplay.ServiceEndpoint;
import org.apache.thrift.TBaseHelper;
import org.apache.thrift.TException;
import com.amazon.whisperplay.thrift.TFieldMetadata;

import java.io.IOException;
import java.lang.reflect.Field;
import java.lang.reflect.GenericArrayType;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;

import org.apache.thrift.protocol.TField;
import org.apache.thrift.protocol.TList;
import org.apache.thrift.protocol.TMap;
import org.apache.thrift.protocol.TProtocol;
import org.apache.thrift.protocol.TProtocolUtil;
import org.apache.thrift.protocol.TSet;
import org.apache.thrift.protocol.TStruct;
import org.apache.thrift.protocol.TType;

/**
 * All members are static and no state is kept between calls, so each call depends only on its
 * protocol and arguments.
 */
public final class MarshalHelper
{
	private static final String TAG = "MarshalHelper";
	
	/*
	 * convert a "default" type to the thrift representation TType of the type. 
	 */
	public static byte classToTType(final Type clazz)
	{
		// Both the boxed Void and the primitive void map to VOID, so a method's return type of
		// either form gives the same code.
		if (Void.class.equals(clazz))
		{
			return TType.VOID;
		}
		else if (void.class.equals(clazz))
		{
			return TType.VOID;
		}
		else if (Boolean.class.equals(clazz) || boolean.class.equals(clazz))
		{
			return TType.BOOL;
		}
		else if (Byte.class.equals(clazz) || byte.class.equals(clazz))
		{
			return TType.BYTE;
		}
		else if (Double.class.equals(clazz) || double.class.equals(clazz))
		{
			return TType.DOUBLE;
		}
		else if (Short.class.equals(clazz) || short.class.equals(clazz))
		{
			return TType.I16;
		}
		else if (Integer.class.equals(clazz) || int.class.equals(clazz) )
		{
			return TType.I32;
		}
		else if (Long.class.equals(clazz) || long.class.equals(clazz) )
		{
			return TType.I64;
		}
		// strings, byte arrays and service endpoints are sent as strings.
		else if (String.class.equals(clazz))
		{
			// The next three branches share the STRING code; readElement and writeElement then use
			// the Java type or the runtime instance to choose between text, raw binary and a
			// serialized endpoint.
			return TType.STRING;
		}
		else if (byte[].class.equals(clazz))
		{
			return TType.STRING;
		}
		else if(ServiceEndpoint.class.equals(clazz))
		{
			return TType.STRING;
		}
		// if it is an array, and the type is a byte, use string type.
		else if ((clazz instanceof GenericArrayType) &&
			((((GenericArrayType)clazz).getGenericComponentType().equals(byte.class))||
			(((GenericArrayType)clazz).getGenericComponentType().equals(Byte.class))))
		{
			return TType.STRING;
		}
		else if ((clazz instanceof ParameterizedType) &&
			(((ParameterizedType)clazz).getRawType().equals(List.class)))
		{
			return TType.LIST;
		}
		else if ((clazz instanceof ParameterizedType) &&
			(((ParameterizedType)clazz).getRawType().equals(Map.class)))
		{
			return TType.MAP;
		}
		else if ((clazz instanceof ParameterizedType) &&
			(((ParameterizedType)clazz).getRawType().equals(Set.class)))
		{
			return TType.SET;
		}
		// enums are sent as their integer values.
		else if ((clazz instanceof Class) && (Enum.class.isAssignableFrom((Class)clazz)))
		{
			return TType.I32;
		}
		// any other class is treated as a struct.
		else if (clazz instanceof Class)
		{
			return TType.STRUCT;
		}
        else {
            // Reached for wildcard types, type variables and parameterized types whose raw type is
            // not List, Map or Set.
            Log.info(TAG, "Unknown Type " + clazz + " is NOT Class instance, but is:" + clazz.getClass());
            if(clazz instanceof ParameterizedType) {
                Log.info(TAG, "Unknown Type " + clazz + " is a parameterized type with raw type " + ((ParameterizedType)clazz).getRawType());
            }
        }
		Log.error(TAG, "classToTType: Cannot convert to TType.  Type to convert:" + clazz);
		// -1 matches no case in readElement or writeElement, so a value of an unmapped type is
		// neither read nor written there.
		return -1;
	}

	/*
	 * read a struct's fields into an array.
	 *   only look for field ids specified.
	 */
	public static Object[] readFields(TProtocol iprot, short[] fieldIds, Type[] fieldTypes, EndpointSerializer serviceEndpointSerializer) throws TException
	{
		// Results are indexed by position in fieldIds, not by field id; any id that never arrives
		// leaves its slot null.
		Object[] result = new Object[fieldIds.length];
		iprot.readStructBegin();
		for (;;)
		{
			TField field = iprot.readFieldBegin();
			int fieldPos = -1;
			if (field.type == TType.STOP)
			{
				break;
			}
			// Linear search for the incoming id. With fieldIds {1, 3}, an incoming field with id 3
			// gives fieldPos 1 and fills result[1].
			for (int pos=0;pos<fieldIds.length;pos++)
			{
				if (fieldIds[pos] == field.id)
				{
					fieldPos = pos;
					break;
				}
			}
			// if we got the field...
			if (fieldPos != -1)
			{
				Type fieldType = fieldTypes[fieldPos];
				// The declared wire type must equal the type expected from the Java type; a field
				// whose id matches but whose type differs is skipped rather than misread.
				if (field.type == classToTType(fieldType))
				{
					Object value = readElement(iprot, field.type, fieldType, serviceEndpointSerializer);
					result[fieldPos] = value;
				}
				else
					{
					TProtocolUtil.skip(iprot, field.type);
				}
			}
			else 
			{
				// otherwise throw away the result (future version compat).
				TProtocolUtil.skip(iprot, field.type);
			}
			// readFieldEnd runs for kept and skipped fields alike, keeping field begin and end
			// calls paired.
			iprot.readFieldEnd();
		}
		iprot.readStructEnd();
		return result;
	}
	
	/**
	 * Overload without an endpoint serializer; the collection readers use it for every nested
	 * element.
	 */
	public static Object readElement(TProtocol iprot, int elementTType, Type elementType) throws TException
	{
		return readElement(iprot, elementTType, elementType, null);
	}
	
	/**
	 * elementTType is the type read from the wire, while elementType is the Java type that decides
	 * how STRING and I32 values are turned into objects.
	 */
	public static Object readElement(TProtocol iprot, int elementTType, Type elementType, EndpointSerializer serviceEndpointSerializer) throws TException
	{
		Object result = null;
		switch (elementTType)
		{
			case TType.BOOL:
				result = iprot.readBool();
				break;
			case TType.BYTE:
				result = iprot.readByte();
				break;
			case TType.DOUBLE:
				result = iprot.readDouble();
				break;
			case TType.I16:
				result = iprot.readI16();
				break;
			case TType.I32:
				// plain ints are read directly, enums are looked up by value
				if (elementType.equals(Integer.TYPE) || elementType.equals(Integer.class))
				{
					// Any other type carrying I32 is taken to be an enum that exposes a static
					// findByValue(int) method.
					result = iprot.readI32();
				}
				else
				{
					try
					{
						// figure out what class this is.
						Class<?> clazz = (Class<?>)elementType;
						// If the method is missing, the exception is logged and result stays null;
						// in that case the I32 has not been consumed from the protocol.
						Method findByValue = clazz.getMethod("findByValue", Integer.TYPE);
						if (findByValue != null)
						{
							int intValue = iprot.readI32();
							// findByValue is static, so it is invoked with a null target.
							result = findByValue.invoke(null, new Integer(intValue));
						}
					}
					catch (Exception e)
					{
						Log.error(TAG, "Exception reading enum", e); 
					}
				}
				break;
			case TType.I64:
				result = iprot.readI64();
				break;
			case TType.STRING:
				if (elementType.equals(String.class))
				{
					result = iprot.readString();
				}
				else if (elementType.equals(ServiceEndpoint.class))
				{
					// Endpoints travel as strings and are rebuilt by the supplied serializer; an
					// IOException from it becomes a TException.
					if(serviceEndpointSerializer != null) {
						String endpointString = iprot.readString();
						try {
							result = serviceEndpointSerializer.deserialize(endpointString);
						} catch (IOException e) {
							throw new TException("Could not deserialize service endpoint");
						}
					} else {
						Log.error(TAG, "Trying to deserialize endpoint without providing mechanism");
						// Without a serializer the raw bytes are returned as a byte array instead
						// of a ServiceEndpoint.
						result = TBaseHelper.byteBufferToByteArray(iprot.readBinary());
					}
				}
				else
				{
					// Any other Java type with STRING, such as byte[], is read as binary and
					// copied out of the ByteBuffer.
					result = TBaseHelper.byteBufferToByteArray(iprot.readBinary());
				}
				break;
			case TType.STRUCT:
				result = readStruct(iprot, elementType);
				break;
			case TType.LIST:
				result = readList(iprot, elementType);
				break;
			case TType.SET:
				result = readSet(iprot, elementType);
				break;
			case TType.MAP:
				result = readMap(iprot, elementType);
				break;
		}
		return result;
	}
	 
	private static Map<Object, Object> readMap(TProtocol iprot, Type elementType) throws TException
	{
		Map<Object, Object> result;
		Type[] subTypes = null;
		// The type arguments supply the key and value types; for Map<String, Integer> subTypes is
		// {String, Integer}.
		if (elementType instanceof ParameterizedType)
		{
			subTypes = ((ParameterizedType)elementType).getActualTypeArguments();
		}
		// Thrown both for a raw Map and for a type with other than two arguments, before anything
		// is read from the protocol.
		if ((subTypes == null) || (subTypes.length != 2))
		{
			throw new TException("Map expects too many types, or is not parameterized");
		}
		TMap map = iprot.readMapBegin();
		// A negative size can only come from the wire data; rejecting it stops a malformed count
		// from being used as a loop bound.
		if (map.size < 0)
		{
			throw new TException("Negative map size: " + map.size);
		}
		result = new HashMap<Object, Object>();
		for (int pos=0;pos<map.size;pos++)
		{
			// Each entry reads its key and then its value, in the order the map writer emits them;
			// a duplicate key replaces the earlier value.
			Object key = readElement(iprot, map.keyType, subTypes[0]);
			Object data = readElement(iprot, map.valueType, subTypes[1]);
			result.put(key, data);
		}
		iprot.readMapEnd();
		return result;
	}

	private static Set<Object> readSet(TProtocol iprot, Type elementType) throws TException
	{
		Set<Object> result;
		Type[] subTypes = null;
		if (elementType instanceof ParameterizedType)
		{
			subTypes = ((ParameterizedType)elementType).getActualTypeArguments();
		}
		// Sets and lists need exactly one type argument.
		if ((subTypes == null) || (subTypes.length != 1))
		{
			throw new TException("Set expects too many types, or is not parameterized");
		}
		TSet set = iprot.readSetBegin();
		if (set.size < 0)
		{
			throw new TException("Negative set size: " + set.size);
		}
		result = new HashSet<Object>();
		for (int pos=0;pos<set.size;pos++)
		{
			// Elements that decode to equal objects collapse into one entry of the HashSet, so the
			// result can be smaller than set.size.
			Object data = readElement(iprot, set.elemType, subTypes[0]);
			result.add(data);
		}
		iprot.readSetEnd();
		return result;
	}

	private static List<Object> readList(TProtocol iprot, Type elementType) throws TException
	{
		List<Object> result;
		Type[] subTypes = null;
		if (elementType instanceof ParameterizedType)
		{
			subTypes = ((ParameterizedType)elementType).getActualTypeArguments();
		}
		if ((subTypes == null) || (subTypes.length != 1))
		{
			throw new TException("List expects too many types, or is not parameterized");
		}
		TList list = iprot.readListBegin();
		if (list.size < 0)
		{
			throw new TException("Negative list size: " + list.size);
		}
		result = new ArrayList<Object>();
		for (int pos=0;pos<list.size;pos++)
		{
			Object data = readElement(iprot, list.elemType, subTypes[0]);
			result.add(data);
		}
		iprot.readListEnd();
		return result;
	}
	
	private static Object readStruct(TProtocol iprot, Type elementType) throws TException
	{
		// DeviceCallback is read with its own read method rather than by reflection, matching the
		// special case in writeStruct.
		if (elementType.equals(DeviceCallback.class))
		{
			Log.debug(TAG, "legacy DeviceCallback readStruct marshaling");
			DeviceCallback result = new DeviceCallback();
			result.read(iprot);
			return result;
		}

		// cast to a class to get the internal stuff.
		Class<?> classType = (Class<?>)elementType;
		Object result = null;
		try
		{
			// The struct class needs an accessible no-argument constructor; otherwise reading
			// fails with a TException.
			result = classType.newInstance();
		}
		catch (Exception e)
		{
			Log.error(TAG, "Exception reading struct - cannot create class:" + classType); 
			throw new TException("Cannot instanciate " + classType);
		}

		// Only fields declared directly on the class are seen; inherited fields are not marshaled.
		Field[] fields = classType.getDeclaredFields();
		TFieldMetadata[] metadata = new TFieldMetadata[fields.length];
		Field isSetVectorData = null;
		boolean[] isSetVector = null;

		for (int pos=0;pos<fields.length;pos++)
		{
			metadata[pos] = (TFieldMetadata)fields[pos].getAnnotation(TFieldMetadata.class);
			// The first field named __isset_vector is taken as the flag array that records which
			// fields are set.
			if ((isSetVectorData == null) && (fields[pos].getName().equals("__isset_vector")))
			{
				isSetVectorData = fields[pos];
			}
		}
		if (isSetVectorData != null)
		{
			isSetVectorData.setAccessible(true);
			try
			{
				// The array is fetched from the new instance and updated in place as fields
				// arrive.
				isSetVector = (boolean[])isSetVectorData.get(result);
			}
			catch (Exception e)
			{
				Log.error(TAG, "Exception reading struct - cannot get isSet vector"); 
			}
		}
		iprot.readStructBegin();
		for (;;)
		{
			TField field = iprot.readFieldBegin();
			int fieldPos = -1;
			// STOP ends the struct: flags are stored back, the struct end is read and validate
			// runs, so a struct that fails validation raises its TException here.
			if (field.type == TType.STOP)
			{
				// push changes to result
				if (isSetVector != null)
				{
					try
					{
						isSetVectorData.set(result, isSetVector);
					}
					catch (Exception e)
					{
						Log.error(TAG, "Exception reading struct - cannot set isSet vector"); 
					}
				}
				iprot.readStructEnd();
				// validate the object if possible
				validateStruct(result, classType);
				return result;
			}
			// Field ids come from the TFieldMetadata annotations; fields without the annotation
			// never match.
			for (int pos=0;pos<fields.length;pos++)
			{
				if ((metadata[pos] != null) && (metadata[pos].id() == field.id))
				{
					fieldPos = pos;
					break;
				}
			}
			// if we got the field...
			if (fieldPos != -1)
			{
				Type fieldType = fields[fieldPos].getGenericType();
				// As in readFields, a matching id with a different wire type is skipped below.
				if (field.type == classToTType(fieldType))
				{
					// No endpoint serializer is passed for struct members.
					Object value = readElement(iprot, classToTType(fieldType), fieldType);
					// readFieldEnd is called here because the continue below skips the one at the
					// bottom of the loop.
					iprot.readFieldEnd();
					try
					{
						fields[fieldPos].set(result, value);
						// A negative isSetIndex means the field has no flag; otherwise the flag at
						// that index is set once the value is stored.
						int fieldIsSetIndex = metadata[fieldPos].isSetIndex();
						if ((fieldIsSetIndex >= 0) && (isSetVector != null))
						{
							isSetVector[fieldIsSetIndex] = true;
						}
					}
					catch (Exception e)
					{
						// A failed set is only logged and the loop carries on, leaving the field
						// at its default and its flag unset.
						Log.error(TAG, "Exception reading struct - cannot set field:" + fields[fieldPos].getName());
					}
					// and bail
					continue;
				}
			}
			// if it wasnt a field we know, or its type doesn't match, throw it away
			TProtocolUtil.skip(iprot, field.type);
			iprot.readFieldEnd();
		}
	}
	
	/**
	 * Overload that validates structs and passes no endpoint serializer.
	 */
	public static void writeField(TProtocol oprot, short argPosition, Type argType, Object argInstance, String caller) throws TException
	{
		writeField(oprot, argPosition, argType, argInstance, caller, true, null);
	}
	
	/*
	 * write a tfield + element
	 * *** prerequisite iprot.writeStructBegin(...) must have been done!
	 */
	public static void writeField(TProtocol oprot, short argPosition, Type argType, Object argInstance, String caller, boolean doValidate, EndpointSerializer serviceEndpointSerializer) throws TException
	{
		TField field;
		// Endpoints are checked on the runtime instance, not on argType, so the DeviceCallback
		// rewrite applies whatever the declared type is.
		if(argInstance instanceof ServiceEndpoint) {
			ServiceEndpoint endpoint = (ServiceEndpoint) argInstance;
			String as = endpoint.getSerializeAs();
			// When the endpoint asks to be written as a DeviceCallback, it is replaced by a
			// DeviceCallback struct naming the local device and a Description holding the
			// endpoint's service id.
			if(as.equals("DeviceCallback")) {
				Log.info(TAG, "Writing ServiceEndpoint as DeviceCallback");
				Device localDevice = WhisperLinkUtil.getLocalDevice(false);
				Description description = new Description();
				description.setSid(endpoint.getServiceId());
				DeviceCallback callback = new DeviceCallback();
				callback.setDevice(localDevice);
				callback.setCallbackService(description);
				// The field name is caller followed by the position, so caller "foo" at position 2
				// gives "foo2".
				field = new TField(caller+argPosition, TType.STRUCT, argPosition);
				// argType and argInstance are replaced so that writeElement takes the struct path
				// for the callback.
				argType = DeviceCallback.class;
				argInstance = callback;
			} else {
				field = new TField(caller+argPosition, classToTType(argType), argPosition);
				Log.debug(TAG, "Writing Field. Type=" + argType + "  TType=" + classToTType(argType));
				// Without a serializer the method returns before writeFieldBegin, so no part of
				// the field reaches the protocol.
				if (serviceEndpointSerializer == null)
				{
					Log.error(TAG, "Trying to serialize endpoint without providing mechanism");
					return;
				}
			}
		} else {
			field = new TField(caller+argPosition, classToTType(argType), argPosition);
			Log.debug(TAG, "Writing Field. Type=" + argType + "  TType=" + classToTType(argType));
		}
		// A null value writes nothing at all, neither a field header nor data.
		if (argInstance != null)
		{
			oprot.writeFieldBegin(field);
			writeElement(oprot, argType, argInstance, true, serviceEndpointSerializer);
			oprot.writeFieldEnd();
		}
	}
	
	public static void writeElement(TProtocol oprot, Type argType, Object argInstance) throws TException
	{
		writeElement(oprot, argType, argInstance, true);
	}
	
	public static void writeElement(TProtocol oprot, Type argType, Object argInstance, boolean doValidate) throws TException
	{
		writeElement(oprot, argType, argInstance, doValidate, null);
	}
	
	public static void writeElement(TProtocol oprot, Type argType, Object argInstance, boolean doValidate, EndpointSerializer serviceEndpointSerializer) throws TException
	{
		// Dispatch uses the declared type. An instance whose type does not match its branch fails
		// with a ClassCastException.
		int argTType = classToTType(argType);
		switch (argTType)
		{
			case TType.BOOL:
				oprot.writeBool((Boolean)argInstance);
				break;
			case TType.BYTE:
				oprot.writeByte((Byte)argInstance);
				break;
			case TType.DOUBLE:
				oprot.writeDouble((Double)argInstance);
				break;
			case TType.I16:
				oprot.writeI16((Short)argInstance);
				break;
			case TType.I32:
				// if the instance is an int, write it.
				if (argInstance instanceof Integer)
				{
					oprot.writeI32((Integer)argInstance);
				}
				else
				{
					// otherwise it is an enum; write its value.
					try
					{
						// figure out what class this is.
						Class<?> clazz = (Class<?>)argType;
						Method getValue = clazz.getMethod("getValue");
						if (getValue != null)
						{
							// A missing getValue or a failed call is only logged, and the field
							// body stays empty while the field header has already been written.
							int intValue =  (Integer)getValue.invoke(argInstance);
							oprot.writeI32(intValue);
						}
					}
					catch (Exception e)
					{
						Log.error(TAG, "Exception reading enum", e); 
					}
				}
				break;
			case TType.I64:
				oprot.writeI64((Long)argInstance);
				break;
			case TType.STRING:
				if (argInstance instanceof byte[])
				{
					// ByteBuffer.wrap writes the bytes from the array as given.
					oprot.writeBinary(ByteBuffer.wrap((byte[])argInstance));
				}
				else if (argInstance instanceof ServiceEndpoint)
				{
					if(serviceEndpointSerializer == null) {
						Log.error(TAG,  "Trying to serialize endpoint without providing mechanism");
					} else {
						try {
							oprot.writeString(serviceEndpointSerializer.serialize((ServiceEndpoint)argInstance));
						} catch (IOException ex) {
							Log.error(TAG,  "We couldn't write JSON, something went REALLY wrong");
							throw new TException("Could not serialize service endpoint");
						}
					}
				}
				else
				{
					// Anything that is neither byte[] nor ServiceEndpoint is cast to String.
					oprot.writeString((String)argInstance);
				}
				break;
			case TType.STRUCT:
				writeStruct(oprot, argType, argInstance, doValidate);
				break;
			case TType.MAP:
				writeMap(oprot, argType, (Map<?, ?>)argInstance);
				break;
			case TType.SET:
				writeSet(oprot, argType, (Set<?>)argInstance);
				break;
			case TType.LIST:
				writeList(oprot, argType, (List<?>)argInstance);
				break;
		}
	}

	private static void writeMap(TProtocol oprot, Type argType, @SuppressWarnings("rawtypes") Map argInstance) throws TException
	{
		Type[] paramTypes = null;
		if (argType instanceof ParameterizedType)
		{
			paramTypes = ((ParameterizedType)argType).getActualTypeArguments();
		}
		if ((paramTypes == null) || (paramTypes.length != 2))
		{
			throw new TException("Map has too many types, or is not parameterized");
		}
		// The header takes its key and value codes from the declared type arguments and its count
		// from the instance's size.
		TMap map = new TMap(classToTType(paramTypes[0]), classToTType(paramTypes[1]), argInstance.size());
		oprot.writeMapBegin(map);
		@SuppressWarnings("unchecked")
		Set<Entry<?, ?>> entries = argInstance.entrySet();
		for (Entry<?, ?> entry:entries)
		{
			// Entries are written without an endpoint serializer and with validation on, through
			// the short writeElement overload.
			writeElement(oprot, paramTypes[0], entry.getKey());
			writeElement(oprot, paramTypes[1], entry.getValue());
		}
		oprot.writeMapEnd();
	}

	private static void writeSet(TProtocol oprot, Type argType, Set<?> argInstance) throws TException
	{
		Type[] paramTypes = null;
		if (argType instanceof ParameterizedType)
		{
			paramTypes = ((ParameterizedType)argType).getActualTypeArguments();
		}
		if ((paramTypes == null) || (paramTypes.length != 1))
		{
			throw new TException("Set has too many types, or is not parameterized");
		}
		TSet set = new TSet(classToTType(paramTypes[0]), argInstance.size());
		oprot.writeSetBegin(set);
		for (Object element:argInstance)
		{
			writeElement(oprot, paramTypes[0], element);
		}
		oprot.writeSetEnd();
	}

	private static void writeList(TProtocol oprot, Type argType, List<?> argInstance) throws TException
	{
		Type[] paramTypes = null;
		if (argType instanceof ParameterizedType)
		{
			paramTypes = ((ParameterizedType)argType).getActualTypeArguments();
		}
		if ((paramTypes == null) || (paramTypes.length != 1))
		{
			Log.debug(TAG, "List parameters not preserved");
			throw new TException("List has too many types, or is not parameterized");
		}
		TList list = new TList(classToTType(paramTypes[0]), argInstance.size());
		oprot.writeListBegin(list);
		for (Object element:argInstance)
		{
			writeElement(oprot, paramTypes[0], element);
		}
		oprot.writeListEnd();
	}

	private static void writeStruct(TProtocol oprot, Type argType, Object argInstance, boolean doValidate) throws TException
	{
		// A DeviceCallback is copied through its copy constructor and written with its own write
		// method rather than by reflection.
		if (argType.equals(DeviceCallback.class))
		{
			Log.debug(TAG, "legacy DeviceCallback writeStruct marshaling");
			DeviceCallback struct = (DeviceCallback) argInstance;
			struct = new DeviceCallback(struct);
			struct.write(oprot);
			return;
		}

		// cast to a class to get the internal stuff.
		Class<?> classType = (Class<?>)argType;
		// Field order in the output follows getDeclaredFields; the reader looks fields up by id,
		// so order does not affect reading.
		Field[] fields = classType.getDeclaredFields();
		TFieldMetadata[] metadata = new TFieldMetadata[fields.length];
		Field isSetVectorData = null;
		boolean[] isSetVector = null;

		// Validation runs before anything is written, so a struct that fails validation leaves no
		// partial output.
		if (doValidate)
		{
			validateStruct(argInstance, classType);
		}
		for (int pos=0;pos<fields.length;pos++)
		{
			metadata[pos] = (TFieldMetadata)fields[pos].getAnnotation(TFieldMetadata.class);
			if ((isSetVectorData == null) && (fields[pos].getName().equals("__isset_vector")))
			{
				isSetVectorData = fields[pos];
			}
		}
		if (isSetVectorData != null)
		{
			isSetVectorData.setAccessible(true);
			try
			{
				isSetVector = (boolean[])isSetVectorData.get(argInstance);
			}
			catch (Exception e)
			{
				Log.error(TAG, "Exception writing struct - cannot get isSet vector"); 
			}
		}
		// The struct is named after the class's simple name.
		oprot.writeStructBegin(new TStruct(classType.getSimpleName()));
		for (int pos=0;pos<fields.length;pos++)
		{
			if (metadata[pos] != null) 
			{
				Object data = null;
				int isSetIndex = metadata[pos].isSetIndex();
				try
				{
					data = fields[pos].get(argInstance);
				}
				catch (Exception e)
				{
					// A field that cannot be read is logged and stays null. Such a field is
					// skipped unless its set flag is true.
					Log.error(TAG, "Exception writing struct - cannot get field:" + fields[pos].getName());
				}
				// A field with isSetIndex -1 is written only if it is non-null; a flagged field is
				// written only if its flag is true. An unset flag therefore omits even a non-null
				// primitive.
				if ((((isSetIndex == -1) && (data != null)) ||
					((isSetVector != null) && (isSetIndex >= 0) && (isSetVector[isSetIndex]))))
				{
					// Nested fields go through the short writeField overload, so nested structs
					// are always validated and no endpoint serializer reaches them.
					writeField(oprot, metadata[pos].id(), fields[pos].getGenericType(), data, fields[pos].getName());
				}
			}
		}
		// The STOP marker is what ends the field loop in readStruct and readFields.
		oprot.writeFieldStop();
		oprot.writeStructEnd();
	}

	private static void validateStruct(Object result, Class<?> classType) throws TException
	{
		try
		{
			// getMethod finds only a public no-argument validate, inherited ones included; a class
			// without one is logged as unvalidated and not rejected.
			Method validate = classType.getMethod("validate");
			if (validate != null)
			{
				validate.invoke(result);
			}
		}
		catch (SecurityException e)
		{
			Log.error(TAG, "Exception calling validate.  data unvalidated");
		}
		catch (NoSuchMethodException e)
		{
			Log.warning(TAG, "No validate method, data unvalidated");
		}
		catch (IllegalArgumentException e)
		{
			Log.error(TAG, "Exception calling validate.  data unvalidated", e);
		}
		catch (IllegalAccessException e)
		{
			Log.error(TAG, "Exception calling validate.  data unvalidated", e);
		}
		catch (InvocationTargetException e)
		{
			// A TException thrown inside validate is unwrapped and rethrown so that the caller
			// sees the validation failure; other causes are only logged.
			Throwable cause = e.getCause();
			if (cause instanceof TException)
			{
				throw (TException)cause;
			}
			Log.error(TAG, "Exception calling validate.  data unvalidated", e);
		}
	}
}
