package de.obvara.security.signature.attribute;

import de.obvara.security.certificate.IX509Attribute;
import de.obvara.security.certificate.IX509AttributeCertificate;

/**
 * The signer attributes (roles): certified attributes (attribute certificates) and claimed
 * attributes.
 * <p>
 * Newer form of 070's interface of the same name (claimed attributes as {@link IX509Attribute}).
 */
public interface ISignerAttributesAttribute extends IAttribute {

	public static final String OID = "1.2.840.113549.1.9.16.2.18";

	public IX509AttributeCertificate[] getCertifiedAttributes();

	public IX509Attribute[] getClaimedAttributes();
}
