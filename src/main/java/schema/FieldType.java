/*
 * Holds a field's type code byte; code 12 counts as a struct, and codes 13, 14 and 15 as
 * containers.
 */
package schema;

public class FieldType {

	public final byte type;

	public FieldType(byte type) {
		this.type = type;
	}

	public boolean isStruct() {
		return type == 12;
	}

	public boolean isContainer() {
		return type == 15 || type == 13 || type == 14;
	}
}
