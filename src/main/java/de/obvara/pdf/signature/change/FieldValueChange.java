package de.obvara.pdf.signature.change;

/**
 * The value of a form field changed (or a signature field was signed).
 */
public class FieldValueChange extends CommonDocumentChange {

	private final String fieldName;

	private final String fieldType;

	public FieldValueChange(String fieldName, String fieldType, int objectNumber) {
		super(TYPE_FIELD, "value of field '" + fieldName + "' changed", objectNumber);
		this.fieldName = fieldName;
		this.fieldType = fieldType;
	}

	public String getFieldName() {
		return fieldName;
	}

	/**
	 * One of the {@link FormChangeType} types.
	 */
	public String getFieldType() {
		return fieldType;
	}
}
