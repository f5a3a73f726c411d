package de.obvara.security.virtualkeystore.core;

import de.obvara.security.certificate.IX509Certificate;

/**
 * An object that stands for a certificate.
 */
public interface ICertificateSupport {

	IX509Certificate getCertificate();
}
