package de.obvara.model.common.security;

import org.springframework.data.jpa.repository.JpaRepository;

/**
 * The stored certificates.
 */
public interface CertificateRepository extends JpaRepository<Certificate, Integer> {

}
