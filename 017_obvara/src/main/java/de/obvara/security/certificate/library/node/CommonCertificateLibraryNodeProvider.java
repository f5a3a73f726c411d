/*
 * Base for node providers that register themselves with the certificate library once the container
 * has constructed them. It reaches the library through the service locator.
 */
package de.obvara.security.certificate.library.node;

import de.obvara.security.certificate.library.core.CertificateLibrary;

import jakarta.annotation.PostConstruct;

/**
 * A common base class for {@link ICertificateLibraryNodeProvider}
 * implementations.
 * 
 */
public abstract class CommonCertificateLibraryNodeProvider implements ICertificateLibraryNodeProvider {

	protected CommonCertificateLibraryNodeProvider() {
		super();
	}

	@PostConstruct
	public void register() {
		CertificateLibrary.get().addCertificateLibraryNodeProvider(this);
	}

}
