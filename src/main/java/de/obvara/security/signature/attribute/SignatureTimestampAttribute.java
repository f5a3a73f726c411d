/*
 * Holds a fixed array of signature timestamp tokens and always reports the signature timestamp
 * OID.
 */
package de.obvara.security.signature.attribute;

import de.obvara.security.timestamp.ITimestampToken;

/**
 * A plain {@link ISignatureTimestampAttribute}.
 */
public class SignatureTimestampAttribute implements ISignatureTimestampAttribute {

	private final ITimestampToken[] timestamps;

	public SignatureTimestampAttribute(ITimestampToken[] timestamps) {
		super();
		// A null array becomes an empty one, so getTimestamps never returns null.
		this.timestamps = timestamps == null ? new ITimestampToken[0] : timestamps;
	}

	@Override
	public String getOID() {
		return OID;
	}

	@Override
	public ITimestampToken[] getTimestamps() {
		return timestamps;
	}
}
