package de.obvara.model.common.security;

import java.util.Optional;

import org.springframework.data.jpa.repository.JpaRepository;

/**
 * The references from certificates to their keys.
 */
public interface KeyRefRepository extends JpaRepository<KeyRef, Integer> {

	public Optional<KeyRef> findByCertificate(Certificate certificate);

}
