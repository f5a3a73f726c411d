/*
 * Static RSA helpers covering raw, unpadded encryption and decryption through the BC provider, key
 * size queries, key storage as X.509 and PKCS#8 encodings through locators, and signature checks.
 * checkKeys and the raw validate both build on encrypt and decrypt. Private keys pass through an
 * ICryptdec when they are saved and when they are loaded, so reading a key back needs the same
 * ICryptdec that wrote it.
 */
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
import java.security.spec.PKCS8EncodedKeySpec;
import java.security.spec.X509EncodedKeySpec;
import java.util.Arrays;
import java.util.Random;

import javax.crypto.Cipher;
import javax.crypto.NoSuchPaddingException;

/**
 * Helper functions around RSA
 * 
 */
public class RsaTools {

	/**
	 * Fallback for lookupRSACipher when the provider does not offer the NONE mode form below.
	 */
	public static final String RSA_PKCS1_ECB = "RSA/ECB/PKCS1PADDING";

	public static final String RSA_PKCS1_NONE = "RSA/NONE/PKCS1PADDING";

	public static void checkKeys(PublicKey pK, PrivateKey sK) throws Exception {
		Random rnd = new Random();
		byte[] data = new byte[100];
		for (int i = 0; i < 10; i++) {
			rnd.nextBytes(data);
			// Forcing the low bit keeps the first byte nonzero, so the value fills all 100 bytes
			// and the decrypted array can be compared byte for byte. The value must still be below
			// the modulus, so keys too short for 100 bytes make encrypt fail.
			data[0] = (byte) (data[0] | 1);
			byte[] encrypt = encrypt(data, pK);
			byte[] decrypt = decrypt(encrypt, sK);
			if (!Arrays.equals(data, decrypt)) {
				throw new IllegalArgumentException();
			}
		}
	}

	public static byte[] decrypt(byte[] data, Key key)
			throws GeneralSecurityException {
		try {
			// NoPadding applies the bare RSA operation, so callers must supply input already
			// shaped to the key size. Runtime errors from the provider are rethrown below as
			// GeneralSecurityException.
			Cipher cipher = Cipher
					.getInstance("RSA/NONE/NoPadding", "BC");
			cipher.init(Cipher.DECRYPT_MODE, key);
			byte[] decrypted = cipher.doFinal(data);
			return decrypted;
		} catch (RuntimeException e) {
			// report runtime failures of the provider as security exceptions
			throw new GeneralSecurityException(e.getLocalizedMessage(), e);
		}
	}

	public static byte[] encrypt(byte[] data, Key key)
			throws GeneralSecurityException {
		try {
			// Same raw transformation as decrypt; validate uses it with a public key to recover
			// the block inside a signature.
			Cipher cipher = Cipher
					.getInstance("RSA/NONE/NoPadding", "BC");
			cipher.init(Cipher.ENCRYPT_MODE, key);
			byte[] encrypted = cipher.doFinal(data);
			return encrypted;
		} catch (RuntimeException e) {
			// report runtime failures of the provider as security exceptions
			throw new GeneralSecurityException(e.getLocalizedMessage(), e);
		}
	}

	public static int getExpectedSignatureSize(PublicKey pubKey) {
		return getKeyByteSize(pubKey);
	}

	public static int getKeyBitSize(PublicKey pK) {
		// Only RSA public keys work here; any other key type fails the cast.
		return ((RSAPublicKey) pK).getModulus().bitLength();
	}

	public static int getKeyByteSize(PublicKey pK) {
		// Rounds up to whole bytes: 2048 bits give 256, and 2049 bits give 257.
		return (getKeyBitSize(pK) + 7) / 8;
	}

