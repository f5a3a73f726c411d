package de.obvara.security.app.signature;

import de.obvara.security.app.common.CommonSecurityApplication;
import de.obvara.security.certificate.IX509PublicKeyCertificate;
import de.obvara.security.device.common.DelegatingRestrictedDevice;
import de.obvara.security.device.common.IRestrictedDevice;
import de.obvara.tools.adapter.IAdapterSupport;
import de.obvara.tools.presentation.IPresentationSupport;

import java.util.Collection;

/**
 * Wraps another signer and forwards signing, certificate and algorithm queries to it, while
 * presentation methods use the wrapped signer's own presentation when it offers one and otherwise
 * fall back to this class's name. Disposing the wrapper also disposes the wrapped signer. The
 * constructor needs a non-null signer because it reads that signer's device first.
 */
public class DelegatingSigner extends CommonSecurityApplication implements
		ISigner, IAdapterSupport, IPresentationSupport {
	final private ISigner wrapped;

	/**
	 * Created lazily by getAdapter and reused for every later request.
	 */
	private IRestrictedDevice restrictedDevice;

	public DelegatingSigner(ISigner wrapped) {
		super(wrapped.getDevice());
		this.wrapped = wrapped;
	}

	@Override
	protected void basicDispose() {
		super.basicDispose();
		if (getWrapped() != null) {
			getWrapped().dispose();
		}
	}

	protected String basicGetLabel() {
		return getClass().getName();
	}

	public void buildCertificatePath() {
		getWrapped().buildCertificatePath();
	}

	/**
	 * {@inheritDoc}
	 * 
	 * Check if the adapter is a base type for our wrapped device. If yes,
	 * return an appropriate delegate.
	 */
	@SuppressWarnings("unchecked")
	public Object getAdapter(Class c) {
		// Matches when c is IRestrictedDevice or one of its supertypes, such as Object; any other
		// class yields null, as does a wrapped signer that is not restricted.
		if (c.isAssignableFrom(IRestrictedDevice.class)) {
			if (getWrapped() instanceof IRestrictedDevice) {
				if (restrictedDevice == null) {
					restrictedDevice = new DelegatingRestrictedDevice(
							(IRestrictedDevice) wrapped);
				}
				return restrictedDevice;
			}
			return null;
		}
		return null;
	}

	public int getApproximatedContainerSize() {
		return getWrapped().getApproximatedContainerSize();
	}

	public IX509PublicKeyCertificate[] getCertificatePath() {
		return getWrapped().getCertificatePath();
	}

	/**
	 * Without wrapped presentation support this resolves through getTip and getLabel to
	 * basicGetLabel, that is, the class name.
	 */
	public String getDescription() {
		if (getWrapped() instanceof IPresentationSupport) {
			return ((IPresentationSupport) getWrapped()).getDescription();
		}
		return getTip();
	}

	public String getEncryptionAlgorithmName() {
		return getWrapped().getEncryptionAlgorithmName();
	}

	public String getIconName() {
		if (getWrapped() instanceof IPresentationSupport) {
			return ((IPresentationSupport) getWrapped()).getIconName();
		}
		return null;
	}

	public String getLabel() {
		if (getWrapped() instanceof IPresentationSupport) {
			return ((IPresentationSupport) getWrapped()).getLabel();
		}
		return basicGetLabel();
	}

	public String getPreferredHashAlgorithmName() {
		return getWrapped().getPreferredHashAlgorithmName();
	}

	public Collection<String> getSupportedHashAlgorithmNames() {
		return getWrapped().getSupportedHashAlgorithmNames();
	}

	public String getTip() {
		if (getWrapped() instanceof IPresentationSupport) {
			return ((IPresentationSupport) getWrapped()).getTip();
		}
		return getLabel();
	}

	protected ISigner getWrapped() {
		return wrapped;
	}

	public boolean isBasic() {
		return getWrapped().isBasic();
	}

	public byte[] sign(byte[] buffer) throws SignerException {
		return getWrapped().sign(buffer);
	}

	@Override
	public String toString() {
		// Returns the same text as getLabel, so a wrapper without presentation support prints its
		// class name.
		return getLabel();
	}

}
