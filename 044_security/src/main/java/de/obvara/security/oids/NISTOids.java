package de.obvara.security.oids;

/**
 * NIST algorithm object identifiers.
 * 
 */
public interface NISTOids {

	/**
	 * Every constant here is a dotted-decimal OID string, and each child arc is its parent arc
	 * with one more number appended. hashAlgs and aes both extend this value. The SHA-3 digests
	 * use arcs 7 to 10 under hashAlgs. The AES key sizes use separate ranges under aes: 1-7 for
	 * 128, 21-27 for 192 and 41-47 for 256. Within each range the last digit picks the mode, so
	 * the same mode has the same offset for every key size: 1 ECB, 2 CBC, 3 OFB, 4 CFB, 5 wrap, 6
	 * GCM, 7 CCM. For example, 42 is AES-256 in CBC mode. id_dsa_with_sha2 is the sigAlgs arc
	 * itself, not a leaf. Interface fields are implicitly public, static and final.
	 */
	static final String nistAlgorithm = "2.16.840.1.101.3.4";

	// 2.16.840.1.101.3.4.2 hashAlgs
	static final String nistAlgorithmHash = "2.16.840.1.101.3.4.2";

	// 2.16.840.1.101.3.4.2.1 hashAlgs.sha256
	static final String id_sha256 = "2.16.840.1.101.3.4.2.1";
	// 2.16.840.1.101.3.4.2.2 hashAlgs.sha384
	static final String id_sha384 = "2.16.840.1.101.3.4.2.2";
	// 2.16.840.1.101.3.4.2.3 hashAlgs.sha512
	static final String id_sha512 = "2.16.840.1.101.3.4.2.3";
	// 2.16.840.1.101.3.4.2.4 hashAlgs.sha224
	static final String id_sha224 = "2.16.840.1.101.3.4.2.4";
	// 2.16.840.1.101.3.4.2.7 hashAlgs.sha3_224
	static final String id_sha3_224 = "2.16.840.1.101.3.4.2.7";
	// 2.16.840.1.101.3.4.2.8 hashAlgs.sha3_256
	static final String id_sha3_256 = "2.16.840.1.101.3.4.2.8";
	// 2.16.840.1.101.3.4.2.9 hashAlgs.sha3_384
	static final String id_sha3_384 = "2.16.840.1.101.3.4.2.9";
	// 2.16.840.1.101.3.4.2.10 hashAlgs.sha3_512
	static final String id_sha3_512 = "2.16.840.1.101.3.4.2.10";

	// 2.16.840.1.101.3.4.1 aes
	static final String aes = "2.16.840.1.101.3.4.1";

	// 2.16.840.1.101.3.4.1.1 id-aes128-ECB
	static final String id_aes128_ECB = "2.16.840.1.101.3.4.1.1";
	// 2.16.840.1.101.3.4.1.2 id-aes128-CBC
	static final String id_aes128_CBC = "2.16.840.1.101.3.4.1.2";
	// 2.16.840.1.101.3.4.1.3 id-aes128-OFB
	static final String id_aes128_OFB = "2.16.840.1.101.3.4.1.3";
	// id        2.16.840.1.101.3.4.1.4 id-aes128-CFB
	static final String id_aes128_CFB = "2.16.840.1.101.3.4.1.4";
	// id        2.16.840.1.101.3.4.1.5 id-aes128-wrap
	static final String id_aes128_wrap = "2.16.840.1.101.3.4.1.5";
	// id        2.16.840.1.101.3.4.1.6 id-aes128-GCM
	static final String id_aes128_GCM = "2.16.840.1.101.3.4.1.6";
	// id        2.16.840.1.101.3.4.1.7 id-aes128-CCM
	static final String id_aes128_CCM = "2.16.840.1.101.3.4.1.7";

	//id-aes192-ECB OBJECT IDENTIFIER ::= { aes 21 }
	static final String id_aes192_ECB = "2.16.840.1.101.3.4.1.21";
	//id-aes192-CBC OBJECT IDENTIFIER ::= { aes 22 }
	static final String id_aes192_CBC = "2.16.840.1.101.3.4.1.22";
	//id-aes192-OFB OBJECT IDENTIFIER ::= { aes 23 }
	static final String id_aes192_OFB = "2.16.840.1.101.3.4.1.23";
	//id-aes192-CFB OBJECT IDENTIFIER ::= { aes 24 }
	static final String id_aes192_CFB = "2.16.840.1.101.3.4.1.24";
	//id-aes192-wrap OBJECT IDENTIFIER ::= { aes 25 }
	static final String id_aes192_wrap = "2.16.840.1.101.3.4.1.25";
	//id-aes192-GCM OBJECT IDENTIFIER ::= { aes 26 }
	static final String id_aes192_GCM = "2.16.840.1.101.3.4.1.26";
	//id-aes192-CCM OBJECT IDENTIFIER ::= { aes 27 }
	static final String id_aes192_CCM = "2.16.840.1.101.3.4.1.27";

	//id-aes256-ECB OBJECT IDENTIFIER ::= { aes 41 }
	static final String id_aes256_ECB = "2.16.840.1.101.3.4.1.41";
	//id-aes256-CBC OBJECT IDENTIFIER ::= { aes 42 }
	static final String id_aes256_CBC = "2.16.840.1.101.3.4.1.42";
	//id-aes256-OFB OBJECT IDENTIFIER ::= { aes 43 }
	static final String id_aes256_OFB = "2.16.840.1.101.3.4.1.43";
	//id-aes256-CFB OBJECT IDENTIFIER ::= { aes 44 }
	static final String id_aes256_CFB = "2.16.840.1.101.3.4.1.44";
	//id-aes256-wrap OBJECT IDENTIFIER ::= { aes 45 }
	static final String id_aes256_wrap = "2.16.840.1.101.3.4.1.45";
	//id-aes256-GCM OBJECT IDENTIFIER ::= { aes 46 }
	static final String id_aes256_GCM = "2.16.840.1.101.3.4.1.46";
	//id-aes256-CCM OBJECT IDENTIFIER ::= { aes 47 }
	static final String id_aes256_CCM = "2.16.840.1.101.3.4.1.47";

	// 2.16.840.1.101.3.4.3 sigAlgs
	// id-dsa-with-sha2 OBJECT IDENTIFIER ::= { sigAlgs }
	static final String id_dsa_with_sha2 = "2.16.840.1.101.3.4.3";
	// 2.16.840.1.101.3.4.3.1 sigAlgs.dsa-with-sha224
	static final String dsa_with_sha224 = "2.16.840.1.101.3.4.3.1";
	// 2.16.840.1.101.3.4.3.2 sigAlgs.dsa-with-sha256
	static final String dsa_with_sha256 = "2.16.840.1.101.3.4.3.2";
	// 2.16.840.1.101.3.4.3.3 sigAlgs.dsa-with-sha384
	static final String dsa_with_sha384 = "2.16.840.1.101.3.4.3.3";
	// 2.16.840.1.101.3.4.3.4 sigAlgs.dsa-with-sha512
	static final String dsa_with_sha512 = "2.16.840.1.101.3.4.3.4";

}
