package de.obvara.security.app.signature;

import de.obvara.security.device.common.CommonDevice;
import de.obvara.tools.expression.ResolveProperty;

/**
 * An {@link ISigner} where disposing has no effect. The real dispose() needs to
 * be called explicitly on the {@link ImmortalSigner}.
 * 
 * 
 */
public class ImmortalSigner extends DelegatingSigner<ISigner> {

	/**
	 * The device is taken from the wrapped signer and must be a CommonDevice, otherwise the cast
	 * throws ClassCastException.
	 */
	public ImmortalSigner(ISigner wrapped) {
		super((CommonDevice) wrapped.getDevice(), wrapped);
	}

	@Override
	public void dispose() {
		// do nothing
	}

	/**
	 * This is the only way to dispose the wrapped signer, because dispose is a no-op.
	 */
	public void disposeReally() {
		getWrapped().dispose();
	}

	@ResolveProperty(property = "signatureLabel")
	public String getSignatureLabel() {
		// Only a CommonSigner supplies a label. Any other signer gives an empty string.
		if (getWrapped() instanceof CommonSigner) {
			return ((CommonSigner) getWrapped()).getSignatureLabel();
		}
		return "";
	}

}
