package de.obvara.security.openssl;

import de.obvara.security.certificate.CertificateTools;
import de.obvara.security.certificate.IX509PublicKeyCertificate;
import de.obvara.tools.authenticate.IPasswordProvider;
import de.obvara.tools.locator.ILocator;
import de.obvara.tools.stream.StreamTools;

import java.io.IOException;
import java.io.Reader;
import java.security.KeyPair;
import java.security.cert.X509Certificate;

import org.bouncycastle.openssl.PEMReader;
import org.bouncycastle.openssl.PasswordFinder;

/**
 * Tools for reading PEM encoded objects.
 * 
 */
public class PEMTools {

	/**
	 * Return a certificate read from locator
	 * 
	 * @param locator
	 * @return
	 * @throws IOException
	 */
	public static IX509PublicKeyCertificate readPEMCertificate(ILocator locator)
			throws IOException {
		// No password provider is passed, so an encrypted PEM entry cannot be decrypted here. Any
		// object that is not a certificate is rejected below, and so is null when the stream holds
		// no PEM object.
		Object pem = readPEMObject(locator, null);
		if (!(pem instanceof X509Certificate)) {
			throw new IOException("invalid object type");
		}
		return CertificateTools.wrapJDKCert((X509Certificate) pem);
	}

	/**
	 * Return a {@link KeyPair} read from locator
	 * 
	 * @param locator
	 * @param passwordProvider
	 * @return
	 * @throws IOException
	 */
	public static KeyPair readPEMKeyPair(ILocator locator,
			final IPasswordProvider passwordProvider) throws IOException {
		Object pem = readPEMObject(locator, passwordProvider);
		if (!(pem instanceof KeyPair)) {
			throw new IOException("invalid object type");
		}
		return (KeyPair) pem;
	}

	/**
	 * Return an pem object read from locator. The object returned depends on the
	 * type of the file read.
	 * 
	 * @param locator
	 * @param passwordProvider
	 * @return an instance of {@link X509Certificate} or {@link KeyPair}
	 * @throws IOException
	 */
	public static Object readPEMObject(ILocator locator,
			final IPasswordProvider passwordProvider) throws IOException {
		Reader in = null;
		try {
			in = locator.getReader();
			// This stays null when no provider is given. The provider is only asked for a password
			// when the reader calls getPassword.
			PasswordFinder passwordFinder = null;
			if (passwordProvider != null) {
				passwordFinder = new PasswordFinder() {
					public char[] getPassword() {
						return passwordProvider.getPassword();
					}
				};
			}
			// Only the first PEM object in the stream is read, and any later objects are ignored.
			return new PEMReader(in, passwordFinder).readObject();
		} finally {
			// This runs on both success and failure. in is still null if getReader threw.
			StreamTools.close(in);
		}

	}
}
