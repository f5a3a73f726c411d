/*
 * Checks that ByteArrayDigestProvider yields the same SHA-256 digest as the JDK's MessageDigest,
 * returns the same IDigest on a second request for the same spec, and refuses a null spec with
 * NoSuchAlgorithmException.
 */
package de.obvara.security.app.validation;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;

import de.obvara.security.algorithm.common.AlgorithmSpec;
import de.obvara.security.algorithm.common.DigestAlgorithm;
import de.obvara.tools.digest.IDigest;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import org.junit.jupiter.api.Test;

/**
 * Digest providers digest their data once per algorithm.
 */
class DigestProviderTest {

	@Test
	void byteArrayDigestIsComputedOncePerAlgorithm() throws Exception {
		byte[] data = "archived data".getBytes(StandardCharsets.UTF_8);
		ByteArrayDigestProvider provider = new ByteArrayDigestProvider(data);
		AlgorithmSpec<DigestAlgorithm> sha256 = new AlgorithmSpec<>(DigestAlgorithm.lookupAlgorithm("SHA-256"));
		IDigest digest = provider.getDigest(sha256);
		assertArrayEquals(MessageDigest.getInstance("SHA-256").digest(data), digest.getBytes());
		// assertSame requires the cached object itself, not a new digest with equal bytes.
		assertSame(digest, provider.getDigest(sha256));
		assertThrows(NoSuchAlgorithmException.class, () -> provider.getDigest(null));
	}

}
