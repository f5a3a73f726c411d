/*
 * Digests a fixed byte array on demand; the caching base class ensures each algorithm is computed
 * at most once.
 */
package de.obvara.security.app.validation;

import de.obvara.security.algorithm.common.AlgorithmSpec;
import de.obvara.tools.digest.DigestTools;
import de.obvara.tools.digest.IDigest;
import de.obvara.tools.digest.IDigester;

import java.security.NoSuchAlgorithmException;

/**
 * Digests a byte array.
 */
public class ByteArrayDigestProvider extends CachingDigestProvider {

	/**
	 * Held by reference and not copied, so changes to the array still count for any algorithm not
	 * yet digested.
	 */
	private final byte[] data;

	public ByteArrayDigestProvider(byte[] data) {
		this.data = data;
	}

	@Override
	protected IDigest basicDigest(AlgorithmSpec algorithmSpec) throws NoSuchAlgorithmException {
		// The digester is found by the algorithm's canonical name, the same name the base class
		// caches under.
		IDigester digester = DigestTools.createDigester(algorithmSpec.getAlgorithm().getCanonicalName());
		return digester.digest(data);
	}

}
