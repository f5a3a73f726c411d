/*
 * Reads a SecurityInfo entry that carries an integer version as its second element and an optional
 * integer parameter id as its third. Its factory covers the opposite case from the
 * domain-parameter factory: OIDs under the same four prefixes that are longer than the prefixes
 * themselves.
 */
package de.obvara.tr3110.asn1;

import de.obvara.asn1.model.ASN1Tools;
import de.obvara.asn1.model.ASN1ValueHolder;

public class PACEInfo extends SecurityInfo {

	public static class Factory extends SecurityInfo.Factory<PACEInfo> {

		@Override
		public boolean isFactoryFor(String oid) {
			if (oid.startsWith("0.4.0.127.0.7.2.2.4.1")
					|| oid.startsWith("0.4.0.127.0.7.2.2.4.2")
					|| oid.startsWith("0.4.0.127.0.7.2.2.4.3")
					|| oid.startsWith("0.4.0.127.0.7.2.2.4.4")) {
				// For example, 0.4.0.127.0.7.2.2.4.2.4 passes the prefix test and is longer, so it
				// is accepted here, but the bare prefix is not.
				return oid.length() > "0.4.0.127.0.7.2.2.4.1".length();
			}
			return super.isFactoryFor(oid);
		}

	}

	public static final Factory FACTORY = new Factory();

	public Integer getParameterId() {
		ASN1ValueHolder child = getValueHolder().getChild(2);
		if (child == null) {
			return null;
		}
		return child.toDERInteger().getValue().intValue();
	}

	public int getVersion() {
		return getValueHolder().getChild(1).toDERInteger().getValue()
				.intValue();
	}

	@Override
	protected void toStringMembers(StringBuilder sb, int indent) {
		super.toStringMembers(sb, indent);
		ASN1Tools.toStringMember(sb, indent, "version", getVersion(), null);
	}

}
