package de.obvara.model.common.security;

import org.springframework.data.jpa.repository.JpaRepository;

/**
 * The stored private keys.
 */
public interface KeyRepository extends JpaRepository<Key, Integer> {

}
