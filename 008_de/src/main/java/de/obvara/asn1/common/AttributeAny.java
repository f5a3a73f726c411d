/*
 * An attribute without typed accessors. create builds a new instance through the factory, then
 * sets the given type OID.
 */
package de.obvara.asn1.common;

/**
 * an attribute with no further field type specification
 */
public class AttributeAny extends Attribute {
	public static class Factory extends Attribute.Factory<AttributeAny> {
		//
	}

	static public final Factory FACTORY = new Factory();

	static public AttributeAny create(String attrType) {
		AttributeAny attr = FACTORY.createNew();
		attr.setAttrType(attrType);
		return attr;
	}

	public AttributeAny() {
		//
	}

}
