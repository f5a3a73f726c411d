/*
 * Reads a chip authentication public key entry: child 1 holds the public key structure, printed as
 * it is, and the optional child 2 a key id.
 */
package de.obvara.tr3110.asn1;

import de.obvara.asn1.model.ASN1Tools;
import de.obvara.asn1.model.ASN1ValueHolder;

/**
 * chip authentication public key info
 * 
 */
public class ChipAuthenticationPublicKeyInfo extends SecurityInfo {

	public static class Factory extends SecurityInfo.Factory<ChipAuthenticationPublicKeyInfo> {

		/**
		 * Claims every OID that begins with the "0.4.0.127.0.7.2.2.1" prefix, whatever follows;
		 * others go to the superclass.
		 */
		@Override
		public boolean isFactoryFor(String oid) {
			if (oid.startsWith("0.4.0.127.0.7.2.2.1")) {
				return true;
			}
			return super.isFactoryFor(oid);
		}

	}

	public static final Factory FACTORY = new Factory();

	/**
	 * Returns null if child 2 is absent.
	 */
	public Integer getKeyId() {
		ASN1ValueHolder holder = getValueHolder().getChild(2);
		if (holder == null)
			return null;
		return holder.toDERInteger().getValue().intValue();
	}

	@Override
	protected void toStringMembers(StringBuilder builder, int indent) {
		super.toStringMembers(builder, indent);
		ASN1Tools.toStringMember(builder, indent, "chipAuthenticationPublicKey", getValueHolder()
				.getChild(1), null);
		ASN1Tools.toStringMember(builder, indent, "keyId", getKeyId(), null);
	}

}
