/*
 * Base view of one SecurityInfo sequence: element 0 is the protocol OID, element 1 is the required
 * data and element 2 is the optional data, and the last two are returned as untyped values.
 * findFactory picks the matching subclass factory for an OID. Subclasses read their typed fields
 * from these same element positions.
 */
package de.obvara.tr3110.asn1;

import de.obvara.asn1.model.ASN1Any;
import de.obvara.asn1.model.ASN1Based;
import de.obvara.asn1.model.ASN1Tools;
import de.obvara.tr3110.common.CommonTools;

public class SecurityInfo extends ASN1Based {

	public static class Factory<T extends SecurityInfo> extends ASN1Based.Factory<T> {

		/**
		 * By default the factory matches no OID; subclasses override this and fall back to it for
		 * anything they do not claim.
		 */
		public boolean isFactoryFor(String oid) {
			return false;
		}

	}

	public static final Factory FACTORY = new Factory();

	public static SecurityInfo.Factory findFactory(String oid) {
		SecurityInfo.Factory factories[] = {
				CardInfoLocator.FACTORY,
				ChipAuthenticationDomainParameterInfo.FACTORY,
				ChipAuthenticationInfo.FACTORY,
				ChipAuthenticationPublicKeyInfo.FACTORY,
				EIDSecurityInfo.FACTORY,
				PACEDomainParameterInfo.FACTORY,
				PACEInfo.FACTORY,
				PrivilegedTerminalInfo.FACTORY,
				RestrictedIdentificationDomainParameterInfo.FACTORY,
				RestrictedIdentificationInfo.FACTORY,
				TerminalAuthenticationInfo.FACTORY,
		};
		// The first factory whose isFactoryFor returns true wins, so the order of the array
		// matters wherever two factories could claim the same OID. FACTORY, which builds a plain
		// SecurityInfo, is the fallback when none matches.
		for (SecurityInfo.Factory factory : factories) {
			if (factory.isFactoryFor(oid)) {
				return factory;
			}
		}
		return FACTORY;
	}

	public ASN1Based getOptionalData() {
		return ASN1Any.FACTORY.create(getValueHolder().getChild(2));
	}

	public String getProtocol() {
		return getValueHolder().getChild(0).toDERObjectIdentifier().getId();
	}

	public ASN1Based getRequiredData() {
		return ASN1Any.FACTORY.create(getValueHolder().getChild(1));
	}

	@Override
	protected void toStringMembers(StringBuilder sb, int indent) {
		super.toStringMembers(sb, indent);
		ASN1Tools.toStringMember(sb, indent, "protocol", getProtocol(),
				CommonTools.resolveOid(getProtocol()));
	}

}
