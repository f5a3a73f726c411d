package de.obvara.security.certificate.trustrepository;

import de.obvara.security.certificate.provider.ICertificateProvider;

/**
 * Where the product's trust anchors come from.
 */
public interface ITrustRepository {

	/**
	 * The trusted root certificates.
	 */
	public ICertificateProvider getRootCertificates();
}
