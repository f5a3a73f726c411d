/*
 * Encrypts and decrypts content with RC2 in CBC mode with PKCS5 padding. encrypt(content) makes a
 * random 5-byte key with generateKey and hands it to encrypt(content, key). That method returns
 * the ciphertext, the OID, the raw key bytes and the ASN.1 parameters as KeyEncryptedData. decrypt
 * reads these back, rebuilds the key through parseKey and the parameters from their encoding, then
 * decrypts; each call uses its own Cipher.
 */
package de.obvara.security.app.crypt.symmetric.impl;

import de.obvara.security.app.crypt.IKeyEncryptedData;
import de.obvara.security.app.crypt.KeyEncryptedData;
import de.obvara.security.app.crypt.symmetric.common.AbstractCryptHandler;
import de.obvara.security.app.crypt.symmetric.common.SymmetricDecryptorException;
import de.obvara.security.app.crypt.symmetric.common.SymmetricEncryptorException;
import de.obvara.security.device.common.CommonDevice;
import de.obvara.tools.locator.ByteArrayLocator;
import de.obvara.tools.reflect.ObjectCreationException;
import de.obvara.tools.stream.StreamTools;

import java.io.IOException;
import java.io.InputStream;
import java.security.AlgorithmParameters;
import java.security.GeneralSecurityException;
import java.security.SecureRandom;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.spec.RC2ParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * RC2 with a 40 bit effective key in CBC mode (the old export-grade CMS content cipher). The
 * parameters (effective key bits and IV) travel ASN.1 encoded with the encrypted data.
 */
public class RC240CBCCryptHandler extends AbstractCryptHandler {

	/**
	 * Returned by getAlgorithmOID and stored with each result of encrypt.
	 */
	public static final String OID = "1.2.840.113549.3.2"; //$NON-NLS-1$

	private static final String KEY_ALGORITHM = "RC2"; //$NON-NLS-1$

	private static final String CIPHER_ALGORITHM = "RC2/CBC/PKCS5Padding"; //$NON-NLS-1$

	/**
	 * Serves twice: as the RC2 effective key bits in the parameter spec, and for the generated key
	 * length, 40 / 8 = 5 bytes.
	 */
	private static final int KEY_BITS = 40;

	/**
	 * RC2 works on 8-byte blocks, so CBC needs an 8-byte IV.
	 */
	private static final int BLOCK_SIZE = 8;

	public RC240CBCCryptHandler(CommonDevice device)
			throws ObjectCreationException {
		super(device);
	}

	@Override
	public byte[] decrypt(IKeyEncryptedData encryptedData)
			throws SymmetricDecryptorException {
		// Declared outside the try so the finally block can close it on every path.
		InputStream ins = null;
		try {
			ins = encryptedData.getLocator().getInputStream();
			byte[] encodedContent = StreamTools.toByteArray(ins);
			byte[] encodedParameters = encryptedData.getAlgorithmParameters();
			if (encodedParameters == null) {
				throw new SymmetricDecryptorException("RC2 parameters missing");
			}
			AlgorithmParameters parameters = AlgorithmParameters
					.getInstance(KEY_ALGORITHM);
			// Restores the effective key bits and the IV that encrypt wrote in ASN.1 form.
			parameters.init(encodedParameters, "ASN.1"); //$NON-NLS-1$
			Cipher cipher = Cipher.getInstance(CIPHER_ALGORITHM);
			cipher.init(Cipher.DECRYPT_MODE, parseKey(encryptedData.getKey()),
					parameters);
			// Strips the PKCS5 padding; a wrong key or IV often shows as a padding error, which is
			// wrapped like any other GeneralSecurityException.
			return cipher.doFinal(encodedContent);
		} catch (IOException | GeneralSecurityException e) {
			throw new SymmetricDecryptorException(e);
		} finally {
			StreamTools.close(ins);
		}
	}

	@Override
	public IKeyEncryptedData encrypt(byte[] content)
			throws SymmetricEncryptorException {
		return encrypt(content, generateKey());
	}

	@Override
	public IKeyEncryptedData encrypt(byte[] content, SecretKey secretKey)
			throws SymmetricEncryptorException {
		try {
			byte[] iv = new byte[BLOCK_SIZE];
			// A fresh random IV for each call, so equal content under one key encrypts
			// differently.
			new SecureRandom().nextBytes(iv);
			RC2ParameterSpec spec = new RC2ParameterSpec(KEY_BITS, iv);
			Cipher cipher = Cipher.getInstance(CIPHER_ALGORITHM);
			cipher.init(Cipher.ENCRYPT_MODE, secretKey, spec);
			byte[] encodedContent = cipher.doFinal(content);
			AlgorithmParameters parameters = AlgorithmParameters
					.getInstance(KEY_ALGORITHM);
			// Built from the same spec, so the encoded parameters carry exactly the IV and key
			// bits used here.
			parameters.init(spec);
			return new KeyEncryptedData(new ByteArrayLocator(encodedContent,
					"encrypted", "unknown"), getAlgorithmOID(), //$NON-NLS-1$ //$NON-NLS-2$
					secretKey.getEncoded(), parameters.getEncoded("ASN.1")); //$NON-NLS-1$
		} catch (IOException | GeneralSecurityException e) {
			throw new SymmetricEncryptorException(e);
		}
	}

	@Override
	public SecretKey generateKey() throws SymmetricEncryptorException {
		byte[] key = new byte[KEY_BITS / 8];
		new SecureRandom().nextBytes(key);
		return new SecretKeySpec(key, KEY_ALGORITHM);
	}

	@Override
	public String getAlgorithmName() {
		return "RC2-40 (CBC)"; //$NON-NLS-1$
	}

	@Override
	public String getAlgorithmOID() {
		return OID;
	}

	@Override
	public SecretKey parseKey(byte[] encodedKey)
			throws SymmetricDecryptorException {
		// Only null and empty keys are rejected; any other length is accepted here and left to the
		// cipher.
		if (encodedKey == null || encodedKey.length == 0) {
			throw new SymmetricDecryptorException("RC2 key missing");
		}
		return new SecretKeySpec(encodedKey, KEY_ALGORITHM);
	}
}
