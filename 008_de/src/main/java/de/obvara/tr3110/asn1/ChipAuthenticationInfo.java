/*
 * Reads a chip authentication entry with a required version in child 1 and an optional key id in
 * child 2.
 */
package de.obvara.tr3110.asn1;

import de.obvara.asn1.model.ASN1Tools;
import de.obvara.asn1.model.ASN1ValueHolder;

/**
 * chip authentication info
 * 
 */
public class ChipAuthenticationInfo extends SecurityInfo {

	public static class Factory extends SecurityInfo.Factory<ChipAuthenticationInfo> {

		/**
		 * Accepts only OIDs strictly longer than the DH or ECDH prefix, e.g.
		 * "0.4.0.127.0.7.2.2.3.2.4"; the bare prefix, which the domain parameter factory takes,
		 * falls through to the superclass.
		 */
		@Override
		public boolean isFactoryFor(String oid) {
			if (oid.startsWith("0.4.0.127.0.7.2.2.3.1")
					|| oid.startsWith("0.4.0.127.0.7.2.2.3.2")) {
				return oid.length() > "0.4.0.127.0.7.2.2.3.1".length();
			}
			return super.isFactoryFor(oid);
		}

	}

	public static final String[] OIDS = {
			"0.4.0.127.0.7.2.2.3.1.1",
			"0.4.0.127.0.7.2.2.3.1.2",
			"0.4.0.127.0.7.2.2.3.1.3",
			"0.4.0.127.0.7.2.2.3.1.4",
			"0.4.0.127.0.7.2.2.3.2.1",
			"0.4.0.127.0.7.2.2.3.2.2",
			"0.4.0.127.0.7.2.2.3.2.3",
			"0.4.0.127.0.7.2.2.3.2.4"
	};

	public static final Factory FACTORY = new Factory();

	/**
	 * Returns null when the optional child 2 is missing.
	 */
	public Integer getKeyId() {
		ASN1ValueHolder holder = getValueHolder().getChild(2);
		if (holder == null)
			return null;
		return holder.toDERInteger().getValue().intValue();
	}

	public int getVersion() {
		return getValueHolder().getChild(1).toDERInteger().getValue().intValue();
	}

	@Override
	protected void toStringMembers(StringBuilder builder, int indent) {
		super.toStringMembers(builder, indent);
		ASN1Tools.toStringMember(builder, indent, "version", getVersion(), null);
		ASN1Tools.toStringMember(builder, indent, "keyId", getKeyId(), null);
	}

}
