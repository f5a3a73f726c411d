package de.obvara.security.app.validation;

import de.obvara.security.algorithm.common.AlgorithmSpec;
import de.obvara.tools.digest.IDigest;

import java.io.IOException;
import java.security.NoSuchAlgorithmException;

/**
 * Provides the digest of some data (a document, a byte range, ...) for a digest algorithm, as
 * needed to check a signature or timestamp against the data.
 */
public interface IDigestProvider {

	public IDigest getDigest(AlgorithmSpec digestAlgorithmSpec) throws NoSuchAlgorithmException, IOException;

}
