/*
 * Spring Data repository for key items. Its derived queries on the keyRef association let the
 * librarian skip duplicate adds and find items to delete.
 */
package de.obvara.security.certificate.library.db.model;

import de.obvara.model.common.security.KeyRef;

import java.util.Optional;

import org.springframework.data.jpa.repository.JpaRepository;
import org.springframework.data.jpa.repository.JpaSpecificationExecutor;
import org.springframework.stereotype.Repository;

@Repository
public interface CLKeyRepository extends JpaRepository<CLKey, Integer>,
		JpaSpecificationExecutor<CLKey> {

	public boolean existsByKeyRef(KeyRef keyRef);

	public Optional<CLKey> findByKeyRef(KeyRef keyRef);
}
