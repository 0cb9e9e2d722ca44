/*
 * Field type descriptor for a list that also carries its element descriptor.
 */
package schema;

public class ListType extends FieldType {

	public final FieldType elementType;

	public ListType(byte type, FieldType elemType) {
		super(type);
		this.elementType = elemType;
	}
}
