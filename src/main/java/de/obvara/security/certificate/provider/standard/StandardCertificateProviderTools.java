package de.obvara.security.certificate.provider.standard;

import de.obvara.security.certificate.IX509Certificate;
import de.obvara.security.certificate.provider.CertificateProviderTools;
import de.obvara.security.certificate.provider.ICertificateProvider;

/**
 * Look-ups in the standard certificate providers.
 */
public class StandardCertificateProviderTools {

	/**
	 * The entry of provider that is the given certificate (same encoding); null if provider does
	 * not hold it.
	 */
	static public IX509Certificate lookupStoredCertificate(ICertificateProvider provider, IX509Certificate certificate) {
		if (certificate == null) {
			return null;
		}
		return CertificateProviderTools.lookupCertificate(provider, certificate);
	}

	private StandardCertificateProviderTools() {
		super();
	}
}
