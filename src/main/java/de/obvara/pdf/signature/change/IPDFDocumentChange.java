package de.obvara.pdf.signature.change;

import de.obvara.security.validation.IDocumentChange;

/**
 * A change made to a PDF document after a signed revision. The type tells what kind of change
 * it is: "ignorable", "allowed", "field", "widget", "annotation" or "default" (anything else).
 */
public interface IPDFDocumentChange extends IDocumentChange {

	static public final String TYPE_ALLOWED = "allowed";

	static public final String TYPE_FIELD = "field";

	static public final String TYPE_WIDGET = "widget";

	static public final String TYPE_ANNOTATION = "annotation";

	/**
	 * The object number of the changed object, 0 if not one object.
	 */
	public int getObjectNumber();
}
