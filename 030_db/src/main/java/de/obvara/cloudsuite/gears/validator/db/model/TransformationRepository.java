/*
 * Spring Data repository for Transformation with Long ids, offering CRUD, paging and
 * Specification-based queries.
 */
package de.obvara.cloudsuite.gears.validator.db.model;

import org.springframework.data.jpa.repository.JpaRepository;
import org.springframework.data.jpa.repository.JpaSpecificationExecutor;
import org.springframework.stereotype.Repository;

@Repository
public interface TransformationRepository extends //
		JpaRepository<Transformation, Long>, //
		JpaSpecificationExecutor<Transformation> //
{

	/**
	 * Derived query on the name property: it returns null when no row matches and throws
	 * IncorrectResultSizeDataAccessException when several rows do.
	 */
	public Transformation findByName(String name);

}
