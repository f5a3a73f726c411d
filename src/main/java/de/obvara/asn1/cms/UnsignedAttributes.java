package de.obvara.asn1.cms;

import de.obvara.asn1.common.Attribute;
import de.obvara.asn1.common.AttributeAny;
import de.obvara.asn1.model.ASN1Based;
import de.obvara.asn1.model.ASN1SetHolder;
import de.obvara.asn1.model.ASN1ValueHolder;

/**
 * CMS UnsignedAttributes: SET OF Attribute.
 */
public class UnsignedAttributes extends ASN1Based {

	public static class Factory extends ASN1Based.Factory<UnsignedAttributes> {
		@Override
		protected ASN1ValueHolder basicCreateValueHolder() {
			return new ASN1SetHolder();
		}
	}

	public static final Factory FACTORY = new Factory();

	public UnsignedAttributes() {
		super();
	}

	public void add(Attribute attribute) {
		getValueHolder().addChild(attribute);
	}

	/**
	 * The first attribute of the type, null if there is none.
	 */
	public Attribute get(String oid) {
		for (int i = 0; i < getValueHolder().size(); i++) {
			Attribute attribute = AttributeAny.FACTORY.create(getValueHolder().getChild(i));
			if (oid.equals(attribute.getAttrType())) {
				return attribute;
			}
		}
		return null;
	}
}
