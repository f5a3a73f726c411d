/*
 * Recognises the eID security info object identifier for SecurityInfo parsing.
 */
package de.obvara.tr3110.asn1;

/**
 * eID security info (TR-03110 id-eIDSecurity, 0.4.0.127.0.7.2.2.7).
 */
public class EIDSecurityInfo extends SecurityInfo {

	public static class Factory extends SecurityInfo.Factory<EIDSecurityInfo> {

		@Override
		public boolean isFactoryFor(String oid) {
			// This is a prefix test, so longer OIDs such as 0.4.0.127.0.7.2.2.7.1 are taken too.
			if (oid.startsWith("0.4.0.127.0.7.2.2.7")) {
				return true;
			}
			return super.isFactoryFor(oid);
		}

	}

	public static final Factory FACTORY = new Factory();

}
