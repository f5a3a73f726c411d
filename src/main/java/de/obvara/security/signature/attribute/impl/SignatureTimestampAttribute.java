/*
 * Adds nothing to its same-named superclass in the attribute package; the constructor passes the
 * timestamp tokens straight to it.
 */
package de.obvara.security.signature.attribute.impl;

import de.obvara.security.timestamp.ITimestampToken;

/**
 * A plain {@link de.obvara.security.signature.attribute.ISignatureTimestampAttribute}.
 */
public class SignatureTimestampAttribute extends de.obvara.security.signature.attribute.SignatureTimestampAttribute {

	public SignatureTimestampAttribute(ITimestampToken[] timestamps) {
		super(timestamps);
	}
}
