/*
 * Wraps an attribute with type ID whose first value is a content type, with a static create that
 * builds a new attribute and stores the given value as value 0.
 */
package de.obvara.asn1.cms.attr;

import de.obvara.asn1.cms.ContentType;
import de.obvara.asn1.common.Attribute;

import org.bouncycastle.asn1.pkcs.PKCSObjectIdentifiers;

/**
 * id-contentType as specified in RFC 5652
 * 
 * <p>
 * 
 * <pre>
 * id-contentType OBJECT IDENTIFIER ::= {iso(1) member-body(2) us(840) rsadsi(113549) pkcs(1) pkcs-9(9) 3}
 * 
 * ContentType ::= OBJECT IDENTIFIER}
 * </pre>
 * 
 */
public class AttributeContentType extends Attribute {

	static public class Factory extends Attribute.Factory<AttributeContentType> {
	}

	/**
	 * Concatenates the dotted form of the pkcs_9 identifier with ".3".
	 */
	static public final String ID = PKCSObjectIdentifiers.pkcs_9 + ".3"; //$NON-NLS-1$

	static final public Factory FACTORY = new Factory();

	static public AttributeContentType create(ContentType value) {
		AttributeContentType attribute = FACTORY.createNew();
		attribute.setContentType(value);
		return attribute;
	}

	public AttributeContentType() {
		super();
	}

	public ContentType getContentType() {
		// Only value 0 is read; any further values are ignored.
		return ContentType.FACTORY.create(getAttrValue(0));
	}

	@Override
	protected void initializeAfterCreateNew() {
		super.initializeAfterCreateNew();
		setAttrType(ID);
	}

	public void setContentType(ContentType contentType) {
		setAttrValue(0, contentType);
	}
}
