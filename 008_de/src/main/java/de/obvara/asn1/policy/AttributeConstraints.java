package de.obvara.asn1.policy;

import de.obvara.asn1.model.ASN1Based;
import de.obvara.asn1.model.ASN1ValueHolder;

import java.util.ArrayList;
import java.util.List;

/**
 * 
 * <pre>
 *                AttributeConstraints ::= SEQUENCE {
 *                attributeTypeConstraints [0] SEQUENCE OF OBJECT IDENTIFIER
 *                OPTIONAL, attributeValueConstraints [1] SEQUENCE OF
 *                AttributeTypeAndValue OPTIONAL}
 * </pre>
 * 
 */
public class AttributeConstraints extends ASN1Based {

	static public class Factory extends ASN1Based.Factory<AttributeConstraints> {
	}

	public static final AttributeConstraints.Factory FACTORY = new AttributeConstraints.Factory();

	/**
	 * The attribute type constraints.
	 * 
	 * @return The attribute type constraints, a list of string object ids.
	 */
	public List<String> getAttributeTypeConstraints() {
		// Tag [0] is optional. Null means it is absent, while an empty list means the sequence was
		// present with no entries.
		ASN1ValueHolder value = getValueHolder().getNextTaggedGetChild(0, 0, true);
		if (value == null) {
			return null;
		}
		List<String> result = new ArrayList<String>();
		for (int i = 0; i < value.size(); i++) {
			result.add(value.getChild(i).toDERObjectIdentifier().getId());
		}
		return result;
	}

	/**
	 * The attribute value constraints.
	 * 
	 * @return The attribute value constraints, a list of
	 *         {@link AttributeTypeAndValue} objects.
	 */
	public List<AttributeTypeAndValue> getAttributeValueConstraints() {
		// The search also starts at index 0, so tag [1] is found whether or not tag [0] precedes
		// it.
		ASN1ValueHolder value = getValueHolder().getNextTaggedGetChild(0, 1, true);
		if (value == null) {
			return null;
		}
		List<AttributeTypeAndValue> result = new ArrayList<AttributeTypeAndValue>();
		for (int i = 0; i < value.size(); i++) {
			result.add(AttributeTypeAndValue.FACTORY.create(value.getChild(i)));
		}
		return result;
	}

}
