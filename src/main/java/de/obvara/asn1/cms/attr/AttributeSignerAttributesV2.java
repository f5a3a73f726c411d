/*
 * An attribute whose type is set to the signer-attributes-v2 identifier whenever a new instance is
 * created; its single value is written at index 0.
 */
package de.obvara.asn1.cms.attr;

import de.obvara.asn1.common.Attribute;

/**
 * The signer-attributes-v2 attribute (ETSI EN 319 122-1), id-aa-ets-signerAttrV2
 * 0.4.0.19122.1.1, with one SignerAttributeV2 value.
 */
public class AttributeSignerAttributesV2 extends Attribute {

	static public class Factory extends Attribute.Factory<AttributeSignerAttributesV2> {
	}

	static public final String ID = "0.4.0.19122.1.1"; //$NON-NLS-1$

	static final public Factory FACTORY = new Factory();

	public AttributeSignerAttributesV2() {
		super();
	}

	@Override
	protected void initializeAfterCreateNew() {
		super.initializeAfterCreateNew();
		// Calling the superclass first keeps its setup, and then the type identifier is set on
		// each newly created instance.
		setAttrType(ID);
	}

	public void setSignerAttribute(SignerAttributeV2 signerAttribute) {
		setAttrValue(0, signerAttribute);
	}
}
