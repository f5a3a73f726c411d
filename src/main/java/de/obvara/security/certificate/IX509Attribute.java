package de.obvara.security.certificate;

import java.io.IOException;

/**
 * An attribute (type and one or more values) of an attribute certificate or a certificate's
 * subject directory, readable as text.
 */
public interface IX509Attribute {

	/**
	 * A label of the attribute type for a reader.
	 */
	public String getLabel();

	/**
	 * The (first) value as text.
	 */
	public String getStringValue();

	/**
	 * The value at pos as text.
	 */
	public String getStringValue(int pos);

	/**
	 * The attribute type OID.
	 */
	public String getType();

	/**
	 * The DER encoding of the value at pos.
	 */
	public byte[] getValue(int pos) throws IOException;

	public boolean isMultiValue();

	public boolean isSingleValue();

	/**
	 * The number of values.
	 */
	public int size();
}