	public static PrivateKey loadPrivateKey(ILocator privateKey,
			ICryptdec cryptdec) throws IOException, NoSuchAlgorithmException,
			NoSuchProviderException, InvalidKeySpecException {
		// The stored bytes go through cryptdec first, and the result must be the PKCS#8 encoding
		// that savePrivateKey wrote.
		byte[] encoding = cryptdec.decrypt(LocatorTools.getBytes(privateKey));
		KeyFactory fact = KeyFactory.getInstance("RSA");
		PKCS8EncodedKeySpec ks = new PKCS8EncodedKeySpec(encoding);
		PrivateKey pvk = fact.generatePrivate(ks);
		return pvk;
	}

	public static PublicKey loadPublicKey(ILocator publicKey) throws IOException,
			NoSuchAlgorithmException, NoSuchProviderException,
			InvalidKeySpecException {
		byte[] encoding = LocatorTools.getBytes(publicKey);
		KeyFactory fact = KeyFactory.getInstance("RSA");
		X509EncodedKeySpec ks = new X509EncodedKeySpec(encoding);
		PublicKey pvk = fact.generatePublic(ks);
		return pvk;

	}

	public static Cipher lookupRSACipher() throws NoSuchAlgorithmException {
		return lookupRSACipher("BC");
	}
	
	public static Cipher lookupRSACipher(String provider) throws NoSuchAlgorithmException {
		Cipher cipher;
		try {
			try {
				// The NONE form is tried first, and the ECB form only when the provider lacks that
				// algorithm. An unknown provider becomes IllegalStateException, and missing
				// padding becomes NoSuchAlgorithmException.
				cipher = Cipher.getInstance(RSA_PKCS1_NONE, provider);
			} catch (NoSuchAlgorithmException e) {
				cipher = Cipher.getInstance(RSA_PKCS1_ECB, provider);
			}
		} catch (NoSuchProviderException e) {
			throw new IllegalStateException(e);
		} catch (NoSuchPaddingException e) {
			throw new NoSuchAlgorithmException(e);
		}
		return cipher;
	}

	public static void savePrivateKey(ILocator privateKey, PrivateKey key,
			ICryptdec cryptdec) throws IOException {
		PKCS8EncodedKeySpec ks = new PKCS8EncodedKeySpec(key.getEncoded());
		OutputStream out = privateKey.getOutputStream();
		try {
			out.write(cryptdec.encrypt(ks.getEncoded()));
		} finally {
			out.close();
		}
	}

	public static void savePublicKey(ILocator publicKey, PublicKey key)
			throws IOException {
		X509EncodedKeySpec ks = new X509EncodedKeySpec(key.getEncoded());
		OutputStream out = publicKey.getOutputStream();
		try {
			out.write(ks.getEncoded());
		} finally {
			out.close();
		}

	}

	public static boolean validate(PublicKey publicKey, byte[] signature,
			byte[] signedData) throws GeneralSecurityException, IOException {

		// Missing input counts as a failed check, not an error.
		if ((signedData == null) || (signature == null)) {
			return false;
		}
		// Applying the public key to the signature recovers the signed block. Its encoding is then
		// guessed, and if none is recognized the block is matched as it is.
		byte[] result = encrypt(signature, publicKey);
		IEncoding encoding = EncodingTools.guessEncoding(result);
		if (encoding == null) {
			encoding = new NoopEncoding();
		}
		return encoding.match(signedData, result);
	}

	public static boolean validate(byte[] signature, PublicKey publicKey,
			java.security.spec.AlgorithmParameterSpec params, byte[] signedData)
			throws GeneralSecurityException, IOException {
		if (params == null) {
			// Without parameters the raw RSA check is used; otherwise a PSS verifier set up with
			// the given parameters checks the signature against signedData as passed in.
			return validate(publicKey, signature, signedData);
		}
		// RSASSA-PSS over the given digest
		java.security.Signature sig = java.security.Signature.getInstance("RAWRSASSA-PSS", "BC"); //$NON-NLS-1$ //$NON-NLS-2$
		sig.setParameter(params);
		sig.initVerify(publicKey);
		sig.update(signedData);
		return sig.verify(signature);
	}

	private RsaTools() {
		super();
	}

}
