/*
 * Holds object identifiers as dotted-decimal string constants with no methods or state, so callers
 * compare these strings directly. The constants nest by prefix: each more specific one extends a
 * shorter one by one more arc. For example, CA_DH is CA plus .1, and CA_DH_3DES_CBC_CBC is CA_DH
 * plus another .1.
 */
package de.obvara.tr3110.eac;

/**
 * A startsWith(CA_DH) test would also match every longer CA_DH_* constant, so only exact equality
 * tells a family identifier from one of its members.
 */
public class EacOid {

	public static final String CA = "0.4.0.127.0.7.2.2.3";

	public static final String CA_DH = "0.4.0.127.0.7.2.2.3.1";

	public static final String CA_DH_3DES_CBC_CBC = "0.4.0.127.0.7.2.2.3.1.1";

	public static final String CA_DH_AES_CBC_CMAC_128 = "0.4.0.127.0.7.2.2.3.1.2";

	public static final String CA_DH_AES_CBC_CMAC_192 = "0.4.0.127.0.7.2.2.3.1.3";

	public static final String CA_DH_AES_CBC_CMAC_256 = "0.4.0.127.0.7.2.2.3.1.4";

	public static final String CA_ECDH = "0.4.0.127.0.7.2.2.3.2";

	public static final String CA_ECDH_3DES_CBC_CBC = "0.4.0.127.0.7.2.2.3.2.1";

	public static final String CA_ECDH_AES_CBC_CMAC_128 = "0.4.0.127.0.7.2.2.3.2.2";

	public static final String CA_ECDH_AES_CBC_CMAC_192 = "0.4.0.127.0.7.2.2.3.2.3";

	public static final String CA_ECDH_AES_CBC_CMAC_256 = "0.4.0.127.0.7.2.2.3.2.4";

	public static final String PK = "0.4.0.127.0.7.2.2.1";

	public static final String PK_DH = "0.4.0.127.0.7.2.2.1.1";

	public static final String PK_ECDH = "0.4.0.127.0.7.2.2.1.2";

	public static final String TA = "0.4.0.127.0.7.2.2.2";

	public static final String TA_RSA = "0.4.0.127.0.7.2.2.2.1";

	public static final String TA_RSA_v1_5_SHA_1 = "0.4.0.127.0.7.2.2.2.1.1";

	public static final String TA_RSA_v1_5_SHA_256 = "0.4.0.127.0.7.2.2.2.1.2";

	public static final String TA_RSA_PSS_SHA_1 = "0.4.0.127.0.7.2.2.2.1.3";

	public static final String TA_RSA_PSS_SHA_256 = "0.4.0.127.0.7.2.2.2.1.4";

	/**
	 * The last arc does not follow hash strength. Here v1_5 with SHA-512 is .5, after the PSS
	 * variants at .3 and .4, so the number cannot be derived from the order of the names.
	 */
	public static final String TA_RSA_v1_5_SHA_512 = "0.4.0.127.0.7.2.2.2.1.5";

	public static final String TA_RSA_PSS_SHA_512 = "0.4.0.127.0.7.2.2.2.1.6";

	public static final String TA_ECDSA = "0.4.0.127.0.7.2.2.2.2";

	public static final String TA_ECDSA_SHA_1 = "0.4.0.127.0.7.2.2.2.2.1";

	public static final String TA_ECDSA_SHA_224 = "0.4.0.127.0.7.2.2.2.2.2";

	public static final String TA_ECDSA_SHA_256 = "0.4.0.127.0.7.2.2.2.2.3";

	public static final String TA_ECDSA_SHA_384 = "0.4.0.127.0.7.2.2.2.2.4";

	public static final String TA_ECDSA_SHA_512 = "0.4.0.127.0.7.2.2.2.2.5";

	/**
	 * From here on, the constants sit under a branch ending .3.1 rather than the .2.2 branch used
	 * above, so none of them share a prefix with CA, PK or TA.
	 */
	public static final String AuxiliaryData = "0.4.0.127.0.7.3.1.4";

	public static final String DateOfBirth = "0.4.0.127.0.7.3.1.4.1";

	public static final String DateOfExpiry = "0.4.0.127.0.7.3.1.4.2";

	public static final String CommunityID = "0.4.0.127.0.7.3.1.4.3";

	public static final String extensions = "0.4.0.127.0.7.3.1.3";

	public static final String description = "0.4.0.127.0.7.3.1.3.1";

	/**
	 * plainFormat, htmlFormat and pdfFormat each extend description, which extends extensions;
	 * sector is a sibling of description.
	 */
	public static final String plainFormat = "0.4.0.127.0.7.3.1.3.1.1";

	public static final String htmlFormat = "0.4.0.127.0.7.3.1.3.1.2";

	public static final String pdfFormat = "0.4.0.127.0.7.3.1.3.1.3";

	public static final String sector = "0.4.0.127.0.7.3.1.3.2";

}
