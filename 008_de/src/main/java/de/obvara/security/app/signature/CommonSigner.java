/*
 * Base signer that keeps a certificate path whose first element is the signing certificate. It
 * wraps the subclass basicSign with a restriction check and use counting. buildCertificatePath
 * reads the current certificate from the path itself, so a path must already be installed through
 * setCertificatePath. Without one it yields an empty array.
 */
package de.obvara.security.app.signature;

import de.obvara.security.app.SecurityApplicationException;
import de.obvara.security.app.common.CommonSecurityApplication;
import de.obvara.security.app.validation.ValidationTools;
import de.obvara.security.certificate.IX509Certificate;
import de.obvara.security.certificate.IX509PublicKeyCertificate;
import de.obvara.security.device.IDevice;
import de.obvara.tools.presentation.IPresentationSupport;

public abstract class CommonSigner extends CommonSecurityApplication implements ISigner,
		IPresentationSupport {

	private IX509PublicKeyCertificate[] certificatePath;

	public CommonSigner(IDevice device) {
		super(device);
	}

	protected abstract byte[] basicSign(byte[] bytes) throws SecurityApplicationException;

	/**
	 * When ValidationTools finds no path, the path becomes the current certificate alone.
	 * Otherwise the found path is copied, and every entry must then be an
	 * IX509PublicKeyCertificate, or arraycopy throws ArrayStoreException.
	 */
	public void buildCertificatePath() {
		if (getCertificate() == null) {
			certificatePath = new IX509PublicKeyCertificate[0];
		} else {
			IX509Certificate[] path = ValidationTools.getCertificatePath(getCertificate());
			if (path == null || path.length == 0) {
				certificatePath = new IX509PublicKeyCertificate[] { getCertificate() };
			} else {
				certificatePath = new IX509PublicKeyCertificate[path.length];
				System.arraycopy(path, 0, certificatePath, 0, path.length);
			}
		}
	}

	protected IX509PublicKeyCertificate getCertificate() {
		if (getCertificatePath() == null || getCertificatePath().length == 0) {
			return null;
		}
		return getCertificatePath()[0];
	}

	public IX509PublicKeyCertificate[] getCertificatePath() {
		return certificatePath;
	}

	public String getDescription() {
		return getTip();
	}

	public String getIconName() {
		return "icons/security/signer";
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
		// Rounds bits up to whole bytes: 2048 bits gives 2055/8 = 256, and 1025 bits gives 129.
		return (getCertificate().getKeyBitSize() + 7) / 8;
	}

	public String getLabel() {
		return "Signature device";
	}

	public String getPreferredHashAlgorithmName() {
		return null;
	}

	public String getTip() {
		return getLabel();
	}

	protected void setCertificatePath(IX509PublicKeyCertificate[] certificatePath) {
		this.certificatePath = certificatePath;
	}

	/**
	 * If checkRestriction fails, the signer re-authenticates before signing. The use count rises
	 * only after basicSign returns, so a signature that throws is not counted.
	 */
	public final byte[] sign(byte[] digestValue) throws SecurityApplicationException {
		try {
			if (!checkRestriction()) {
				deauthenticate();
				authenticate();
			}
			byte[] data = basicSign(digestValue);
			incUseCount();
			return data;
		} finally {
		}
	}

}
