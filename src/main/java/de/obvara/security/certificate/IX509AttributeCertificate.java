package de.obvara.security.certificate;

/**
 * An X.509 attribute certificate (RFC 5755).
 */
public interface IX509AttributeCertificate extends IX509Certificate {
	//
}
