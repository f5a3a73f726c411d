/*
 * Reads a SecurityInfo whose second element holds a nested set of SecurityInfo entries, and
 * returns that set as SecurityInfos so it can be searched and printed recursively. Its factory
 * accepts any OID that starts with the listed prefix.
 */
package de.obvara.tr3110.asn1;

import de.obvara.asn1.model.ASN1Tools;

public class PrivilegedTerminalInfo extends SecurityInfo {

	public static class Factory extends SecurityInfo.Factory<PrivilegedTerminalInfo> {

		@Override
		public boolean isFactoryFor(String oid) {
			if (oid.startsWith("0.4.0.127.0.7.2.2.8")) {
				return true;
			}
			return super.isFactoryFor(oid);
		}

	}

	public static final Factory FACTORY = new Factory();

	public SecurityInfos getPrivilegedTerminalInfos() {
		return SecurityInfos.FACTORY.create(getValueHolder().getChild(1));
	}

	@Override
	protected void toStringMembers(StringBuilder sb, int indent) {
		super.toStringMembers(sb, indent);
		ASN1Tools.toStringMember(sb, indent, "privilegedTerminalInfos",
				getPrivilegedTerminalInfos(), null);
	}

}
