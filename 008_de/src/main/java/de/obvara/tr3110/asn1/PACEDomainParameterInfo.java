/*
 * Reads one SecurityInfo entry as a domain-parameter record. Its second element becomes an
 * AlgorithmIdentifier, and its optional third element becomes an integer id. The factory claims
 * only protocol OIDs that equal one of the four listed values exactly, and leaves longer OIDs with
 * the same prefixes to other factories.
 */
package de.obvara.tr3110.asn1;

import de.obvara.asn1.common.AlgorithmIdentifier;
import de.obvara.asn1.model.ASN1Tools;
import de.obvara.asn1.model.ASN1ValueHolder;

public class PACEDomainParameterInfo extends SecurityInfo {

	public static class Factory extends SecurityInfo.Factory<PACEDomainParameterInfo> {

		@Override
		public boolean isFactoryFor(String oid) {
			if (oid.startsWith("0.4.0.127.0.7.2.2.4.1")
					|| oid.startsWith("0.4.0.127.0.7.2.2.4.2")
					|| oid.startsWith("0.4.0.127.0.7.2.2.4.3")
					|| oid.startsWith("0.4.0.127.0.7.2.2.4.4")) {
				// All four strings have the same length, so this is an exact-match test:
				// 0.4.0.127.0.7.2.2.4.2 returns true, while 0.4.0.127.0.7.2.2.4.2.1 is longer and
				// returns false.
				return oid.length() == "0.4.0.127.0.7.2.2.4.1".length();
			}
			return super.isFactoryFor(oid);
		}

	}

	public static final Factory FACTORY = new Factory();

	public AlgorithmIdentifier getDomainParameter() {
		return (AlgorithmIdentifier) AlgorithmIdentifier.FACTORY.create(getValueHolder().getChild(1));
	}

	public Integer getParameterId() {
		ASN1ValueHolder child = getValueHolder().getChild(2);
		// The third element is optional, so an absent id yields null rather than a number.
		if (child == null) {
			return null;
		}
		return child.toDERInteger().getValue().intValue();
	}

	@Override
	protected void toStringMembers(StringBuilder sb, int indent) {
		super.toStringMembers(sb, indent);
		ASN1Tools.toStringMember(sb, indent, "domainParameter",
				getDomainParameter(), null);
		ASN1Tools.toStringMember(sb, indent, "parameterId", getParameterId(),
				null);
	}

}
