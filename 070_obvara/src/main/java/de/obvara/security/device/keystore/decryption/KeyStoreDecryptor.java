/*
 * Decrypts RSA-encrypted data with the private key that belongs to a given certificate on the
 * keystore device. basicStart fetches that key with the password set beforehand and prepares one
 * RSA decrypt cipher. basicDecrypt then uses that cipher for each item, and basicStop drops it.
 * Checked failures during start are wrapped in a TunnelingException around a keystore decryptor
 * exception, because basicStart declares none. Failures during decryption surface as
 * DecryptorException.
 */
package de.obvara.security.device.keystore.decryption;

import de.obvara.security.app.crypt.DecryptedData;
import de.obvara.security.app.crypt.IDecryptedData;
import de.obvara.security.app.crypt.IEncryptedData;
import de.obvara.security.app.decryption.CommonDecryptor;
import de.obvara.security.app.decryption.DecryptorException;
import de.obvara.security.certificate.IX509PublicKeyCertificate;
import de.obvara.security.device.keystore.device.KeystoreDevice;
import de.obvara.security.privatekey.PrivateKeyTools;
import de.obvara.tools.authenticate.ConstantPasswordProvider;
import de.obvara.tools.exception.TunnelingException;
import de.obvara.tools.locator.ByteArrayLocator;
import de.obvara.tools.message.MessageBundle;
import de.obvara.tools.stream.StreamTools;

import java.io.IOException;
import java.io.InputStream;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.PrivateKey;
import java.security.UnrecoverableKeyException;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;

public class KeyStoreDecryptor extends CommonDecryptor {

	private final static MessageBundle Msg = PACKAGE.Messages;

	public static final String RSA_PKCS1_ECB = "RSA/ECB/PKCS1PADDING";

	public static final String RSA_PKCS1_NONE = "RSA/NONE/PKCS1PADDING";

	/**
	 * Tries the transformation with mode NONE first and retries with ECB only on
	 * NoSuchAlgorithmException. A missing provider becomes IllegalStateException in both attempts,
	 * and a missing padding becomes NoSuchAlgorithmException, so callers only have to handle one
	 * checked exception.
	 */
	public static Cipher lookupRSACipher(String providerName)
			throws NoSuchAlgorithmException {
		try {
			return Cipher.getInstance(RSA_PKCS1_NONE, providerName);
		} catch (NoSuchAlgorithmException e) {
			// fall back to ECB mode
			try {
				return Cipher.getInstance(RSA_PKCS1_ECB, providerName);
			} catch (NoSuchProviderException nsp) {
				throw new IllegalStateException(nsp);
			} catch (NoSuchPaddingException nsp) {
				throw new NoSuchAlgorithmException(nsp);
			}
		} catch (NoSuchProviderException e) {
			throw new IllegalStateException(e);
		} catch (NoSuchPaddingException nsp) {
			throw new NoSuchAlgorithmException(nsp);
		}
	}

	public IX509PublicKeyCertificate certificate;

	/**
	 * Must be set through setPassword before start, because basicStart hands it to the private key
	 * lookup.
	 */
	private char[] password;

	/**
	 * Null before the first start and after basicStop, so basicDecrypt only works between the two.
	 */
	public Cipher rsaCipher;

	public KeyStoreDecryptor(IX509PublicKeyCertificate certificate) {
		super(KeystoreDevice.get());
		this.certificate = certificate;
	}

	@Override
	protected void basicStart() {
		PrivateKey privateKey;
		try {
			privateKey = PrivateKeyTools.getPrivateKey(getCertificate(),
					new ConstantPasswordProvider(getPassword()));
			// A null key from the lookup is reported as an unchecked argument error, not as a
			// decryptor exception.
			if (privateKey == null) {
				throw new IllegalArgumentException(
						"didn't receive the public key - check keystore");
			}
		} catch (UnrecoverableKeyException e) {
			// A wrong password gives the recoverable exception without a cause, while an I/O
			// failure below gives the plain keystore exception with its cause.
			String message = Msg.getString("KeyStoreDecryptor.ErrorWrongPassword");
			throw new TunnelingException(new KeyStoreDecryptorRecoverableException(
					message));
		} catch (IOException e) {
			String message = Msg.getString("KeyStoreDecryptor.ErrorIOException",
					e.getLocalizedMessage());
			throw new TunnelingException(new KeyStoreDecryptorException(message, e));
		}
		//
		// prepare the cipher
		try {
			// NoSuchAlgorithmException from the lookup and InvalidKeyException from init both
			// report the same wrong-algorithm message. An IllegalStateException from a missing
			// provider is not caught here.
			rsaCipher = lookupRSACipher("BC");
			rsaCipher.init(Cipher.DECRYPT_MODE, privateKey);
		} catch (InvalidKeyException e) {
			String message = Msg.getString("KeyStoreDecryptor.ErrorWrongAlgorithm");
			throw new TunnelingException(new KeyStoreDecryptorRecoverableException(
					message));
		} catch (NoSuchAlgorithmException e) {
			String message = Msg.getString("KeyStoreDecryptor.ErrorWrongAlgorithm");
			throw new TunnelingException(new KeyStoreDecryptorRecoverableException(
					message));
		}
	}

	@Override
	protected void basicStop() {
		rsaCipher = null;
	}

	@Override
	protected IDecryptedData basicDecrypt(IEncryptedData encryptedData)
			throws DecryptorException {
		InputStream encryptedDataInput = null;
		byte[] content;
		try {
			// The whole input is read into memory and decrypted in a single doFinal, so it must be
			// exactly one RSA block. With a 2048-bit key the input is 256 bytes and the result at
			// most 245 bytes, because PKCS#1 padding takes 11 bytes. Longer input fails with
			// IllegalBlockSizeException.
			encryptedDataInput = encryptedData.getLocator().getInputStream();
			content = rsaCipher.doFinal(StreamTools
					.toByteArray(encryptedDataInput));
		} catch (BadPaddingException e) {
			throw new DecryptorException(e);
		} catch (IllegalBlockSizeException e) {
			throw new DecryptorException(e);
		} catch (IOException e) {
			throw new DecryptorException(e);
		} finally {
			// Runs on success and on every failure, so the input stream is not left open.
			StreamTools.close(encryptedDataInput);
		}
		ByteArrayLocator locator = new ByteArrayLocator(content, "decryptedData",
				"bin");
		return new DecryptedData(locator);
	}

	@Override
	public IX509PublicKeyCertificate getCertificate() {
		return certificate;
	}

	public char[] getPassword() {
		return password;
	}

	public void setPassword(char[] password) {
		this.password = password;
	}
}
