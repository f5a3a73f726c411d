/*
 * Base for authenticators that keep a certificate path whose first element is the authenticator's
 * own certificate, and the key size helpers read that element. Subclasses supply the raw signature
 * in basicSign, and sign wraps it so that each successful use is counted for the restriction
 * checks of the base application.
 */
package de.obvara.security.app.authentication;

import de.obvara.security.app.SecurityApplicationException;
import de.obvara.security.app.common.CommonSecurityApplication;
import de.obvara.security.app.validation.ValidationTools;
import de.obvara.security.certificate.IX509Certificate;
import de.obvara.security.certificate.IX509PublicKeyCertificate;
import de.obvara.security.device.IDevice;
import de.obvara.tools.presentation.IPresentationSupport;

/**
 * Common base class for {@link IAuthenticator} implementation. Holds common
 * functionality like the access to the keys and certificates.
 * 
 */
abstract public class CommonAuthenticator extends CommonSecurityApplication
		implements IAuthenticator, IPresentationSupport {

	/**
	 * Null until set; getCertificate treats null and empty alike as no certificate.
	 */
	private IX509PublicKeyCertificate[] certificatePath;

	public CommonAuthenticator(IDevice device) {
		super(device);
	}

	abstract protected byte[] basicSign(byte[] data)
			throws SecurityApplicationException;

	/**
	 * Build the certificate path.
	 * 
	 * @see ValidationTools#getCertificatePath(IX509Certificate)
	 */
	@Override
	public void buildCertificatePath() {
		// The rebuild starts from the current first element, so a path must be set with
		// setCertificatePath beforehand; otherwise the result is empty.
		if (getCertificate() == null) {
			certificatePath = new IX509PublicKeyCertificate[0];
			return;
		}
		IX509Certificate[] iPath = ValidationTools
				.getCertificatePath(getCertificate());
		if (null == iPath || (iPath.length == 0)) {
			certificatePath = new IX509PublicKeyCertificate[] { getCertificate() };
		} else {
			certificatePath = new IX509PublicKeyCertificate[iPath.length];
			// Each element of the found path must be an IX509PublicKeyCertificate, or arraycopy
			// throws ArrayStoreException.
			System.arraycopy(iPath, 0, certificatePath, 0, iPath.length);
		}
	}

	protected IX509PublicKeyCertificate getCertificate() {
		if (getCertificatePath() == null || getCertificatePath().length == 0) {
			return null;
		}
		return getCertificatePath()[0];
	}

	/**
	 * @see IAuthenticator#getCertificatePath()
	 */
	@Override
	public IX509PublicKeyCertificate[] getCertificatePath() {
		return certificatePath;
	}

	@Override
	public String getDescription() {
		return getTip();
	}

	@Override
	public String getIconName() {
		return "icons/security/authenticator"; //$NON-NLS-1$
	}

	protected int getKeyBitSize() {
		if (getCertificate() == null) {
			return 0;
		}
		return getCertificate().getKeyBitSize();
	}

	protected int getKeyByteSize() {
		if (getCertificate() == null) {
			return 0;
		}
		// Rounds up, so 1024 bits give 128 bytes and 1025 bits give 129; without a certificate the
		// result is 0.
		return (getCertificate().getKeyBitSize() + 7) / 8;
	}

	@Override
	public String getLabel() {
		return "Authentication application"; //$NON-NLS-1$
	}

	@Override
	public String getTip() {
		return getLabel();
	}

	protected void setCertificatePath(IX509PublicKeyCertificate[] certificatePath) {
		this.certificatePath = certificatePath;
	}

	@Override
	public final byte[] sign(byte[] digestInfoData)
			throws SecurityApplicationException {
		try {
			byte[] signature = basicSign(digestInfoData);
			// Counted only after basicSign returns, so failed attempts do not use up the
			// restriction count.
			incUseCount();
			return signature;
		} finally {
		}
	}

}
