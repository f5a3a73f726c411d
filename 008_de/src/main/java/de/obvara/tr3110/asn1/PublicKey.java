/*
 * Wraps an implicitly tagged, application-specific sequence whose first element is an object
 * identifier. getIdentifier returns that element as a dotted string and getIdentifierOID returns
 * it as the OID object; setIdentifier replaces it. The factory is generic, so subclasses can reuse
 * the same tag and empty-sequence construction while producing their own type.
 */
package de.obvara.tr3110.asn1;

import de.obvara.asn1.model.ASN1ApplicationSpecificHolder;
import de.obvara.asn1.model.ASN1Based;
import de.obvara.asn1.model.ASN1Tools;
import de.obvara.asn1.model.ASN1ValueHolder;

import org.bouncycastle.asn1.ASN1ObjectIdentifier;
import org.bouncycastle.asn1.DERSequence;

public class PublicKey extends ASN1Based {

	/**
	 * The type parameter lets subclass factories return their own PublicKey subtype without
	 * duplicating basicCreateValueHolder.
	 */
	public static class Factory<T extends PublicKey> extends ASN1Based.Factory<T> {

		protected ASN1ValueHolder basicCreateValueHolder() {
			return new ASN1ApplicationSpecificHolder(isExplicit(), TAG,
					new DERSequence());
		}

		public boolean isExplicit() {
			return false;
		}

	}

	public static final Factory<PublicKey> FACTORY = new Factory<PublicKey>();

	public static final int TAG = 0x49;

	public String getIdentifier() {
		return getValueHolder().getChild()
				.getChild(0).toDERObjectIdentifier().getId();
	}

	public ASN1ObjectIdentifier getIdentifierOID() {
		return getValueHolder().getChild()
				.getChild(0).toDERObjectIdentifier();
	}

	/**
	 * The ASN1ObjectIdentifier constructor parses the dotted string and throws
	 * IllegalArgumentException when it is not a valid OID.
	 */
	public void setIdentifier(String identifier) {
		getValueHolder().getChild()
				.setChild(0, new ASN1ObjectIdentifier(identifier));
	}

	@Override
	protected void toStringMembers(StringBuilder sb, int indent) {
		super.toStringMembers(sb, indent);
		ASN1Tools.toStringMember(sb, indent, "identifier", getIdentifier(),
				null);
	}

}
