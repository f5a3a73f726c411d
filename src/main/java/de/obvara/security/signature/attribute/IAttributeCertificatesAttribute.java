package de.obvara.security.signature.attribute;

import de.obvara.security.certificate.IX509AttributeCertificate;

/**
 * Attribute certificates embedded in a signature.
 */
public interface IAttributeCertificatesAttribute extends IAttribute {

	public IX509AttributeCertificate[] getAttributeCertificates();
}
