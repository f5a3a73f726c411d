/*
 * Spring Data repository for certificate items. Both methods are derived queries on the
 * certificate association, which the librarian uses to skip duplicate adds and to find the item to
 * delete.
 */
package de.obvara.security.certificate.library.db.model;

import de.obvara.model.common.security.Certificate;

import java.util.Optional;

import org.springframework.data.jpa.repository.JpaRepository;
import org.springframework.data.jpa.repository.JpaSpecificationExecutor;
import org.springframework.stereotype.Repository;

@Repository
public interface CLCertificateRepository
		extends JpaRepository<CLCertificate, Integer>,
		JpaSpecificationExecutor<CLCertificate> {

	public boolean existsByCertificate(Certificate certificate);

	public Optional<CLCertificate> findByCertificate(Certificate certificate);

}
