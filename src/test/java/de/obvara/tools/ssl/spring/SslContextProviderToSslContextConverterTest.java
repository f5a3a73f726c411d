/*
 * Checks the converter using lambda providers. A provider that builds and initialises a TLS
 * context gets that context back. A provider whose SSLContext.getInstance fails makes convert
 * throw IllegalArgumentException, with the NoSuchAlgorithmException as its cause.
 */
package de.obvara.tools.ssl.spring;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.security.NoSuchAlgorithmException;

import javax.net.ssl.SSLContext;

import org.junit.jupiter.api.Test;

/**
 * The converter hands on the provider's context and turns a provider failure into
 * IllegalArgumentException.
 */
class SslContextProviderToSslContextConverterTest {

	@Test
	void convertsOrSignalsUnconvertible() {
		SslContextProviderToSslContextConverter converter = new SslContextProviderToSslContextConverter();
		SSLContext context = converter.convert(() -> {
			SSLContext result = SSLContext.getInstance("TLS"); //$NON-NLS-1$
			// Passing nulls to init uses the default key managers, trust managers and random
			// source.
			result.init(null, null, null);
			return result;
		});
		assertEquals("TLS", context.getProtocol()); //$NON-NLS-1$

		IllegalArgumentException e = assertThrows(IllegalArgumentException.class,
				() -> converter.convert(() -> SSLContext.getInstance("NoSuchProtocol"))); //$NON-NLS-1$
		assertInstanceOf(NoSuchAlgorithmException.class, e.getCause());
	}
}
