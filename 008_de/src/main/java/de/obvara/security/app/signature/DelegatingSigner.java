/*
 * Wraps another signer and forwards every ISigner call to it, taking its device from the wrapped
 * signer. getWrapped narrows the inherited wrapped object back to ISigner. The only constructor
 * takes an ISigner, so the cast matches what was passed in. Subclasses override single calls, as
 * PresentationSigner does with sign.
 */
package de.obvara.security.app.signature;

import de.obvara.security.app.SecurityApplicationException;
import de.obvara.security.app.common.DelegatingSecurityApplication;
import de.obvara.security.certificate.IX509PublicKeyCertificate;

import java.util.Collection;

public class DelegatingSigner extends DelegatingSecurityApplication implements ISigner {

	/**
	 * A null signer fails here with NullPointerException at getDevice, before the superclass runs.
	 */
	public DelegatingSigner(ISigner signer) {
		super(signer.getDevice(), signer);
	}

	public void buildCertificatePath() {
		getWrapped().buildCertificatePath();
	}

	@Override
	public int getApproximatedContainerSize() {
		return getWrapped().getApproximatedContainerSize();
	}

	public IX509PublicKeyCertificate[] getCertificatePath() {
		return getWrapped().getCertificatePath();
	}

	@Override
	public String getEncryptionAlgorithmName() {
		return getWrapped().getEncryptionAlgorithmName();
	}

	public String getPreferredHashAlgorithmName() {
		return getWrapped().getPreferredHashAlgorithmName();
	}

	public Collection<String> getSupportedHashAlgorithmNames() {
		return getWrapped().getSupportedHashAlgorithmNames();
	}

	@Override
	protected ISigner getWrapped() {
		return (ISigner) super.getWrapped();
	}

	public boolean isBasic() {
		return getWrapped().isBasic();
	}

	public byte[] sign(byte[] digestValue) throws SecurityApplicationException {
		return getWrapped().sign(digestValue);
	}

}
