/*
 * Under RI, arc 1 is DH and arc 2 is ECDH. The last arc picks the hash, with 1 for SHA-1, 2 for
 * SHA-224 and 3 for SHA-256.
 */
package de.obvara.tr3110.ri;

/**
 * The object identifiers of Restricted Identification (BSI TR-03110).
 */
public class RiOid {

	public static final String RI = "0.4.0.127.0.7.2.2.5";

	/**
	 * Without a hash arc this is a domain parameter OID, matched exactly by
	 * RestrictedIdentificationDomainParameterInfo.
	 */
	public static final String RI_DH = "0.4.0.127.0.7.2.2.5.1";

	public static final String RI_DH_SHA_1 = "0.4.0.127.0.7.2.2.5.1.1";

	public static final String RI_DH_SHA_224 = "0.4.0.127.0.7.2.2.5.1.2";

	public static final String RI_DH_SHA_256 = "0.4.0.127.0.7.2.2.5.1.3";

	public static final String RI_ECDH = "0.4.0.127.0.7.2.2.5.2";

	public static final String RI_ECDH_SHA_1 = "0.4.0.127.0.7.2.2.5.2.1";

	public static final String RI_ECDH_SHA_224 = "0.4.0.127.0.7.2.2.5.2.2";

	public static final String RI_ECDH_SHA_256 = "0.4.0.127.0.7.2.2.5.2.3";

	private RiOid() {
	}
}
