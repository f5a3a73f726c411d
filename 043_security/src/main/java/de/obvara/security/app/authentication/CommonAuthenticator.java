/*
 * Base class for authenticators on a local device. The certificate path is stored once, and its
 * first entry serves as the authenticator's own certificate. Each signature comes from the
 * subclass's basicSign and then counts as one use.
 */
package de.obvara.security.app.authentication;

import de.obvara.security.app.SecurityApplicationException;
import de.obvara.security.app.common.LocalSecurityApplication;
import de.obvara.security.app.validation.ValidationTools;
import de.obvara.security.certificate.IX509Certificate;
import de.obvara.security.certificate.IX509PublicKeyCertificate;
import de.obvara.security.device.common.CommonDevice;

/**
 * An abstract {@link IAuthenticator} implementation.
 */
abstract public class CommonAuthenticator extends LocalSecurityApplication
		implements IAuthenticator {

	private IX509PublicKeyCertificate[] certificatePath;

	protected CommonAuthenticator(CommonDevice device) {
		super(device);
	}

	/**
	 * Strategy method for the basic sign operation
	 * 
	 * @param data
	 *            The data to be signed
	 * 
	 * @return The signature value
	 * 
	 * @throws SecurityApplicationException
	 *             if performing the sign operation failed.
	 */
	abstract protected byte[] basicSign(byte[] data)
			throws SecurityApplicationException;

	@Override
	public void buildCertificatePath() {
		// getCertificate reads the first entry of the current path. If no path has been set yet,
		// or the path is empty, the result is null and the path becomes empty. So
		// setCertificatePath must supply at least the own certificate first.
		if (getCertificate() == null) {
			certificatePath = new IX509PublicKeyCertificate[0];
			return;
		}
		IX509Certificate[] path = ValidationTools.getCertificatePath(getCertificate());
		// If no chain can be resolved, the path keeps just the own certificate, so it stays
		// non-empty and getCertificate still finds it.
		if (path == null || path.length == 0) {
			certificatePath = new IX509PublicKeyCertificate[] { getCertificate() };
		} else {
			certificatePath = new IX509PublicKeyCertificate[path.length];
			System.arraycopy(path, 0, certificatePath, 0, path.length);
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
	public String getIconName() {
		return "security/authenticator";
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
		// round up to whole bytes
		int bitSize = getCertificate().getKeyBitSize();
		// Adding 7 before dividing rounds up: 1024 bits give 128 bytes, and 1025 bits give 129.
		return (bitSize + 7) / 8;
	}

	@Override
	public String getLabel() {
		return "Authentication application";
	}

	protected void setCertificatePath(
			IX509PublicKeyCertificate[] certificatePath) {
		this.certificatePath = certificatePath;
	}

	@Override
	public final byte[] sign(byte[] data) throws SecurityApplicationException {
		// The use count rises only after basicSign returns, so a signing that throws is not
		// counted.
		byte[] result = basicSign(data);
		incUseCount();
		return result;
	}

}
