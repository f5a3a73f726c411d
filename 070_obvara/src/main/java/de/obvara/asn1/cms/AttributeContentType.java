/*
 * An Attribute whose value slot 0 holds a ContentType. Only the no-argument constructor writes ID
 * as the attribute type; the sequence constructor keeps whatever type the input carries, and the
 * factory just casts the result of create.
 */
package de.obvara.asn1.cms;

import de.obvara.asn1.model.ASN1Based;
import de.obvara.asn1.basic.WrappedASN1Object;
import de.obvara.asn1.basic.WrappedASN1Sequence;
import de.obvara.asn1.common.Attribute;

public class AttributeContentType extends Attribute {
	public static final String ID = "1.2.840.113549.1.9.3";

	public static final AttributeContentType.Factory FACTORY = new AttributeContentType.Factory();

	public static class Factory extends ASN1Based.Factory<AttributeContentType> {

		public Factory() {
			super(AttributeContentType.class);
		}

		public AttributeContentType createTyped(WrappedASN1Object defaultObject) {
			return (AttributeContentType) create(defaultObject);
		}

	}

	public AttributeContentType(WrappedASN1Sequence seq) {
		super(seq);
	}

	public AttributeContentType() {
		super(new WrappedASN1Sequence());
		setAttrType(ID);
	}

	public AttributeContentType(ContentType attrValue0) {
		// Calls this() first, so the type is set before the value is stored.
		this();
		setContentType(attrValue0);
	}

	public void setContentType(ContentType cType) {
		// Overwrites value slot 0, which getContentType reads back through ContentType.FACTORY.
		setAttrValue(0, cType.getWrappedObject());
	}

	public ContentType getContentType() {
		return ContentType.FACTORY.create(getAttrValue(0));
	}

}
