/*
 * Checks that HttpConfiguration.from reads settings from the nested args under the given key: with
 * no nested args the getters checked give their defaults, set values override only themselves, and
 * a hostnameVerifier that is not a verifier is refused with IllegalArgumentException.
 */
package de.obvara.security.device.csc.client;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import de.obvara.tools.functor.Args;
import de.obvara.tools.functor.IArgs;

import org.junit.jupiter.api.Test;

class HttpConfigurationTest {

	@Test
	void readsNestedArgsWithDefaults() {
		HttpConfiguration none = HttpConfiguration.from(Args.create(), "http");
		assertEquals(HttpConfiguration.DEFAULT_CONNECT_TIMEOUT, none.getConnectTimeout());
		assertFalse(none.isUseProxy());
		assertNull(none.getSslContext());

		IArgs http = Args.create();
		http.put("connectTimeout", 5);
		http.put("useProxy", true);
		IArgs args = Args.create();
		args.put("http", http);
		HttpConfiguration config = HttpConfiguration.from(args, "http");
		assertEquals(5, config.getConnectTimeout());
		// readTimeout was not set, so it keeps its default while connectTimeout takes 5.
		assertEquals(HttpConfiguration.DEFAULT_READ_TIMEOUT, config.getReadTimeout());
		assertTrue(config.isUseProxy());

		// The nested args are changed in place, so the next call to from sees the bad value.
		http.put("hostnameVerifier", "not a verifier");
		assertThrows(IllegalArgumentException.class, () -> HttpConfiguration.from(args, "http"));
	}
}
