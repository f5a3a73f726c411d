package de.obvara.security.app.authentication;

import de.obvara.security.app.ISecurityApplication;
import de.obvara.security.app.SecurityApplicationException;
import de.obvara.security.certificate.IX509PublicKeyCertificate;

public interface IAuthenticator extends ISecurityApplication {

	/**
	 * Build the certificate path.
	 * 
	 * @see ValidationTools#getCertificatePath(IX509Certificate)
	 */
	public void buildCertificatePath();

	public IX509PublicKeyCertificate[] getCertificatePath();

	/**
	 * Sign <code>digestInfoData</code> with the private key of the user.
	 * 
	 * @throws SecurityApplicationException
	 */
	public byte[] sign(byte[] digestInfoData) throws SecurityApplicationException;

}
