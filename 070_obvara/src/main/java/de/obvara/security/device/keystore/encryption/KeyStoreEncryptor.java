package de.obvara.security.device.keystore.encryption;

import de.obvara.security.app.common.LocalSecurityApplication;
import de.obvara.security.app.crypt.EncryptedData;
import de.obvara.security.app.crypt.IEncryptedData;
import de.obvara.security.app.encryption.EncryptorException;
import de.obvara.security.app.encryption.IEncryptor;
import de.obvara.security.certificate.IX509PublicKeyCertificate;
import de.obvara.security.device.keystore.device.KeystoreDevice;
import de.obvara.security.device.processor.IRecipientProvider;
import de.obvara.tools.component.IStartStop;
import de.obvara.tools.locator.ByteArrayLocator;

import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.PublicKey;
import java.util.Set;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;

/**
 * An implementation of {@link IEncryptor} using a RSA cipher initialized with
 * the public key of a certificate.
 * <p>
 */
public class KeyStoreEncryptor extends LocalSecurityApplication implements IEncryptor, IRecipientProvider, IStartStop {

	/**
	 * "RSA/ECB/PKCS1PADDING"
	 */
	public static final String RSA_PKCS1_ECB = "RSA/ECB/PKCS1PADDING";

	/**
	 * "RSA/NONE/PKCS1PADDING"
	 */
	public static final String RSA_PKCS1_NONE = "RSA/NONE/PKCS1PADDING";

	/**
	 * Object identifier of rsaEncryption, attached to every result of encrypt.
	 */
	public static final String OID_RSA = "1.2.840.113549.1.1.1";

	/**
	 * Lookup a suitable {@link Cipher} instance for "RSA/NONE/PKCS1PADDING",
	 * falling back to "RSA/ECB/PKCS1PADDING", from the given provider.
	 * 
	 * @param provider
	 * @return The suitable {@link Cipher} instance.
	 */
	public static Cipher lookupRSACipher(String provider)
			throws NoSuchAlgorithmException {
		// Only a missing algorithm triggers the ECB fallback; a NoSuchPaddingException from the
		// first attempt goes straight to the outer handler.
		Cipher cipher;
		try {
			try {
				cipher = Cipher.getInstance(RSA_PKCS1_NONE, provider);
			} catch (NoSuchAlgorithmException e) {
				cipher = Cipher.getInstance(RSA_PKCS1_ECB, provider);
			}
		} catch (NoSuchProviderException e) {
			// An unregistered provider is reported unchecked, while padding problems become
			// NoSuchAlgorithmException so callers handle one checked type.
			throw new IllegalStateException(e);
		} catch (NoSuchPaddingException e) {
			throw new NoSuchAlgorithmException(e);
		}
		return cipher;
	}

	// the encryption certificate
	private IX509PublicKeyCertificate certificate;

	// the initalized RSA cipher
	private Cipher rsaCipher;

	// state indicator for IStartStop
	private boolean started = false;

	/**
	 * @param certificate
	 *            The certificate of the subject.
	 */
	public KeyStoreEncryptor(IX509PublicKeyCertificate certificate) {
		// No cipher is built here; that waits for start, which needs the certificate's public key.
		super(KeystoreDevice.get());
		this.certificate = certificate;
	}

	protected void basicStart() {
		PublicKey publicKey = getCertificate().getPublicKey();
		if (publicKey == null) {
			throw new IllegalArgumentException(
					"didn't receive the public key - check keystore");
		}
		try {
			// The provider registered as "BC" must be present, otherwise the IllegalStateException
			// from lookupRSACipher passes through uncaught.
			rsaCipher = lookupRSACipher("BC");
			rsaCipher.init(Cipher.ENCRYPT_MODE, publicKey);
		} catch (InvalidKeyException e) {
			throw new IllegalArgumentException(
					"the key entities private key is not a RSA key", e);
		} catch (NoSuchAlgorithmException e) {
			throw new IllegalArgumentException(
					"Algorithm '" + RSA_PKCS1_NONE + "' or '" + RSA_PKCS1_ECB + "' must be available.", e);
		}
	}

	protected void basicStop() {
		// Clearing the certificate as well means basicStart cannot succeed on this instance again.
		rsaCipher = null;
		certificate = null;
	}

	/**
	 * Encrypt the content.
	 * 
	 * @param content
	 *            The content to be encrypted.
	 * @return IEncryptedData
	 */
	@Override
	public IEncryptedData encrypt(byte[] content) throws EncryptorException {
		byte[] data = null;
		try {
			// Precondition: start has run, otherwise rsaCipher is null. With PKCS#1 padding,
			// content may be at most the modulus length minus 11 bytes, e.g. 245 bytes for a
			// 2048-bit key. Anything longer ends as EncryptorException. doFinal resets the cipher
			// for the next call.
			data = rsaCipher.doFinal(content);
		} catch (BadPaddingException e) {
			throw new EncryptorException(e);
		} catch (IllegalBlockSizeException e) {
			throw new EncryptorException(e);
		}
		return new EncryptedData(new ByteArrayLocator(data, "temp", "unknown"), OID_RSA);
	}

	/**
	 * @return Returns the certificate of the subject.
	 */
	public IX509PublicKeyCertificate getCertificate() {
		return certificate;
	}

	public final synchronized boolean isStarted() {
		return started;
	}

	@Override
	public final void start() {
		synchronized (this) {
			if (started) {
				return;
			}
			// started is set only after basicStart returns, so a failing start leaves the
			// encryptor stopped and start may be retried.
			basicStart();
			started = true;
		}
	}

	@Override
	public final void stop() {
		synchronized (this) {
			if (!started) {
				return;
			}
			basicStop();
			started = false;
		}
	}

	/**
	 * Always agrees to stop; the requests are not inspected.
	 */
	public boolean stopRequested(Set requests) {
		return true;
	}

}
