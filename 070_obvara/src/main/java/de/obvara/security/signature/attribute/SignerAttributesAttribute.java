/*
 * Holds certified and claimed signer attributes in final fields and hands back the same arrays on
 * each call. Its OID comes from the interface constant, so the two cannot diverge.
 */
package de.obvara.security.signature.attribute;

import de.obvara.security.certificate.IX509Attribute;
import de.obvara.security.certificate.IX509AttributeCertificate;

public class SignerAttributesAttribute implements ISignerAttributesAttribute {

	private final IX509AttributeCertificate[] certifiedAttributes;

	private final IX509Attribute[] claimedAttributes;

	public SignerAttributesAttribute(IX509AttributeCertificate[] certifiedAttributes, IX509Attribute[] claimedAttributes) {
		// Both arrays must be non-null, though empty arrays pass. The check runs only with
		// assertions enabled.
		assert certifiedAttributes != null;
		assert claimedAttributes != null;
		this.certifiedAttributes = certifiedAttributes;
		this.claimedAttributes = claimedAttributes;
	}

	public IX509AttributeCertificate[] getCertifiedAttributes() {
		return certifiedAttributes;
	}

	public IX509Attribute[] getClaimedAttributes() {
		return claimedAttributes;
	}

	/**
	 * Uses the interface constant rather than a literal, so this value always matches
	 * ISignerAttributesAttribute.OID.
	 */
	public String getOID() {
		return ISignerAttributesAttribute.OID;
	}

}
