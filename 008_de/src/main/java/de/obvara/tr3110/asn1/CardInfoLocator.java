/*
 * A security info entry recognised by its OID prefix, read as a sequence whose second element is a
 * URL string and whose third is printed as eCardInfo.
 */
package de.obvara.tr3110.asn1;

import de.obvara.asn1.model.ASN1Tools;

import org.bouncycastle.asn1.ASN1String;

public class CardInfoLocator extends SecurityInfo {
	static public class Factory extends SecurityInfo.Factory<CardInfoLocator> {
		@Override
		public boolean isFactoryFor(String oid) {
			// This is a prefix match, so any OID extending this one is accepted too; any other OID
			// is left to the superclass to decide.
			if (oid.startsWith("0.4.0.127.0.7.2.2.6")) {
				return true;
			}
			return super.isFactoryFor(oid);
		}
	}

	public static final String[] OIDS = {

	};

	public static final CardInfoLocator.Factory FACTORY = new CardInfoLocator.Factory();

	public String getUrl() {
		// The element at index 1 is cast to ASN1String, so a non-string element there throws
		// ClassCastException.
		return ((ASN1String) getValueHolder().getChild(1).toASN1Primitive()).getString();
	}

	@Override
	protected void toStringMembers(StringBuilder buffer, int indent) {
		super.toStringMembers(buffer, indent);
		ASN1Tools.toStringMember(buffer, indent, "url", getUrl(), null);
		ASN1Tools.toStringMember(buffer, indent, "eCardInfo", getValueHolder().getChild(2), null);
	}

}
