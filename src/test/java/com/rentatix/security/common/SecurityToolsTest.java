/*
 * Checks that getKeyPassword finds a key password in args under a given name, whether it is stored
 * as a char array, as a String, or in a map keyed by certificate. A miss or null args gives null.
 */
package com.rentatix.security.common;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.util.Map;

import org.junit.jupiter.api.Test;

import de.obvara.tools.functor.Args;
import de.obvara.tools.functor.IArgs;

class SecurityToolsTest {

	@Test
	void keyPasswordFromCharsStringOrPerCertificateMap() {
		Object certificate = new Object();
		IArgs args = Args.create();
		args.put("chars", "1234".toCharArray());
		args.put("string", "5678");
		args.put("map", Map.of(certificate, "9012"));
		assertArrayEquals("1234".toCharArray(), SecurityTools.getKeyPassword(args, "chars", certificate));
		// A String value comes back as chars, even with a null certificate.
		assertArrayEquals("5678".toCharArray(), SecurityTools.getKeyPassword(args, "string", null));
		assertArrayEquals("9012".toCharArray(), SecurityTools.getKeyPassword(args, "map", certificate));
		// A map without the certificate, a missing name and null args all give null rather than an
		// exception.
		assertNull(SecurityTools.getKeyPassword(args, "map", new Object()));
		assertNull(SecurityTools.getKeyPassword(args, "missing", certificate));
		assertNull(SecurityTools.getKeyPassword(null, "chars", certificate));
	}
}
