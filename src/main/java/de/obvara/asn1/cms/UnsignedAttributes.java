/*
 * A typed SET OF Attribute for a signer's unsigned attributes; its factory passes this class to
 * the shared attribute-list factory.
 */
package de.obvara.asn1.cms;

import de.obvara.asn1.basic.WrappedASN1Sequence;

/**
 * CMS UnsignedAttributes: SET OF Attribute.
 */
public class UnsignedAttributes extends AbstractAttributes {

	public static class Factory extends AbstractAttributes.Factory<UnsignedAttributes> {

		public Factory() {
			super(UnsignedAttributes.class);
		}
	}

	public static final Factory FACTORY = new Factory();

	public UnsignedAttributes() {
		super();
	}

	public UnsignedAttributes(WrappedASN1Sequence seq) {
		super(seq);
	}
}
