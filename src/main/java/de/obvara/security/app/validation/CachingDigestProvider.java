/*
 * Memoizes digests per algorithm. getDigest looks up the canonical algorithm name and calls the
 * subclass's basicDigest only on a miss. The method is synchronized, so concurrent requests for
 * the same algorithm compute it once.
 */
package de.obvara.security.app.validation;

import de.obvara.security.algorithm.common.AlgorithmSpec;
import de.obvara.tools.digest.IDigest;

import java.io.IOException;
import java.security.NoSuchAlgorithmException;
import java.util.HashMap;
import java.util.Map;

/**
 * An {@link IDigestProvider} that computes the digest once per algorithm (by canonical name) and
 * returns the cached one afterwards.
 */
public abstract class CachingDigestProvider implements IDigestProvider {

	private final Map<String, IDigest> digests = new HashMap<>();

	protected abstract IDigest basicDigest(AlgorithmSpec algorithmSpec) throws NoSuchAlgorithmException,
			IOException;

	@Override
	public synchronized IDigest getDigest(AlgorithmSpec digestAlgorithmSpec) throws NoSuchAlgorithmException,
			IOException {
		if (digestAlgorithmSpec == null) {
			// A null spec is reported as an unknown algorithm rather than failing with
			// NullPointerException.
			throw new NoSuchAlgorithmException("no digest algorithm specified"); //$NON-NLS-1$
		}
		// Specs that differ only in parameters share one entry, because the key is the canonical
		// name alone.
		String key = digestAlgorithmSpec.getAlgorithm().getCanonicalName();
		IDigest digest = digests.get(key);
		if (digest == null) {
			digest = basicDigest(digestAlgorithmSpec);
			// A null result is not cached, so the next call tries basicDigest again.
			if (digest != null) {
				digests.put(key, digest);
			}
		}
		return digest;
	}

}
