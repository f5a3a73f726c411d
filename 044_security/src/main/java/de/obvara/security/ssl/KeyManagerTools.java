package de.obvara.security.ssl;

import de.obvara.security.certificate.IX509PublicKeyCertificate;
import de.obvara.security.keystore.KeyStoreTools;
import de.obvara.tools.crypto.Secret;

import java.io.IOException;
import java.security.GeneralSecurityException;
import java.security.KeyStore;

import javax.net.ssl.KeyManager;
import javax.net.ssl.KeyManagerFactory;

/**
 * Auxiliaries for {@link KeyManager} setup.
 * 
 */
public class KeyManagerTools {

	/**
	 * Create a X509KeyManager for this {@link IX509PublicKeyCertificate}.
	 * 
	 * @param certificate
	 *            The {@link IX509PublicKeyCertificate} the {@link KeyManager}
	 *            will run for.
	 * @param password
	 * @return An array containing {@link KeyManager}s.
	 * @throws IOException
	 * @throws GeneralSecurityException
	 */
	public static KeyManager[] getKeyManagers(
			IX509PublicKeyCertificate certificate, Secret password)
			throws IOException, GeneralSecurityException {
		KeyStore keystore = KeyStoreTools.createJavaKeyStore(certificate,
				password);
		KeyManagerFactory kmf = KeyManagerFactory.getInstance("SunX509");
		kmf.init(keystore, password.getChars());
		KeyManager[] keyManagers = kmf.getKeyManagers();
		return keyManagers;
	}

}
