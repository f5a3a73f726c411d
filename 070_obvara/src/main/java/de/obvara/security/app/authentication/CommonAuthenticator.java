package de.obvara.security.app.authentication;

import de.obvara.security.app.common.CommonSecurityApplication;
import de.obvara.security.app.validation.ValidationTools;
import de.obvara.security.certificate.IX509Certificate;
import de.obvara.security.certificate.IX509PublicKeyCertificate;
import de.obvara.security.device.IDevice;
import de.obvara.tools.presentation.IPresentationSupport;

/**
 * Support facilities for implementing an {@link IAuthenticator}.
 */
public abstract class CommonAuthenticator extends CommonSecurityApplication
		implements IAuthenticator, IPresentationSupport {

	private IX509PublicKeyCertificate[] certificatePath;

	public CommonAuthenticator(IDevice device) {
		super(device);
	}

	/**
	 * Perform a specific authentication operation.
	 * <p>
	 * The user has been identified, authorized and activated.
	 * 
	 * @param data
	 * @return The signature bytes.
	 * @throws AuthenticatorException
	 */
	protected abstract byte[] basicSign(byte[] data)
			throws AuthenticatorException;

	@Override
	public void buildCertificatePath() {
		if (getCertificate() == null) {
			this.certificatePath = new IX509PublicKeyCertificate[0];
			return;
		}
		IX509Certificate[] certificates = ValidationTools
				.getCertificatePath(getCertificate());
		if (certificates == null || certificates.length == 0) {
			this.certificatePath = new IX509PublicKeyCertificate[] { getCertificate() };
		} else {
			IX509PublicKeyCertificate[] publicKeyCertificates = new IX509PublicKeyCertificate[certificates.length];
			System.arraycopy(certificates, 0, publicKeyCertificates, 0,
					certificates.length);
			this.certificatePath = publicKeyCertificates;
		}
	}

	protected IX509PublicKeyCertificate getCertificate() {
		if (getCertificatePath() == null || getCertificatePath().length == 0) {
			return null;
		}
		return getCertificatePath()[0];
	}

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

	@Override
	public String getLabel() {
		return "Authentication application"; //$NON-NLS-1$
	}

	@Override
	public String getTip() {
		return getLabel();
	}

	protected void setCertificatePath(
			IX509PublicKeyCertificate[] certificatePath) {
		this.certificatePath = certificatePath;
	}

	/**
	 * Sign the <code>data</code> and count the use of this application.
	 * 
	 * @param data
	 *            The data to be signed.
	 * @return A byte[] containing the signature.
	 */
	@Override
	public final byte[] sign(byte[] data) throws AuthenticatorException {
		byte[] sign = basicSign(data);
		incUseCount();
		return sign;
	}

}
