/*
 * Signer used for display only. It forwards all queries to the wrapped signer, but sign always
 * throws, and dispose does nothing, so the wrapped signer is left intact.
 */
package de.obvara.security.app.signature;

import de.obvara.security.app.SecurityApplicationException;

public class PresentationSigner extends DelegatingSigner {

	public PresentationSigner(ISigner signer) {
		super(signer);
	}

	@Override
	public void dispose() {
		// just ignore
	}

	@Override
	public byte[] sign(byte[] digestValue) throws SecurityApplicationException {
		throw new SecurityApplicationException("Illegal operation on presentation signer");
	}
}
