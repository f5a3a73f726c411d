/*
 * Each OID extends its parent by one arc. Under PACE, arc 1 is DH generic mapping, 2 is ECDH
 * generic mapping, 3 is DH integrated mapping and 4 is ECDH integrated mapping.
 */
package de.obvara.tr3110.pace;

/**
 * The object identifiers of Password Authenticated Connection Establishment (BSI TR-03110).
 */
public class PaceOid {

	public static final String PACE = "0.4.0.127.0.7.2.2.4";

	public static final String PACE_DH_GM = "0.4.0.127.0.7.2.2.4.1";

	/**
	 * The last arc of a generic mapping OID picks the cipher: 1 is 3DES, and 2 to 4 are AES with
	 * 128, 192 or 256 bit keys.
	 */
	public static final String PACE_DH_GM_3DES_CBC_CBC = "0.4.0.127.0.7.2.2.4.1.1";

	public static final String PACE_DH_GM_AES_CBC_CMAC_128 = "0.4.0.127.0.7.2.2.4.1.2";

	public static final String PACE_DH_GM_AES_CBC_CMAC_192 = "0.4.0.127.0.7.2.2.4.1.3";

	public static final String PACE_DH_GM_AES_CBC_CMAC_256 = "0.4.0.127.0.7.2.2.4.1.4";

	public static final String PACE_ECDH_GM = "0.4.0.127.0.7.2.2.4.2";

	public static final String PACE_ECDH_GM_3DES_CBC_CBC = "0.4.0.127.0.7.2.2.4.2.1";

	public static final String PACE_ECDH_GM_AES_CBC_CMAC_128 = "0.4.0.127.0.7.2.2.4.2.2";

	public static final String PACE_ECDH_GM_AES_CBC_CMAC_192 = "0.4.0.127.0.7.2.2.4.2.3";

	public static final String PACE_ECDH_GM_AES_CBC_CMAC_256 = "0.4.0.127.0.7.2.2.4.2.4";

	/**
	 * The integrated mapping OIDs have no cipher arcs here.
	 */
	public static final String PACE_DH_IM = "0.4.0.127.0.7.2.2.4.3";

	public static final String PACE_ECDH_IM = "0.4.0.127.0.7.2.2.4.4";

	private PaceOid() {
	}
}
