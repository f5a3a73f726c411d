/*
 * Recognises the two Restricted Identification domain parameter OIDs.
 */
package de.obvara.tr3110.asn1;

/**
 * restricted identification domain parameter info (TR-03110 id-RI-DH 0.4.0.127.0.7.2.2.5.1 and
 * id-RI-ECDH 0.4.0.127.0.7.2.2.5.2)
 */
public class RestrictedIdentificationDomainParameterInfo extends SecurityInfo {

	public static class Factory extends SecurityInfo.Factory<RestrictedIdentificationDomainParameterInfo> {

		@Override
		public boolean isFactoryFor(String oid) {
			// The match is exact, so an OID with a hash arc such as 0.4.0.127.0.7.2.2.5.1.3 falls
			// through to the superclass, and RestrictedIdentificationInfo takes it.
			if (oid.equals("0.4.0.127.0.7.2.2.5.1") || oid.equals("0.4.0.127.0.7.2.2.5.2")) {
				return true;
			}
			return super.isFactoryFor(oid);
		}

	}

	public static final Factory FACTORY = new Factory();

}
