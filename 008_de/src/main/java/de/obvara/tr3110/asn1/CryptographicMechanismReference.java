/*
 * Wraps one protocol object identifier in an implicit context tag 0. The factory creates it with
 * no child, setProtocol fills it, and getProtocol reads it back as dotted text.
 */
package de.obvara.tr3110.asn1;

import de.obvara.asn1.model.ASN1Based;
import de.obvara.asn1.model.ASN1TaggedHolder;
import de.obvara.asn1.model.ASN1ValueHolder;

import org.bouncycastle.asn1.ASN1ObjectIdentifier;

/**
 * CryptographicMechanismReference
 * 
 */
public class CryptographicMechanismReference extends ASN1Based {

	public static class Factory extends ASN1Based.Factory<CryptographicMechanismReference> {
		@Override
		protected ASN1ValueHolder basicCreateValueHolder() {
			return new ASN1TaggedHolder(this.isExplicit(),
					CryptographicMechanismReference.TAG, null);
		}
	
		@Override
		public boolean isExplicit() {
			return false;
		}
	}

	public static final int TAG = 0;

	public static final Factory FACTORY = new Factory();

	public String getProtocol() {
		return getValueHolder().getChild().toDERObjectIdentifier().getId();
	}

	/**
	 * Replaces the tagged holder's only child with the OID parsed from oid.
	 */
	public void setProtocol(String oid) {
		getValueHolder().setChild(new ASN1ObjectIdentifier(oid));
	}

}
