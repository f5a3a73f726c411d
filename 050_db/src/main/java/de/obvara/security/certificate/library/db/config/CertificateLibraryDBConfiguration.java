/*
 * Wires the certificate library's persistence into Spring: the three injected repositories are
 * handed to a SimpleCertificateLibrarian bean, so callers work through the CertificateLibrarian
 * interface instead of the repositories, and a CLNodeProvider bean is registered alongside it.
 */
package de.obvara.security.certificate.library.db.config;

import de.obvara.security.certificate.library.db.librarian.CertificateLibrarian;
import de.obvara.security.certificate.library.db.librarian.SimpleCertificateLibrarian;
import de.obvara.security.certificate.library.db.model.CLCertificateRepository;
import de.obvara.security.certificate.library.db.model.CLFolderRepository;
import de.obvara.security.certificate.library.db.model.CLKeyRepository;
import de.obvara.security.certificate.library.db.node.CLNodeProvider;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;

@Configuration
public class CertificateLibraryDBConfiguration {

	@Autowired
	private CLCertificateRepository certificateItemRepository;

	@Autowired
	private CLKeyRepository keyItemRepository;

	@Autowired
	private CLFolderRepository folderRepository;

	/**
	 * Field injection fills the repositories before Spring calls this bean method, and the
	 * librarian then receives them through its constructor.
	 */
	@Bean
	public CertificateLibrarian certificateLibrarian() {
		return new SimpleCertificateLibrarian(certificateItemRepository,
				keyItemRepository, folderRepository);
	}

	@Bean
	public CLNodeProvider customCertificateLibraryNodeProvider() {
		return new CLNodeProvider();
	}

}
