/*
 * Finds top-level folders. findRoot matches by name only among folders with no parent, so a nested
 * folder with the same name is not returned.
 */
package de.obvara.security.certificate.library.db.model;

import java.util.Optional;

import org.springframework.data.jpa.repository.JpaRepository;
import org.springframework.data.jpa.repository.JpaSpecificationExecutor;
import org.springframework.data.jpa.repository.Query;
import org.springframework.data.repository.query.Param;
import org.springframework.stereotype.Repository;

@Repository
public interface CLFolderRepository extends JpaRepository<CLFolder, Integer>,
		JpaSpecificationExecutor<CLFolder> {
	@Query("SELECT f FROM CLFolder f WHERE f.name = :name AND f.parent is null")
	public Optional<CLFolder> findRoot(@Param("name") String name);
}
