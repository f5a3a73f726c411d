package de.obvara.security.signature.attribute;

import de.obvara.security.certificate.IX509Attribute;
import de.obvara.security.certificate.IX509AttributeCertificate;

/**
 * The signer attributes (roles) in the V2 form: certified attributes (attribute certificates) and
 * claimed attributes.
 */
public interface ISignerAttributesV2Attribute extends IAttribute {

	public static final String OID = "0.4.0.19122.1.1";

	public IX509AttributeCertificate[] getCertifiedAttributes();

	public IX509Attribute[] getClaimedAttributes();
}
