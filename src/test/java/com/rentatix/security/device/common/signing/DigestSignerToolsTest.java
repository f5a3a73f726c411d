/*
 * Checks how getDigestAlgorithmName picks a digest name from an optional requested name and the
 * list of names the signer supports.
 */
package com.rentatix.security.device.common.signing;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.util.List;

import org.junit.jupiter.api.Test;

import de.obvara.tools.functor.Args;
import de.obvara.tools.functor.IArgs;

class DigestSignerToolsTest {

	@Test
	void requestedAlgorithmOnlyWhenTheSignerSupportsIt() {
		IArgs args = Args.create();
		args.put(DigestSignerTools.ARG_HASH_ALGORITHM, "sha-384");
		List<String> supported = List.of("SHA-256", "SHA-384");
		// The request matches a supported entry regardless of case, and the list's own spelling,
		// SHA-384, is returned.
		assertEquals("SHA-384", DigestSignerTools.getDigestAlgorithmName(args, supported));
		// SHA-384 is missing from this list, so the answer falls back to SHA-256.
		assertEquals("SHA-256", DigestSignerTools.getDigestAlgorithmName(args, List.of("SHA-256", "SHA-512")));
		// With no supported list the request comes back exactly as written, in lower case.
		assertEquals("sha-384", DigestSignerTools.getDigestAlgorithmName(args, null));
		assertEquals("SHA-256", DigestSignerTools.getDigestAlgorithmName(Args.create(), supported));
		// With no request and an empty list there is nothing to choose, so the result is null.
		assertNull(DigestSignerTools.getDigestAlgorithmName(Args.create(), List.of()));
	}
}
