/*
 * Spring configuration that registers a RootCertificateContainerNodeProvider as a bean of type
 * ICertificateLibraryNodeProvider, so the Spring container creates it and manages its lifecycle.
 */
package de.obvara.component.spring.certificate.library.common;

import de.obvara.security.certificate.library.node.ICertificateLibraryNodeProvider;
import de.obvara.security.certificate.library.root.RootCertificateContainerNodeProvider;

import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;

@Configuration
public class CertificateLibraryCommonConfiguration {

	@Bean
	public ICertificateLibraryNodeProvider rootCertificateContainerNodeProvider() {
		return new RootCertificateContainerNodeProvider();
	}

}
