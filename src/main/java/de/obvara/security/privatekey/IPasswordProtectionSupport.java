package de.obvara.security.privatekey;

import de.obvara.security.certificate.IX509PublicKeyCertificate;

/**
 * A private key provider that can tell whether a key needs a password.
 */
public interface IPasswordProtectionSupport {

	/**
	 * true if the private key of <code>certificate</code> is protected by a password.
	 */
	boolean isPrivateKeyPasswordProtected(IX509PublicKeyCertificate certificate);
}
