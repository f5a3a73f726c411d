/*
 * Reads a chip authentication domain parameter entry: child 1 is an AlgorithmIdentifier and the
 * optional child 2 is a key id.
 */
package de.obvara.tr3110.asn1;

import de.obvara.asn1.common.AlgorithmIdentifier;
import de.obvara.asn1.model.ASN1Tools;
import de.obvara.asn1.model.ASN1ValueHolder;

/**
 * chip authentication domain parameter info
 * 
 */
public class ChipAuthenticationDomainParameterInfo extends SecurityInfo {

	public static class Factory extends SecurityInfo.Factory<ChipAuthenticationDomainParameterInfo> {

		/**
		 * Accepts only id_CA_DH or id_CA_ECDH themselves. Both OIDS entries have the same length,
		 * so a prefix match of equal length is the OID itself, while longer ones such as
		 * "0.4.0.127.0.7.2.2.3.1.1" are rejected here; other OIDs go to the superclass.
		 */
		@Override
		public boolean isFactoryFor(String oid) {
			if (oid.startsWith(ChipAuthenticationDomainParameterInfo.OIDS[0])
					|| oid.startsWith(ChipAuthenticationDomainParameterInfo.OIDS[1])) {
				return oid.length() == ChipAuthenticationDomainParameterInfo.OIDS[0].length();
			}
			return super.isFactoryFor(oid);
		}

	}

	public static final String[] OIDS = {
			"0.4.0.127.0.7.2.2.3.1", // id_CA_DH
			"0.4.0.127.0.7.2.2.3.2" // id_CA_ECDH
	};

	public static final Factory FACTORY = new Factory();

	public AlgorithmIdentifier getDomainParameter() {
		return AlgorithmIdentifier.FACTORY.create(getValueHolder().getChild(1));
	}

	/**
	 * Returns null when the optional child 2 is absent, otherwise its integer value.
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
		ASN1Tools.toStringMember(builder, indent, "domainParameter", getDomainParameter(), null);
		ASN1Tools.toStringMember(builder, indent, "keyId", getKeyId(), null);
	}

}
