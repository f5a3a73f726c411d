/*
 * Computes a digest of the bytes a locator yields. Each basicDigest call creates a fresh digester
 * from the canonical name of the requested algorithm, opens a new stream on the locator and reads
 * all of it into the digester.
 */
package de.obvara.security.app.validation;

import de.obvara.security.algorithm.common.AlgorithmSpec;
import de.obvara.tools.digest.DigestTools;
import de.obvara.tools.digest.IDigest;
import de.obvara.tools.digest.IDigester;
import de.obvara.tools.locator.ILocator;

import java.io.IOException;
import java.io.InputStream;
import java.security.NoSuchAlgorithmException;

/**
 * Digests the content of a locator (read as a stream).
 */
public class LocatorDigestProvider extends CachingDigestProvider {

	private final ILocator locator;

	public LocatorDigestProvider(ILocator locator) {
		this.locator = locator;
	}

	@Override
	protected IDigest basicDigest(AlgorithmSpec algorithmSpec) throws NoSuchAlgorithmException, IOException {
		IDigester digester = DigestTools.createDigester(algorithmSpec.getAlgorithm().getCanonicalName());
		// Try-with-resources closes the stream even when reading or digesting fails with an
		// IOException.
		try (InputStream is = locator.getInputStream()) {
			return DigestTools.digest(digester, is);
		}
	}

}
