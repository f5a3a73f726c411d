package de.obvara.security.virtualkeystore;

import de.obvara.security.certificate.IX509Certificate;

import java.io.IOException;
import java.security.GeneralSecurityException;

/**
 * A resolver that reads the certificate of a virtual key store entry from its path.
 */
public interface ICertificateResolver extends IResolver {

	public IX509Certificate getCertificate() throws IOException, GeneralSecurityException;
}
