/*
 * Base for signers that guards each signature with use and time restrictions: sign asks
 * checkRestriction, re-authenticates through deauthenticate and authenticate when a limit is
 * reached, then calls the subclass's basicSign and counts the use. The signing certificate is the
 * first entry of the stored certificate path, so setCertificatePath must supply it before
 * buildCertificatePath can extend it to a chain.
 */
package de.obvara.security.app.signature;

import de.obvara.security.app.SecurityApplicationException;
import de.obvara.security.app.common.CommonSecurityApplication;
import de.obvara.security.app.validation.ValidationTools;
import de.obvara.security.certificate.IX509Certificate;
import de.obvara.security.certificate.IX509PublicKeyCertificate;
import de.obvara.security.device.IDevice;
import de.obvara.security.device.common.IRestrictedDevice;
import de.obvara.tools.presentation.IPresentationSupport;

/**
 * Default base implementation of {@link ISigner}.
 */
public abstract class CommonSigner extends CommonSecurityApplication implements
		IRestrictedDevice, ISigner, IPresentationSupport {
	/**
	 * Maximum signatures per logon; zero or negative disables the check.
	 */
	private int restrictionCount = -1;

	/**
	 * Maximum milliseconds since logon; zero or negative disables the check.
	 */
	private int restrictionTime = -1;

	private IX509PublicKeyCertificate[] certificatePath;

	public CommonSigner(IDevice device) {
		super(device);
	}

	/**
	 * Produce the actual signature of the message digest in <code>buffer</code>
	 * . It is expected that a DigestInfo structure has already been constructed
	 * from the hash bytes calculated from the data to sign and the proper hash
	 * algorithm.
	 * 
	 * @param buffer
	 * @return The signature bytes
	 */
	protected abstract byte[] basicSign(byte[] buffer) throws SignerException;

	public void buildCertificatePath() {
		if (getCertificate() == null) {
			certificatePath = new IX509PublicKeyCertificate[0];
		} else {
			IX509Certificate[] path = ValidationTools
					.getCertificatePath(getCertificate());
			// With no known chain the path is just the signer's own certificate; otherwise the
			// chain is copied, and each element must be an IX509PublicKeyCertificate or arraycopy
			// throws ArrayStoreException.
			if ((path == null) || (path.length == 0)) {
				certificatePath = new IX509PublicKeyCertificate[] { getCertificate() };
			} else {
				certificatePath = new IX509PublicKeyCertificate[path.length];
				System.arraycopy(path, 0, certificatePath, 0, path.length);
			}
		}
	}

	/**
	 * 
	 * @return true if the signer can sign without reauthentication
	 */
	protected boolean checkRestriction() {
		// Example: a limit of 3 with a current use of 3 forces re-authentication, while a use of 2
		// lets signing proceed.
		if ((restrictionCount > 0) && (restrictionCount <= getCurrentUse())) {
			return false;
		}
		if (restrictionTime > 0) {
			long now = System.currentTimeMillis();
			// Example: a limit of 60000 and a logon 70000 ms ago gives 60000 < 70000, so
			// re-authentication is required.
			if (restrictionTime < now - getLogonTime()) {
				return false;
			}
		}
		return true;
	}

	protected IX509PublicKeyCertificate getCertificate() {
		if ((getCertificatePath() == null)
				|| (getCertificatePath().length == 0)) {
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

	public String getLabel() {
		return "Signature device";
	}

	public String getPreferredHashAlgorithmName() {
		return null;
	}

	public int getRestrictionCount() {
		return restrictionCount;
	}

	public int getRestrictionTime() {
		return restrictionTime;
	}

	public String getTip() {
		return getLabel();
	}

	protected void setCertificatePath(
			IX509PublicKeyCertificate[] certificatePath) {
		this.certificatePath = certificatePath;
	}

	public void setRestrictionCount(int restrictionCount) {
		this.restrictionCount = restrictionCount;
	}

	public void setRestrictionTime(int restrictionTime) {
		this.restrictionTime = restrictionTime;
	}

	final public byte[] sign(byte[] buffer) throws SignerException {
		if (!checkRestriction()) {
			deauthenticate();
			try {
				authenticate();
			} catch (SecurityApplicationException e) {
				// Authentication failures surface as a SignerException carrying the underlying
				// cause, or the exception itself when it has none.
				Throwable cause = e.getCause();
				if (cause == null) {
					cause = e;
				}
				throw new SignerException(cause);
			}
		}
		byte[] result = basicSign(buffer);
		// Counted only after basicSign returns, so a failed signature does not use up the
		// restriction count.
		incUseCount();
		return result;
	}

}
