package de.obvara.security.algorithm.common;

import de.obvara.security.certificate.IX509PublicKeyCertificate;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SignatureAlgorithm extends Algorithm {
	static private final Map<String, SignatureAlgorithm> algorithms = new HashMap<>();

	static private final List<SignatureAlgorithm> canonicals = new ArrayList<>();

	private final int keyBitSize;

	private final DigestAlgorithm digestAlgorithm;

	private final EncryptionAlgorithm encryptionAlgorithm;

	/**
	 * Corresponds to Signature algorithm "ECDSA"
	 * 
	 */
	public static final String JCA_EC = "EC";
	/**
	 * Corresponds to Signature algorithm "{MD/SHA}withECDSA"
	 * 
	 */
	public static final String JCA_ECDSA = "ECDSA";
	/**
	 * Corresponds to Signature algorithm "{MD/SHA}withRSA"
	 * 
	 */
	public static final String JCA_RSA = "RSA";

	public static final SignatureAlgorithm ALG_MD5WithRSAEncryption = new SignatureAlgorithm("MD5withRSA",
			"1.2.840.113549.1.1.4", EncryptionAlgorithm.ALG_RSA, DigestAlgorithm.ALG_MD5, null);

	public static final SignatureAlgorithm ALG_SHA1WithRSAEncryption = new SignatureAlgorithm("SHA1withRSA",
			"1.2.840.113549.1.1.5", EncryptionAlgorithm.ALG_RSA, DigestAlgorithm.ALG_SHA1, null);

	public static final SignatureAlgorithm ALG_SHA224WithRSAEncryption = new SignatureAlgorithm("SHA224withRSA",
			"1.2.840.113549.1.1.14", EncryptionAlgorithm.ALG_RSA, DigestAlgorithm.ALG_SHA224, null);

	public static final SignatureAlgorithm ALG_SHA256WithRSAEncryption = new SignatureAlgorithm("SHA256withRSA",
			"1.2.840.113549.1.1.11", EncryptionAlgorithm.ALG_RSA, DigestAlgorithm.ALG_SHA256, null);

	public static final SignatureAlgorithm ALG_SHA384WithRSAEncryption = new SignatureAlgorithm("SHA384withRSA",
			"1.2.840.113549.1.1.12", EncryptionAlgorithm.ALG_RSA, DigestAlgorithm.ALG_SHA384, null);

	public static final SignatureAlgorithm ALG_SHA512WithRSAEncryption = new SignatureAlgorithm("SHA512withRSA",
			"1.2.840.113549.1.1.13", EncryptionAlgorithm.ALG_RSA, DigestAlgorithm.ALG_SHA512, null);

	public static final SignatureAlgorithm ALG_RSASignatureWithripemd160 = new SignatureAlgorithm(
			"RIPEMD160withRSA", "1.3.36.3.3.1.2", EncryptionAlgorithm.ALG_RSA, DigestAlgorithm.ALG_RIPEMD160, null);

	/**
	 * RSASSA-PSS; the hash is given by the parameters.
	 */
	public static final SignatureAlgorithm ALG_RSASSA_PSS = new SignatureAlgorithm("RSASSA-PSS",
			"1.2.840.113549.1.1.10", EncryptionAlgorithm.ALG_RSA, null, null);

	public static final SignatureAlgorithm ALG_RSAES_OAEP = new SignatureAlgorithm("RSAES-OAEP",
			"1.2.840.113549.1.1.7", EncryptionAlgorithm.ALG_RSA, null, null);

	public static final SignatureAlgorithm ALG_ECDSAWithSHA1 = new SignatureAlgorithm("SHA1withECDSA",
			"1.2.840.10045.4.1", EncryptionAlgorithm.ALG_ECDSA, DigestAlgorithm.ALG_SHA1, null);

	public static final SignatureAlgorithm ALG_ECDSAWithSHA224 = new SignatureAlgorithm("SHA224withECDSA",
			"1.2.840.10045.4.3.1", EncryptionAlgorithm.ALG_ECDSA, DigestAlgorithm.ALG_SHA224, null);

	public static final SignatureAlgorithm ALG_ECDSAWithSHA256 = new SignatureAlgorithm("SHA256withECDSA",
			"1.2.840.10045.4.3.2", EncryptionAlgorithm.ALG_ECDSA, DigestAlgorithm.ALG_SHA256, null);

	public static final SignatureAlgorithm ALG_ECDSAWithSHA384 = new SignatureAlgorithm("SHA384withECDSA",
			"1.2.840.10045.4.3.3", EncryptionAlgorithm.ALG_ECDSA, DigestAlgorithm.ALG_SHA384, null);

	public static final SignatureAlgorithm ALG_ECDSAWithSHA512 = new SignatureAlgorithm("SHA512withECDSA",
			"1.2.840.10045.4.3.4", EncryptionAlgorithm.ALG_ECDSA, DigestAlgorithm.ALG_SHA512, null);

	/**
	 * The OID of the signature algorithm of encryption and digest algorithm names (names or
	 * OIDs); the encoding "PSS"/"EMSA-PSS" selects RSASSA-PSS. null if there is none.
	 */
	public static String createOID(String encryptionAlgorithmName, String digestAlgorithmName, String encoding) {
		return createOID(EncryptionAlgorithm.lookupAlgorithm(encryptionAlgorithmName),
				DigestAlgorithm.lookupAlgorithmCanonical(digestAlgorithmName), encoding);
	}

	/**
	 * The OID of the signature algorithm of encryption and digest algorithm; the encoding
	 * "PSS"/"EMSA-PSS" selects RSASSA-PSS. null if there is none.
	 */
	public static String createOID(EncryptionAlgorithm encryptionAlgorithm, DigestAlgorithm digestAlgorithm,
			String encoding) {
		if (encryptionAlgorithm == null) {
			return null;
		}
		if (encoding != null && encoding.toUpperCase().contains("PSS")
				&& EncryptionAlgorithm.isSame(encryptionAlgorithm, EncryptionAlgorithm.ALG_RSA)) {
			return ALG_RSASSA_PSS.getOid();
		}
		if (digestAlgorithm == null) {
			return null;
		}
		synchronized (algorithms) {
			for (SignatureAlgorithm algorithm : canonicals) {
				if (EncryptionAlgorithm.isSame(algorithm.getEncryptionAlgorithm(), encryptionAlgorithm)
						&& algorithm.getDigestAlgorithm() != null
						&& algorithm.getDigestAlgorithm().getCanonical() == digestAlgorithm.getCanonical()) {
					return algorithm.getOid();
				}
			}
		}
		return null;
	}

	/**
	 * The hash name of a signature algorithm name: the registered one (see
	 * {@link #getHashAlgorithmName(String)}), else the part before "with" ("SHA3-256withECDSA"
	 * gives "SHA3-256"); null if there is none.
	 */
	public static String deriveHashAlgorithmName(String signatureAlgorithm) {
		String result = getHashAlgorithmName(signatureAlgorithm);
		if (result != null || signatureAlgorithm == null) {
			return result;
		}
		int index = signatureAlgorithm.toLowerCase().indexOf("with"); //$NON-NLS-1$
		return index > 0 ? signatureAlgorithm.substring(0, index) : null;
	}

	/**
	 * The name of the public key algorithm of a signature algorithm (name or OID), e.g. "RSA";
	 * null if unknown.
	 */
	public static String getEncryptionAlgorithmName(String signatureAlgorithm) {
		SignatureAlgorithm algorithm = lookupAlgorithmCanonical(signatureAlgorithm);
		if (algorithm == null || algorithm.getEncryptionAlgorithm() == null) {
			return null;
		}
		return algorithm.getEncryptionAlgorithm().getCanonicalName();
	}

	/**
	 * The hash of a signature algorithm (name or OID); null if unknown or given by parameters.
	 */
	public static DigestAlgorithm getHashAlgorithm(String signatureAlgorithm) {
		SignatureAlgorithm algorithm = lookupAlgorithm(signatureAlgorithm);
		if (algorithm == null) {
			return null;
		}
		if (algorithm.getDigestAlgorithm() == null) {
			algorithm = (SignatureAlgorithm) algorithm.getCanonical();
		}
		DigestAlgorithm digest = algorithm.getDigestAlgorithm();
		return digest == null ? null : digest.getCanonical();
	}

	/**
	 * The hash name of a signature algorithm (name or OID), e.g. "SHA-256"; null if unknown.
	 */
	public static String getHashAlgorithmName(String signatureAlgorithm) {
		DigestAlgorithm digest = getHashAlgorithm(signatureAlgorithm);
		return digest == null ? null : digest.getCanonicalName();
	}

	/**
	 * The algorithm registered under name or OID (may be an alias), or null.
	 */
	public static SignatureAlgorithm lookupAlgorithm(String name) {
		if (name == null) {
			return null;
		}
		synchronized (algorithms) {
			SignatureAlgorithm result = algorithms.get(name);
			return result == null ? algorithms.get(name.toUpperCase()) : result;
		}
	}

	public static SignatureAlgorithm lookupAlgorithmCanonical(String name) {
		SignatureAlgorithm result = lookupAlgorithm(name);
		return result == null ? null : (SignatureAlgorithm) result.getCanonical();
	}

	/**
	 * The name is the public key's algorithm, such as "RSA" or "EC". This matches the constants
	 * the weak-algorithm check compares against.
	 */
	public SignatureAlgorithm(IX509PublicKeyCertificate x509Certificate) {
		super(x509Certificate.getPublicKey().getAlgorithm(), null, null);
		EncryptionAlgorithm encryption = EncryptionAlgorithm.lookupAlgorithm(getName());
		this.encryptionAlgorithm = encryption == null ? EncryptionAlgorithm.ALG_UNKNOWN
				: (EncryptionAlgorithm) encryption.getCanonical();
		this.digestAlgorithm = null;
		this.keyBitSize = x509Certificate.getKeyBitSize();
	}

	/**
	 * Encodes algorithm name and key bit size.
	 * 
	 * @param name
	 *            The string representation of the algorithm name, if any (may be
	 *            <code>null</code>).
	 * @param keyBitSize
	 */
	public SignatureAlgorithm(String name, int keyBitSize) {
		super(name, null, null);
		EncryptionAlgorithm encryption = EncryptionAlgorithm.lookupAlgorithm(name);
		this.encryptionAlgorithm = encryption == null ? EncryptionAlgorithm.ALG_UNKNOWN
				: (EncryptionAlgorithm) encryption.getCanonical();
		this.digestAlgorithm = null;
		this.keyBitSize = keyBitSize;
	}

	/**
	 * An alias of another algorithm, registered under name.
	 */
	public SignatureAlgorithm(String name, DigestAlgorithm digestAlgorithm, SignatureAlgorithm aliased) {
		this(name, aliased.getOid(), aliased.getEncryptionAlgorithm(), digestAlgorithm, aliased);
	}

	/**
	 * An alias of another algorithm, registered under name.
	 */
	public SignatureAlgorithm(String name, SignatureAlgorithm aliased) {
		this(name, aliased.getOid(), aliased.getEncryptionAlgorithm(), aliased.getDigestAlgorithm(), aliased);
	}

	/**
	 * A new algorithm, registered under name and OID; canonical null for a canonical algorithm.
	 */
	public SignatureAlgorithm(String name, String oid, EncryptionAlgorithm encryptionAlgorithm,
			DigestAlgorithm digestAlgorithm, SignatureAlgorithm canonical) {
		super(name, oid, canonical);
		this.encryptionAlgorithm = encryptionAlgorithm;
		this.digestAlgorithm = digestAlgorithm;
		this.keyBitSize = 0;
		synchronized (algorithms) {
			algorithms.put(name, this);
			algorithms.put(name.toUpperCase(), this);
			algorithms.putIfAbsent(oid, this);
			if (canonical == null) {
				canonicals.add(this);
			}
		}
	}

	public DigestAlgorithm getDigestAlgorithm() {
		return digestAlgorithm;
	}

	/**
	 * The encoding of the signature value: PSS for RSASSA-PSS, OAEP for RSAES-OAEP, PKCS#1 for the
	 * other RSA algorithms, plain for all others.
	 */
	public EncodingAlgorithm getEncodingAlgorithm() {
		if (getCanonical() == ALG_RSASSA_PSS) {
			return EncodingAlgorithm.ALG_PSS;
		}
		if (getCanonical() == ALG_RSAES_OAEP) {
			return EncodingAlgorithm.ALG_OAEP;
		}
		if (EncryptionAlgorithm.isSame(getEncryptionAlgorithm(), EncryptionAlgorithm.ALG_RSA)) {
			return EncodingAlgorithm.ALG_PKCS1;
		}
		return EncodingAlgorithm.ALG_PLAIN;
	}

	public EncryptionAlgorithm getEncryptionAlgorithm() {
		return encryptionAlgorithm;
	}

	public int getKeyBitSize() {
		return keyBitSize;
	}
}
