/*
 * Contract for adding, deleting and updating certificates and key references in the library, which
 * SimpleCertificateLibrarian implements with a root folder.
 */
package de.obvara.security.certificate.library.db.librarian;

import de.obvara.model.common.security.Certificate;
import de.obvara.model.common.security.KeyRef;

public interface CertificateLibrarian {
	void addCertificate(Certificate certificate);

	void addKey(KeyRef keyRef);

	void deleteCertificate(Certificate certificate);

	void deleteKey(KeyRef keyRef);

	void updateCertificate(Certificate certificate);
}
