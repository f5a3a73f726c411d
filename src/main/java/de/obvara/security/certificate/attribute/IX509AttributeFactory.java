package de.obvara.security.certificate.attribute;

import de.obvara.asn1.common.Attribute;
import de.obvara.security.certificate.IX509Attribute;

/**
 * Creates the {@link IX509Attribute} wrapper that fits an attribute's type.
 */
public interface IX509AttributeFactory {

	public IX509Attribute create(Attribute impl);
}
