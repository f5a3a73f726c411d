/*
 * Holds the values of a PDF signature's additional info entries, keyed by entry name. Both getters
 * and both setters go through the name-based variants, and every write is checked against the one
 * shared definition, so only its four names (Name, Reason, ContactInfo, Location) can be stored.
 */
package de.obvara.security.method.pdf.common;

import de.obvara.security.signature.additionalinfo.IAdditionalInfo;
import de.obvara.security.signature.additionalinfo.IAdditionalInfoSet;

import java.util.HashMap;
import java.util.Map;

/**
 * Values for the {@link PDFAdditionalInfoDefinition}.
 */
public class PDFAdditionalInfoSet implements IAdditionalInfoSet {

	/**
	 * Holds only names the definition accepts; a missing key means the value is unset, and
	 * getValue then returns null.
	 */
	private final Map<String, String> values = new HashMap<>();

	public PDFAdditionalInfoSet() {
		super();
	}

	@Override
	public PDFAdditionalInfoDefinition getDefinition() {
		return PDFAdditionalInfoDefinition.INSTANCE;
	}

	@Override
	public String getValue(IAdditionalInfo info) {
		return getValue(info.getName());
	}

	@Override
	public String getValue(String name) {
		return values.get(name);
	}

	@Override
	public void setValue(IAdditionalInfo info, String value) {
		setValue(info.getName(), value);
	}

	/**
	 * A <code>null</code> value removes the value.
	 *
	 * @throws IllegalArgumentException
	 *             for a name the definition does not know
	 */
	@Override
	public void setValue(String name, String value) {
		if (getDefinition().lookup(name) == null) {
			throw new IllegalArgumentException("unknown PDF signature info: " + name);
		}
		if (value == null) {
			values.remove(name);
		} else {
			values.put(name, value);
		}
	}
}
