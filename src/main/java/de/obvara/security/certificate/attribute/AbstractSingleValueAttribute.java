package de.obvara.security.certificate.attribute;

import de.obvara.asn1.common.Attribute;

/**
 * An attribute that is shown by its first value only: every index gives {@link #getStringValue()}.
 */
abstract public class AbstractSingleValueAttribute extends AbstractX509Attribute {

	public AbstractSingleValueAttribute(Attribute attribute) {
		super(attribute);
	}

	@Override
	abstract public String getStringValue();

	@Override
	public String getStringValue(int pos) {
		return getStringValue();
	}

	@Override
	public boolean isSingleValue() {
		return true;
	}
}
