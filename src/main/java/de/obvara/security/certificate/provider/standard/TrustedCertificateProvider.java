/*
 * Builds one process-wide composite of trust anchors on the first call to get, registering the
 * runtime's trust store as its first member; other code adds its own providers to that same
 * instance. The runtime member reads nothing until its first containsCertificate or
 * lookupCertificates call, then answers every later call from the cached collection.
 */
package de.obvara.security.certificate.provider.standard;

import de.obvara.security.certificate.CertificateTools;
import de.obvara.security.certificate.IX509Certificate;
import de.obvara.security.certificate.common.CollectionCertificateProvider;
import de.obvara.security.certificate.filter.IX509CertificateFilter;
import de.obvara.security.certificate.provider.CompositeCertificateProvider;
import de.obvara.security.certificate.provider.ICertificateProvider;

import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

/**
 * The trusted certificates (trust anchors): those the Java runtime trusts, plus any provider
 * registered here (trusted lists, the certificate library's trusted nodes, ...).
 */
public final class TrustedCertificateProvider {

	/**
	 * The trust anchors of the Java runtime's default trust store, read on first lookup.
	 */
	static class RuntimeTrustedCertificates implements ICertificateProvider {

		private ICertificateProvider certificates;

		@Override
		public boolean containsCertificate(IX509Certificate certificate) {
			return getCertificates().containsCertificate(certificate);
		}

		/**
		 * Synchronized so that concurrent first lookups read the trust store only once.
		 */
		protected synchronized ICertificateProvider getCertificates() {
			if (certificates == null) {
				List<IX509Certificate> result = new ArrayList<IX509Certificate>();
				try {
					TrustManagerFactory factory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
					// A null KeyStore makes the factory use the runtime's default trust store.
					factory.init((KeyStore) null);
					for (TrustManager manager : factory.getTrustManagers()) {
						if (manager instanceof X509TrustManager) {
							for (X509Certificate certificate : ((X509TrustManager) manager).getAcceptedIssuers()) {
								// Each accepted issuer is wrapped in the library's certificate
								// type so the collection provider can filter it.
								result.add(CertificateTools.wrapJavaCert(certificate));
							}
						}
					}
				} catch (GeneralSecurityException e) {
					// no runtime trust store: no runtime anchors
				}
				// Cached even when empty or cut short by an error, so a failed read is not
				// retried.
				certificates = new CollectionCertificateProvider(Collections.unmodifiableList(result));
			}
			return certificates;
		}

		@Override
		public Iterator<IX509Certificate> lookupCertificates(IX509CertificateFilter filter) {
			return getCertificates().lookupCertificates(filter);
		}
	}

	private static CompositeCertificateProvider Instance;

	/**
	 * Synchronized so two first callers cannot each create and register a separate composite.
	 */
	static synchronized public CompositeCertificateProvider get() {
		if (Instance == null) {
			Instance = new CompositeCertificateProvider();
			Instance.registerCertificateProvider(new RuntimeTrustedCertificates());
		}
		return Instance;
	}

	private TrustedCertificateProvider() {
		super();
	}
}
