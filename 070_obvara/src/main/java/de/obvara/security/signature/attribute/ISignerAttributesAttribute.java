/*
 * Signer-attributes attribute with two parts: certified attributes as attribute certificates, and
 * claimed attributes as plain attributes.
 */
package de.obvara.security.signature.attribute;

import de.obvara.security.certificate.IX509Attribute;
import de.obvara.security.certificate.IX509AttributeCertificate;

public interface ISignerAttributesAttribute extends IAttribute {

	public IX509AttributeCertificate[] getCertifiedAttributes();

	public IX509Attribute[] getClaimedAttributes();

	/**
	 * SignerAttributesAttribute returns this constant from getOID.
	 */
	public static final String OID = "1.2.840.113549.1.9.16.2.18";
}
