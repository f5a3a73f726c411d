/*
 * Checks that a SpringCertificateProviderRegistry bean links the context's ICertificateProvider
 * beans into the global lookup returned by CertificateProvider.get. The only provider bean holds
 * Carol's certificate, so the global lookup should find her only between the start and the close
 * of the context.
 */
package de.obvara.security.certificate.provider;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import de.obvara.security.certificate.IX509Certificate;
import de.obvara.security.certificate.IX509PublicKeyCertificate;
import de.obvara.security.certificate.filter.IX509CertificateFilter;
import de.obvara.security.identity.Identity;
import de.obvara.security.provider.BouncyCastleProviderInstaller;
import de.obvara.tools.functor.Args;

import java.util.Collections;
import java.util.Iterator;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.springframework.context.annotation.AnnotationConfigApplicationContext;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;

/**
 * Certificate provider beans join the global lookup while the context runs, and leave it when it
 * closes.
 */
class SpringCertificateProviderRegistryTest {

	@BeforeAll
	static void installProvider() {
		new BouncyCastleProviderInstaller().install();
	}

	/**
	 * Set by the test before the context starts; the bean's methods read it on each call, not when
	 * the bean is created.
	 */
	static IX509PublicKeyCertificate carol;

	@Configuration
	static class Config {
		@Bean
		public ICertificateProviderRegistry certificateProviderRegistry() {
			return new SpringCertificateProviderRegistry();
		}

		@Bean
		public ICertificateProvider carolProvider() {
			return new ICertificateProvider() {
				@Override
				public boolean containsCertificate(IX509Certificate certificate) {
					// Compares by reference, so only the exact Carol instance counts as contained.
					return certificate == carol;
				}

				@Override
				public Iterator<IX509Certificate> lookupCertificates(IX509CertificateFilter filter) {
					// Ignores the filter and always yields Carol alone.
					return Collections.<IX509Certificate> singletonList(carol).iterator();
				}
			};
		}
	}

	@Test
	void providerBeansJoinGlobalLookupUntilClose() throws Exception {
		carol = Identity.create("carol", Args.createNamed("certificate", Args.createNamed("commonName", "Carol"),
				"key", Args.createNamed("keySize", 1024))).getEntity().getCertificate();
		// Checked before the context exists, so a positive answer inside the block can only come
		// from the registered bean.
		assertFalse(CertificateProvider.get().containsCertificate(carol));
		try (AnnotationConfigApplicationContext context = new AnnotationConfigApplicationContext(Config.class)) {
			assertTrue(CertificateProvider.get().containsCertificate(carol));
		}
		// After close the lookup misses Carol again.
		assertFalse(CertificateProvider.get().containsCertificate(carol));
	}
}
