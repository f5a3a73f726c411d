package de.obvara.security.encoding;

import de.obvara.security.algorithm.common.DigestAlgorithm;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.spec.MGF1ParameterSpec;
import java.security.spec.PSSParameterSpec;

/**
 * RSASSA-PSS (PKCS#1 v2.1) parameters.
 */
public class PSSEncoding {

	/**
	 * The usual PSS parameters for a hash algorithm: the same hash for the message and MGF1, a
	 * salt as long as the hash, trailer field 1.
	 *
	 * @throws IllegalArgumentException
	 *             for an unknown hash algorithm
	 */
	/**
	 * As {@link #createPSSParameterSpec(String)} for the name of <code>hashAlgorithm</code>.
	 */
	public static PSSParameterSpec createPSSParameterSpec(DigestAlgorithm hashAlgorithm) {
		return createPSSParameterSpec(hashAlgorithm.getName());
	}

	public static PSSParameterSpec createPSSParameterSpec(String hashAlgorithmName) {
		String name = hashAlgorithmName;
		DigestAlgorithm algorithm = DigestAlgorithm.lookupAlgorithmCanonical(hashAlgorithmName);
		if (algorithm != null) {
			name = algorithm.getName();
		}
		int saltLength;
		try {
			saltLength = MessageDigest.getInstance(name).getDigestLength();
		} catch (NoSuchAlgorithmException e) {
			throw new IllegalArgumentException("unknown hash algorithm " + hashAlgorithmName, e);
		}
		return new PSSParameterSpec(name, "MGF1", new MGF1ParameterSpec(name), saltLength,
				PSSParameterSpec.TRAILER_FIELD_BC);
	}

	private PSSEncoding() {
	}
}
