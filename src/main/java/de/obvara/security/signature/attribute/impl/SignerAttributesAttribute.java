/*
 * Holds the certified attributes (attribute certificates) and the claimed attributes (plain X.509
 * attributes) of a signer attributes attribute, and reports the interface's fixed OID. Both arrays
 * are set once in the constructor and returned as stored.
 */
package de.obvara.security.signature.attribute.impl;

import de.obvara.security.certificate.IX509Attribute;
import de.obvara.security.certificate.IX509AttributeCertificate;
import de.obvara.security.signature.attribute.ISignerAttributesAttribute;

/**
 * A plain {@link ISignerAttributesAttribute}.
 */
public class SignerAttributesAttribute implements ISignerAttributesAttribute {

	private final IX509AttributeCertificate[] certifiedAttributes;

	private final IX509Attribute[] claimedAttributes;

	public SignerAttributesAttribute(IX509AttributeCertificate[] certifiedAttributes,
			IX509Attribute[] claimedAttributes) {
		super();
		// A null for either array becomes an empty one, so neither getter returns null.
		this.certifiedAttributes = certifiedAttributes == null ? new IX509AttributeCertificate[0]
				: certifiedAttributes;
		this.claimedAttributes = claimedAttributes == null ? new IX509Attribute[0] : claimedAttributes;
	}

	@Override
	public IX509AttributeCertificate[] getCertifiedAttributes() {
		return certifiedAttributes;
	}

	@Override
	public IX509Attribute[] getClaimedAttributes() {
		return claimedAttributes;
	}

	@Override
	public String getOID() {
		return OID;
	}
}
