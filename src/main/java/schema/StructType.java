/*
 * Field type descriptor that also records the class of the struct it describes.
 */
package schema;

public class StructType extends FieldType {

	public final Class structClass;

	public StructType(byte type, Class structClass) {
		super(type);
		this.structClass = structClass;
	}
}
