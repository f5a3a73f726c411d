package de.obvara.security.device.signme.device;

import de.bdr.signme.api.v2.gen.SignerStatus;
import de.obvara.security.app.SecurityApplicationException;
import de.obvara.security.certificate.IX509PublicKeyCertificate;
import de.obvara.security.device.common.CommonPrincipal;
import de.obvara.security.signme.common.ISignMeLevel;

/**
 * A sign-me user (or seal) at a signature level: the user name, the signer status the service
 * reported and, once a signature process exists, the certificate path.
 */
public class SignMePrincipal extends CommonPrincipal {

	private IX509PublicKeyCertificate[] certificatePath;

	private final ISignMeLevel signatureLevel;

	private SignerStatus status;

	private final String username;

	public SignMePrincipal(SignMeDevice device, String username,
			ISignMeLevel signatureLevel) {
		super(device, username + "@" + signatureLevel.getId());
		this.username = username;
		this.signatureLevel = signatureLevel;
	}

	public IX509PublicKeyCertificate[] getCertificatePath() throws SecurityApplicationException {
		return certificatePath;
	}

	/**
	 * The key algorithm of the certificate ("RSA", "EC"), null while no certificate is known.
	 */
	public String getEncryptionAlgorithmName() {
		if (certificatePath == null || certificatePath.length == 0) {
			return null;
		}
		return certificatePath[0].getPublicKey().getAlgorithm();
	}

	public ISignMeLevel getSignatureLevel() {
		return signatureLevel;
	}

	public SignerStatus getStatus() {
		return status;
	}

	public String getUsername() {
		return username;
	}

	public void setCertificatePath(IX509PublicKeyCertificate[] certificatePath) {
		this.certificatePath = certificatePath;
	}

	public void setStatus(SignerStatus status) {
		this.status = status;
	}
}
