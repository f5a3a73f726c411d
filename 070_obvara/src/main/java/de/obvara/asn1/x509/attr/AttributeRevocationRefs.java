/*
 * Marks the revocation-refs attribute type. The no-argument constructor creates an empty attribute
 * with ID as its type, while the sequence constructor wraps an existing attribute unchanged. No
 * accessors are added, so values are handled through the Attribute base.
 */
package de.obvara.asn1.x509.attr;

import de.obvara.asn1.model.ASN1Based;
import de.obvara.asn1.basic.WrappedASN1Object;
import de.obvara.asn1.basic.WrappedASN1Sequence;
import de.obvara.asn1.common.Attribute;

/**
 * The revocation-refs attribute.
 */
public class AttributeRevocationRefs extends Attribute {

	public static class Factory extends ASN1Based.Factory<AttributeRevocationRefs> {
		public Factory() {
			super(AttributeRevocationRefs.class);
		}

		public AttributeRevocationRefs createTyped(WrappedASN1Object object) {
			return (AttributeRevocationRefs) create(object);
		}
	}

	public static final String ID = "1.2.840.113549.1.9.16.2.22";

	public static final Factory FACTORY = new Factory();

	public AttributeRevocationRefs(WrappedASN1Sequence s) {
		super(s);
	}

	public AttributeRevocationRefs() {
		super(new WrappedASN1Sequence());
		setAttrType(ID);
	}

}
