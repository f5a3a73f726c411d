package de.obvara.security.algorithm.rsa;

import de.obvara.security.encoding.EncodingTools;
import de.obvara.security.encoding.IEncoding;
import de.obvara.security.encoding.NoopEncoding;
import de.obvara.tools.crypto.ICryptdec;
import de.obvara.tools.locator.ILocator;
import de.obvara.tools.locator.LocatorTools;

import java.io.IOException;
import java.io.OutputStream;
import java.security.GeneralSecurityException;
import java.security.Key;
import java.security.KeyFactory;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.interfaces.RSAPublicKey;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.KeySpec;
import java.security.spec.PKCS8EncodedKeySpec;
import java.security.spec.X509EncodedKeySpec;
import java.util.Arrays;
import java.util.Random;

import javax.crypto.Cipher;

public class RsaTools {

	public static void checkKeys(PublicKey publicKey, PrivateKey privateKey)
			throws Exception {
		Random random = new Random();
		byte[] data = new byte[100];
		for (int i = 0; i < 10; i++) {
			random.nextBytes(data);
			byte[] cipher = RsaTools.encrypt(data, publicKey);
			byte[] decipher = RsaTools.decrypt(cipher, privateKey);
			if (!Arrays.equals(data, decipher)) {
				throw new IllegalArgumentException();
			}
		}
	}

	public static byte[] decrypt(byte[] data, Key key)
			throws GeneralSecurityException {
		Cipher rsa;
		try {
			rsa = Cipher.getInstance("RSA/NONE/NoPadding", "BC");
			rsa.init(Cipher.DECRYPT_MODE, key);
			return rsa.doFinal(data);
		} catch (RuntimeException e) {
			// try to convert runtime exceptions to checked ones
			throw new GeneralSecurityException(e.getLocalizedMessage(), e);
		}
	}

	/**
	 * Performs the RSA encryption operation with data and key.
	 * 
	 * @param data
	 * @param key
	 * @throws GeneralSecurityException
	 */
	public static byte[] encrypt(byte[] data, Key key)
			throws GeneralSecurityException {
		Cipher rsa;
		try {
			rsa = Cipher.getInstance("RSA/NONE/NoPadding", "BC");
			rsa.init(Cipher.ENCRYPT_MODE, key);
			return rsa.doFinal(data);
		} catch (RuntimeException e) {
			// try to convert runtime exceptions to checked ones
			throw new GeneralSecurityException(e.getLocalizedMessage(), e);
		}
	}

	/**
	 * Determine the bit size of a RSA public key.
	 * 
	 * @param key
	 * @return
	 */
	public static int getKeyBitSize(PublicKey key) {
		RSAPublicKey eckey = (RSAPublicKey) key;
		return eckey.getModulus().bitLength();
	}

	/**
	 * Determine the byte size of a RSA public key.
	 * 
	 * @param key
	 * @return The byte size.
	 */
	public static int getKeyByteSize(PublicKey key) {
		int length = getKeyBitSize(key);
		return (length + 7) / 8;
	}

	public static PrivateKey loadPrivateKey(ILocator locator,
			ICryptdec cryptdec) throws IOException, NoSuchAlgorithmException,
			NoSuchProviderException, InvalidKeySpecException {
		byte[] rawCipher = LocatorTools.getBytes(locator);
		byte[] key = cryptdec.decrypt(rawCipher);
		KeyFactory keyFac = KeyFactory.getInstance("RSA");
		KeySpec ks = new PKCS8EncodedKeySpec(key);
		PrivateKey privateKey = keyFac.generatePrivate(ks);
		return privateKey;
	}

	public static PublicKey loadPublicKey(ILocator locator) throws IOException,
			NoSuchAlgorithmException, NoSuchProviderException,
			InvalidKeySpecException {
		byte[] key = LocatorTools.getBytes(locator);
		KeyFactory keyFac = KeyFactory.getInstance("RSA");
		KeySpec ks = new X509EncodedKeySpec(key);
		PublicKey publicKey = keyFac.generatePublic(ks);
		return publicKey;
	}

	public static void savePrivateKey(ILocator locator, PrivateKey privateKey,
			ICryptdec cryptdec) throws IOException {
		PKCS8EncodedKeySpec ks = new PKCS8EncodedKeySpec(privateKey.getEncoded());
		OutputStream os = locator.getOutputStream();
		try {
			byte[] rawPlain = ks.getEncoded();
			byte[] rawCipher = cryptdec.encrypt(rawPlain);
			os.write(rawCipher);
		} finally {
			os.close();
		}
	}

	public static void savePublicKey(ILocator locator, PublicKey publicKey)
			throws IOException {
		X509EncodedKeySpec ks = new X509EncodedKeySpec(publicKey.getEncoded());
		OutputStream os = locator.getOutputStream();
		try {
			byte[] rawKey = ks.getEncoded();
			os.write(rawKey);
		} finally {
			os.close();
		}
	}

	/**
	 * Check if the signature matches the digest.
	 * 
	 * @param key
	 *            The validation key.
	 * @param signature
	 *            The signature data.
	 * @param digest
	 *            The digest data to validate.
	 * @return {@code true} iff the signature and data match.
	 */
	public static boolean validate(PublicKey key, byte[] signature,
			byte[] digest) throws GeneralSecurityException, IOException {
		if (digest == null || signature == null) {
			return false;
		}
		byte[] rawData = RsaTools.encrypt(signature, key);
		IEncoding encoding = EncodingTools.guessEncoding(rawData);
		if (encoding == null) {
			// switch to NoopEncoding
			encoding = new NoopEncoding();
		}
		return encoding.match(digest, rawData);
	}

	private RsaTools() {
	}
}
