package de.obvara.tr3110.asn1;

/**
 * restricted identification info (TR-03110 id-RI-DH/id-RI-ECDH with a hash algorithm,
 * 0.4.0.127.0.7.2.2.5.1.x and 0.4.0.127.0.7.2.2.5.2.x)
 */
public class RestrictedIdentificationInfo extends SecurityInfo {

	public static class Factory extends SecurityInfo.Factory<RestrictedIdentificationInfo> {

		/**
		 * Takes OIDs strictly longer than the two base OIDs; the base OIDs themselves belong to
		 * RestrictedIdentificationDomainParameterInfo.
		 */
		@Override
		public boolean isFactoryFor(String oid) {
			if (oid.startsWith("0.4.0.127.0.7.2.2.5.1")
					|| oid.startsWith("0.4.0.127.0.7.2.2.5.2")) {
				return oid.length() > "0.4.0.127.0.7.2.2.5.1".length();
			}
			return super.isFactoryFor(oid);
		}

	}

	public static final Factory FACTORY = new Factory();

}
