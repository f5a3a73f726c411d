/*
 * Attribute whose first value holds RevocationValues, read and written at index 0 through the
 * Attribute base; the no-argument constructor creates an empty attribute typed with ID.
 */
package de.obvara.asn1.x509.attr;

import de.obvara.asn1.model.ASN1Based;
import de.obvara.asn1.basic.WrappedASN1Object;
import de.obvara.asn1.basic.WrappedASN1Sequence;
import de.obvara.asn1.common.Attribute;

/**
 * The revocation-values attribute.
 */
public class AttributeRevocationValues extends Attribute {

	public static class Factory extends ASN1Based.Factory<AttributeRevocationValues> {
		public Factory() {
			super(AttributeRevocationValues.class);
		}

		public AttributeRevocationValues createTyped(WrappedASN1Object object) {
			return (AttributeRevocationValues) create(object);
		}
	}

	public static final String ID = "1.2.840.113549.1.9.16.2.24";

	public static final Factory FACTORY = new Factory();

	public AttributeRevocationValues(WrappedASN1Sequence s) {
		super(s);
	}

	public AttributeRevocationValues() {
		super(new WrappedASN1Sequence());
		setAttrType(ID);
	}

    public RevocationValues getRevocationValues() {
        // With no values this returns null; otherwise only value 0 is converted.
        if (this.getAttrValues().size() == 0) {
            return null;
        }
        return RevocationValues.FACTORY.create(this
        		.getAttrValue(0));
    }

    public void setRevocationValues(RevocationValues value) {
    	// A null argument is ignored, which leaves any existing value in place instead of clearing
    	// it.
    	if (value != null) {
    		setAttrValue(0, value.getWrappedObject());
    	}
    }

}
