/*
 * Finds the private key for a certificate through the key provider that PrivateKeyProviderTools
 * resolves for it. Each method repeats that lookup and treats a null provider as "no private key".
 */
package de.obvara.security.privatekey;

import de.obvara.security.certificate.IX509PublicKeyCertificate;
import de.obvara.tools.authenticate.IPasswordProvider;

import java.io.IOException;
import java.security.PrivateKey;
import java.security.UnrecoverableKeyException;

public class PrivateKeyTools {
	public static PrivateKey getPrivateKey(IX509PublicKeyCertificate cert, IPasswordProvider passwordProvider)
			throws UnrecoverableKeyException, IOException {
		IPrivateKeyProvider keyProvider = PrivateKeyProviderTools.getKeyProvider(cert);
		if (keyProvider == null) {
			return null;
		}
		return keyProvider.getPrivateKey(cert, passwordProvider);
	}

	public static boolean hasPrivateKey(IX509PublicKeyCertificate cert) {
		IPrivateKeyProvider keyProvider = PrivateKeyProviderTools.getKeyProvider(cert);
		return keyProvider != null;
	}

	public static boolean isPrivateKeyPasswordProtected(IX509PublicKeyCertificate cert) {
		IPrivateKeyProvider keyProvider = PrivateKeyProviderTools.getKeyProvider(cert);
		if (keyProvider == null) {
			return false;
		}
		if (keyProvider instanceof IPasswordProtectionSupport) {
			return ((IPasswordProtectionSupport) keyProvider).isPrivateKeyPasswordProtected(cert);
		}
		// A provider without IPasswordProtectionSupport is reported as password protected, the
		// cautious answer; only a missing provider yields false.
		return true;
	}
}
