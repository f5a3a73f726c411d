package de.obvara.security.app.authentication;

import de.obvara.security.app.ISecurityApplication;
import de.obvara.security.certificate.IX509PublicKeyCertificate;

/**
 * This is the basic interface for an authentication operation with a
 * cryptographic device.
 * <p>
 * An authenticator provides operations for signing data and returning the
 * corresponding certificates.
 */
public interface IAuthenticator extends ISecurityApplication {

	/**
	 * Build a complete certificate path for this {@link IAuthenticator}.
	 */
	void buildCertificatePath();

	/**
	 * @return The complete, ordered certificate path for this
	 *         {@link IAuthenticator}.
	 */
	IX509PublicKeyCertificate[] getCertificatePath();

	/**
	 * Sign the data using the public private key that is the result of the
	 * {@link #authenticate()} activation of the device.
	 * <p>
	 * For this, it is necessary to call {@link #authenticate()} before.
	 * 
	 * @param data
	 *            The data to be signed.
	 * @return The signature data.
	 * @throws AuthenticatorException
	 */
	byte[] sign(byte[] data) throws AuthenticatorException;

}
