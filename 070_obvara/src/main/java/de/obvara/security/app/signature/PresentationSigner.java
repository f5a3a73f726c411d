package de.obvara.security.app.signature;

/**
 * A special wrapper for ISigner to make usage for presentation safe. (It is not
 * possible to sign a document through this delegate)
 * 
 */
public class PresentationSigner extends DelegatingSigner {

	public PresentationSigner(ISigner wrapped) {
		super(wrapped);
	}

	/**
	 * Does not call super either, so neither the wrapped signer nor this wrapper's inherited
	 * disposal runs.
	 */
	@Override
	protected void basicDispose() {
		// never dispose the delegate.
	}

	/**
	 * Always throws, so a presentation wrapper can never produce a signature.
	 */
	@Override
	public byte[] sign(byte[] buffer) throws SignerException {
		throw new SignerException("Illegal operation on presentation signer");
	}
}
