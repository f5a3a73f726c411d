/*
 * A change of type widget recording which field, of which kind, was added, removed or modified.
 * The text is built from these: ("Sig1", "signature", "added") gives "signature field 'Sig1'
 * added".
 */
package de.obvara.pdf.signature.change;

/**
 * A form field's widget was added, removed or modified.
 */
public class WidgetChange extends CommonDocumentChange {

	/**
	 * Values for the modification argument; the constructor does not check it against them.
	 */
	static public final String MODIFICATION_ADDED = "added";

	static public final String MODIFICATION_REMOVED = "removed";

	static public final String MODIFICATION_MODIFIED = "modified";

	private final String fieldName;

	private final String annotationType;

	private final String modification;

	public WidgetChange(String fieldName, String annotationType, String modification, int objectNumber) {
		super(TYPE_WIDGET, annotationType + " field '" + fieldName + "' " + modification, objectNumber);
		this.fieldName = fieldName;
		this.annotationType = annotationType;
		this.modification = modification;
	}

	/**
	 * One of the {@link FormChangeType} types.
	 */
	public String getAnnotationType() {
		return annotationType;
	}

	public String getFieldName() {
		return fieldName;
	}

	/**
	 * "added", "removed" or "modified".
	 */
	public String getModification() {
		return modification;
	}
}
