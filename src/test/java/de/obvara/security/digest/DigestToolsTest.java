/*
 * Tests how DigestTools picks a digester or hash algorithm: from a digester argument given as a
 * name or as an IDigester, from a default name when that argument is absent, from a
 * DigestAlgorithm constant, and with fallbacks when a name is unknown or only some algorithms are
 * supported.
 */
package de.obvara.security.digest;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;

import de.obvara.security.algorithm.common.DigestAlgorithm;
import de.obvara.tools.digest.IDigester;
import de.obvara.tools.functor.Args;
import de.obvara.tools.functor.IArgs;

import java.util.Arrays;

import org.junit.jupiter.api.Test;

/**
 * Choice of the digester from arguments, defaults and supported algorithms.
 */
class DigestToolsTest {

	@Test
	void digesterFromArgsOrDefault() {
		// SHA384 without a hyphen still yields the SHA-384 digester, and the argument wins over
		// the default SHA-256.
		assertEquals("SHA-384", DigestTools.getDigester(Args.createNamed("digester", "SHA384"), "SHA-256")
				.getAlgorithmName());
		assertEquals("SHA-256", DigestTools.getDigester(Args.create(), "SHA-256").getAlgorithmName());
		assertEquals("SHA-512", DigestTools.getDigester(DigestAlgorithm.ALG_SHA512).getAlgorithmName());
		IDigester given = DigestTools.getDigester("SHA-1");
		// An IDigester object in the argument is returned as the same instance, not rebuilt by
		// name.
		assertSame(given, DigestTools.getDigester(Args.createNamed("digester", given), "SHA-256"));
		assertThrows(IllegalArgumentException.class, () -> DigestTools.getDigester("NO-SUCH-HASH"));
	}

	@Test
	void unavailableOrUnsupportedFallsBack() {
		IArgs unknown = Args.createNamed("digester", "NO-SUCH-HASH");
		// An unknown name falls back to SHA-1, not to the given default SHA-256.
		assertEquals("SHA-1", DigestTools.getDigesterOrSha1(unknown, "SHA-256").getAlgorithmName());
		// the preferred name is restricted to what the device supports
		assertEquals("SHA-384", DigestTools.getDigesterOrSha1(Args.create(), "SHA-256",
				Arrays.asList("SHA-384", "SHA-512")).getAlgorithmName());
		// SHA256 in the supported list matches SHA-256, and the preferred spelling is what comes
		// back.
		assertEquals("SHA-256", DigestTools.getHashAlgorithmName("SHA-256", Arrays.asList("SHA256", "SHA-1")));
		// A null supported list places no restriction on the preferred name.
		assertEquals("SHA-256", DigestTools.getHashAlgorithmName("SHA-256", null));
		assertSame(DigestAlgorithm.ALG_SHA256, DigestTools.getHashAlgorithm(Args.create(), "SHA-256"));
	}
}
