package de.obvara.security.certificate.trustrepository;

import de.obvara.security.certificate.provider.ICertificateProvider;
import de.obvara.security.certificate.provider.standard.TrustedCertificateProvider;

/**
 * The trust repository of the trusted certificates ({@link TrustedCertificateProvider}). Creating
 * one (e.g. as a Spring bean) makes it the current {@link TrustRepository}.
 */
public class DefaultTrustRepository implements ITrustRepository {

	public DefaultTrustRepository() {
		super();
		TrustRepository.set(this);
	}

	@Override
	public ICertificateProvider getRootCertificates() {
		return TrustedCertificateProvider.get();
	}
}
