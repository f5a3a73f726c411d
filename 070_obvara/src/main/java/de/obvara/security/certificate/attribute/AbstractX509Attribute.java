/*
 * Adapts an ASN.1 Attribute to IX509Attribute by passing type, value count and DER-encoded values
 * through to the wrapped object; subclasses reach that object through getAttribute to decode
 * values.
 */
package de.obvara.security.certificate.attribute;

import de.obvara.asn1.common.Attribute;
import de.obvara.security.certificate.IX509Attribute;
import de.obvara.tools.message.MessageBundle;

import java.io.IOException;

/**
 * A wrapper for X509 attributes.
 * 
 */
abstract public class AbstractX509Attribute implements IX509Attribute {
	private Attribute attribute;

	protected static final MessageBundle Msg = PACKAGE.Messages;

	public AbstractX509Attribute(Attribute attribute) {
		this.attribute = attribute;
	}

	@Override
	public String getType() {
		return attribute.getAttrType();
	}

	@Override
	public int size() {
		return attribute.size();
	}

	/**
	 * @return the attribute
	 */
	protected Attribute getAttribute() {
		return attribute;
	}

	/**
	 * Returns the DER encoding of the value at pos, with pos handed straight to the wrapped
	 * attribute.
	 */
	@Override
	public byte[] getValue(int pos) throws IOException {
		return attribute.getAttrValue(pos).derEncoded();
	}

	@Override
	public boolean isMultiValue() {
		return false;
	}

	@Override
	public boolean isSingleValue() {
		return false;
	}
}
