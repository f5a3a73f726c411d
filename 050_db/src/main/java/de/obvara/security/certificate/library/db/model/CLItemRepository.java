/*
 * Repository over all library items of any subtype, keyed by integer id.
 */
package de.obvara.security.certificate.library.db.model;

import org.springframework.data.jpa.repository.JpaRepository;
import org.springframework.stereotype.Repository;

@Repository
public interface CLItemRepository extends JpaRepository<CLItem, Integer> {
}
