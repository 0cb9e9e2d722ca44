/*
 * Keeps a process-wide registry from a class to its field metadata table. getMetaData creates an
 * instance of a class that is not yet registered and then reads the registry again, so the result
 * is null unless constructing that class calls register.
 */
package schema;

import java.util.Hashtable;

public class FieldMetaData {

	public static Hashtable registry = new Hashtable();

	public final String fieldName;
	public final byte fieldType;
	public final FieldType typeDesc;

	public FieldMetaData(final String field_name, final byte field_type, FieldType field_type_desc) {
		fieldName = field_name;
		fieldType = field_type;
		typeDesc = field_type_desc;
	}

	public static void register(Class structClass, Hashtable metaDataMap) {
		registry.put(structClass, metaDataMap);
	}

	public static Hashtable getMetaData(Class restClientClass) {
		if (!registry.containsKey(restClientClass)) {
			try {
				// Run only for the side effect of construction; the instance itself is discarded.
				restClientClass.newInstance();
			} catch (InstantiationException iEx) {
				throw new RuntimeException("InstantiationException for TBase class: " + restClientClass.getName() + ", message: " + iEx.getMessage());
			} catch (IllegalAccessException iaEx) {
				throw new RuntimeException("IllegalAccessException for TBase class: " + restClientClass.getName() + ", message: " + iaEx.getMessage());
			}
		}
		return (Hashtable) registry.get(restClientClass);
	}
}
