/*
 * Reads a SecurityInfo whose second element is an integer version and prints it after the base
 * fields. Its factory accepts any OID that starts with the listed prefix.
 */
package de.obvara.tr3110.asn1;

import de.obvara.asn1.model.ASN1Tools;

public class TerminalAuthenticationInfo extends SecurityInfo {

	public static class Factory extends SecurityInfo.Factory<TerminalAuthenticationInfo> {

		@Override
		public boolean isFactoryFor(String oid) {
			if (oid.startsWith("0.4.0.127.0.7.2.2.2")) {
				return true;
			}
			return super.isFactoryFor(oid);
		}

	}

	public static final Factory FACTORY = new Factory();

	public int getVersion() {
		// The integer is narrowed with intValue, so a value too large for an int loses its high
		// bits.
		return getValueHolder().getChild(1).toDERInteger().getValue()
				.intValue();
	}

	@Override
	protected void toStringMembers(StringBuilder sb, int indent) {
		super.toStringMembers(sb, indent);
		ASN1Tools.toStringMember(sb, indent, "version", getVersion(), null);
	}

}
