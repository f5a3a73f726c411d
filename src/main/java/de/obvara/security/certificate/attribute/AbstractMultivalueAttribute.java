package de.obvara.security.certificate.attribute;

import de.obvara.asn1.common.Attribute;

/**
 * An attribute whose values are shown one by one; {@link #getStringValue()} gives them all, one a
 * line.
 */
abstract public class AbstractMultivalueAttribute extends AbstractX509Attribute {

	public AbstractMultivalueAttribute(Attribute attribute) {
		super(attribute);
	}

	@Override
	public String getStringValue() {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < size(); i++) {
			if (i > 0) {
				sb.append('\n');
			}
			sb.append(getStringValue(i));
		}
		return sb.toString();
	}

	@Override
	abstract public String getStringValue(int pos);

	@Override
	public boolean isMultiValue() {
		return true;
	}
}
