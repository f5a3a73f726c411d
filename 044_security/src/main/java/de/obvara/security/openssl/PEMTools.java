package de.obvara.security.openssl;

import de.obvara.security.certificate.CertificateTools;
import de.obvara.security.certificate.IX509PublicKeyCertificate;
import de.obvara.tools.authenticate.IPasswordProvider;
import de.obvara.tools.locator.ILocator;
import de.obvara.tools.locator.LocatorTools;
import de.obvara.tools.locator.StringLocator;
import de.obvara.tools.stream.StreamTools;

import java.io.IOException;
import java.io.Reader;
import java.security.KeyPair;
import java.security.cert.X509Certificate;

import org.bouncycastle.util.io.pem.PemObject;
import org.bouncycastle.util.io.pem.PemReader;

/**
 * Static helpers that read PEM encoded data through a locator and turn it into a KeyPair or an
 * X509 certificate.
 */
public class PEMTools {

	/**
	 * Read the next object from the <code>locator</code>.
	 * 
	 * A PEM object may return a {@link KeyPair} or a X509 certificate.
	 * 
	 * @param locator
	 *            The {@link de.obvara.tools.locator.ILocator} to read from.
	 * @param passwordProvider
	 *            {@link IPasswordProvider}
	 * @return The next object read from the stream.
	 */
	public static Object readObject(ILocator locator,
			IPasswordProvider passwordProvider) throws IOException {
		// Only the first PEM object at the locator is read, and anything after it is ignored.
		PemObject pemObject = PEMTools.readPEMObject(locator);
		return readObject(pemObject, passwordProvider);
	}

	/**
	 * Read the next object from the pemObject.
	 * 
	 * @param pemObject The pemObject to read from.
	 * @param passwordProvider
	 *            {@link IPasswordProvider}
	 * @return The next object read from the stream.
	 * @throws IOException
	 */
	public static Object readObject(PemObject pemObject, IPasswordProvider passwordProvider) throws IOException {
		// Each call gets a fresh parser, so a password provider is never kept between calls.
		PEMObjectParser parser = new PEMObjectParser();
		parser.setPasswordProvider(passwordProvider);
		return parser.parseObject(pemObject);
	}

	/**
	 * Read a PEM file at the locator
	 * 
	 * @param locator
	 *            PEM encoded data
	 * @return The read X509 certificate
	 * @throws IOException
	 */
	public static IX509PublicKeyCertificate readPEMCertificate(ILocator locator)
			throws IOException {
		StringBuilder pem = new StringBuilder(LocatorTools.getString(locator));
		// 27 is the length of the BEGIN marker, so pos points at the first character after it. The
		// header must therefore be followed by at least one character.
		int pos = pem.indexOf("-----BEGIN CERTIFICATE-----");
		if (pos < 0) {
			throw new IOException("certificate BEGIN marker not found");
		}
		pos += 27;
		char currentChar = pem.charAt(pos);
		// This forces a line break after the header, so certificate text that runs the base64 on
		// the same line still parses.
		if (currentChar != '\r' && currentChar != '\n') {
			pem = pem.insert(pos, "\r\n");
		}
		// The search is repeated because the insertion above may have moved the footer by two
		// characters.
		pos = pem.indexOf("-----END CERTIFICATE-----");
		if (pos < 0) {
			throw new IOException("certificate END marker not found");
		}
		currentChar = pem.charAt(pos - 1);
		if (currentChar != '\r' && currentChar != '\n') {
			pem = pem.insert(pos, "\r\n");
		}
		// A certificate needs no password, so null is passed. The original path is kept for
		// messages.
		final Object obj = readObject(new StringLocator(pem.toString(),
				locator.getPath()), null);
		if (!(obj instanceof X509Certificate)) {
			throw new IOException("invalid object type");
		}
		X509Certificate jCert = (X509Certificate) obj;
		return CertificateTools.wrapJavaCert(jCert);
	}

	/**
	 * Read the PEM at the locator.
	 * 
	 * @param locator
	 *            store data location
	 * @return The read {@link KeyPair}.
	 */
	public static KeyPair readPEMKeyPair(ILocator locator,
			IPasswordProvider passwordProvider) throws IOException {
		final Object obj = readObject(locator, passwordProvider);
		if (!(obj instanceof KeyPair)) {
			throw new IOException("invalid object type");
		}
		KeyPair keyPair = (KeyPair) obj;
		return keyPair;
	}

	/**
	 * The reader is closed in the finally block on both success and failure.
	 */
	public static PemObject readPEMObject(ILocator locator) throws IOException {
		Reader r = null;
		try {
			r = locator.getReader();
			PemReader reader = new PemReader(r);
			return reader.readPemObject();
		} finally {
			StreamTools.close(r);
		}
	}

}
