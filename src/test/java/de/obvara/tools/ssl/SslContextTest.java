/*
 * Checks how SSL contexts are built. ConfigurableSslContextProvider asks its key manager provider
 * on every createSslContext call, and a copy from createProvider can take a different key manager
 * provider without affecting the original. SslTools.getSslContext accepts either a context or a
 * provider stored under a key. The last test builds a context from a key store and checks how
 * KeyStoreTools numbers new aliases.
 */
package de.obvara.tools.ssl;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotSame;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;

import de.obvara.tools.crypto.Secret;
import de.obvara.tools.functor.Args;
import de.obvara.tools.functor.IArgs;
import de.obvara.tools.security.KeyStoreTools;

import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.util.concurrent.atomic.AtomicInteger;

import javax.crypto.spec.SecretKeySpec;
import javax.net.ssl.SSLContext;

import org.junit.jupiter.api.Test;

/**
 * SSL contexts from providers, arguments and key stores.
 */
class SslContextTest {

	@Test
	void providerUsesItsKeyManagersAndCopiesStayApart() throws Exception {
		AtomicInteger calls = new AtomicInteger();
		ConfigurableSslContextProvider provider = new ConfigurableSslContextProvider();
		// Returning null key managers still gives a TLS context; the counter shows one call per
		// createSslContext.
		provider.setKeyManagerProvider(() -> {
			calls.incrementAndGet();
			return null;
		});
		SSLContext context = provider.createSslContext();
		assertEquals("TLS", context.getProtocol());
		assertEquals(1, calls.get());

		// Changing the copy's key manager provider leaves the original alone: the original still
		// calls its counter, which reaches 2.
		IConfigurableSslContextProvider copy = provider.createProvider();
		copy.setKeyManagerProvider(() -> {
			throw new GeneralSecurityException("no key");
		});
		// The key manager provider's exception reaches the caller unchanged.
		assertThrows(GeneralSecurityException.class, copy::createSslContext);
		provider.createSslContext();
		assertEquals(2, calls.get());
		assertNotSame(copy, SslContextProvider.get().createProvider());
	}

	@Test
	void contextFromArguments() throws Exception {
		SSLContext context = SSLContext.getInstance("TLS");
		IArgs args = Args.create();
		// An absent key gives null.
		assertNull(SslTools.getSslContext(args, "sslContext"));
		args.put("sslContext", context);
		assertSame(context, SslTools.getSslContext(args, "sslContext"));
		// A provider stored as the value is asked for its context.
		args.put("sslContext", (ISslContextProvider) () -> context);
		assertSame(context, SslTools.getSslContext(args, "sslContext"));
		args.put("sslContext", (ISslContextProvider) () -> {
			throw new GeneralSecurityException("broken");
		});
		// Both a failing provider and a value of the wrong type are reported as
		// IllegalArgumentException.
		assertThrows(IllegalArgumentException.class, () -> SslTools.getSslContext(args, "sslContext"));
		args.put("sslContext", "not a context");
		assertThrows(IllegalArgumentException.class, () -> SslTools.getSslContext(args, "sslContext"));
	}

	@Test
	void keyStoreContextsAndAliases() throws Exception {
		KeyStore keyStore = KeyStore.getInstance("PKCS12");
		// Loading from null initialises an empty key store.
		keyStore.load(null, null);
		assertEquals("TLS", SslTools.createSslContext(keyStore, Secret.EMPTY).getProtocol());

		// With only "key2" present, the next alias is "key3", not the lowest free number "key1".
		assertEquals("key1", KeyStoreTools.createAlias(keyStore));
		KeyStore.ProtectionParameter protection = new KeyStore.PasswordProtection("pw".toCharArray());
		keyStore.setEntry("key2", new KeyStore.SecretKeyEntry(new SecretKeySpec(new byte[16], "AES")), protection);
		assertEquals("key3", KeyStoreTools.createAlias(keyStore));
	}
}
