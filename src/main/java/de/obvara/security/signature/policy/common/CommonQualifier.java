/*
 * Base for policy qualifiers; subclasses supply a label and a text value, which toString joins.
 */
package de.obvara.security.signature.policy.common;

import de.obvara.security.signature.policy.IQualifier;

/**
 * Base of the signature policy qualifiers.
 */
public abstract class CommonQualifier implements IQualifier {

	protected CommonQualifier() {
		super();
	}

	@Override
	public abstract String getLabel();

	@Override
	public abstract String getStringValue();

	@Override
	public String toString() {
		// For example, label "URI" and value "x" give "URI: x".
		return getLabel() + ": " + getStringValue();
	}
}
