/*
 * Field type descriptor for a map that also carries its key and value descriptors.
 */
package schema;

public class MapType extends FieldType {

	public final FieldType keyType;
	public final FieldType valueType;

	public MapType(byte type, FieldType keyType, FieldType valueType) {
		super(type);
		this.keyType = keyType;
		this.valueType = valueType;
	}
}
