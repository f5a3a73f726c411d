package de.obvara.security.algorithm.common;

import java.util.HashMap;
import java.util.Map;

/**
 * The public key (encryption) part of a signature algorithm: RSA, EC/ECDSA, DSA. Instances
 * register themselves under name and OID.
 */
public class EncryptionAlgorithm extends Algorithm {

	static private final Map<String, EncryptionAlgorithm> algorithms = new HashMap<>();

	public static final EncryptionAlgorithm ALG_RSA = new EncryptionAlgorithm("RSA", "1.2.840.113549.1.1.1", null);

	public static final EncryptionAlgorithm ALG_EC = new EncryptionAlgorithm("EC", "1.2.840.10045.2.1", null);

	/**
	 * ECDSA signatures, made with an EC key.
	 */
	public static final EncryptionAlgorithm ALG_ECDSA = new EncryptionAlgorithm("ECDSA", "1.2.840.10045.4", null);

	public static final EncryptionAlgorithm ALG_DSA = new EncryptionAlgorithm("DSA", "1.2.840.10040.4.1", null);

	public static final EncryptionAlgorithm ALG_UNDEFINED = new EncryptionAlgorithm("EncryptionAlgorithm.undefined",
			"EncryptionAlgorithm.undefined", null);

	public static final EncryptionAlgorithm ALG_UNKNOWN = new EncryptionAlgorithm("EncryptionAlgorithm.unknown",
			"EncryptionAlgorithm.unknown", null);

	static {
		new EncryptionAlgorithm("RSASSA-PKCS1-v1_5", ALG_RSA.getOid(), ALG_RSA);
	}

	/**
	 * True for the same canonical algorithm, EC and ECDSA counting as one.
	 */
	static public boolean isSame(EncryptionAlgorithm a, EncryptionAlgorithm b) {
		if (a == null || b == null) {
			return false;
		}
		EncryptionAlgorithm ca = (EncryptionAlgorithm) a.getCanonical();
		EncryptionAlgorithm cb = (EncryptionAlgorithm) b.getCanonical();
		if (ca == ALG_EC) {
			ca = ALG_ECDSA;
		}
		if (cb == ALG_EC) {
			cb = ALG_ECDSA;
		}
		return ca == cb;
	}

	/**
	 * The algorithm of a name or OID (case of the name ignored), or null.
	 */
	public static EncryptionAlgorithm lookupAlgorithm(String name) {
		if (name == null) {
			return null;
		}
		synchronized (algorithms) {
			EncryptionAlgorithm result = algorithms.get(name);
			return result == null ? algorithms.get(name.toUpperCase()) : result;
		}
	}

	public EncryptionAlgorithm(String name, String oid, EncryptionAlgorithm canonical) {
		super(name, oid, canonical);
		synchronized (algorithms) {
			algorithms.put(name, this);
			algorithms.put(name.toUpperCase(), this);
			algorithms.putIfAbsent(oid, this);
		}
	}
}
