package de.obvara.security.app.crypt.symmetric.common;

import de.obvara.security.device.common.CommonDevice;
import de.obvara.tools.reflect.ObjectCreationException;

import de.obvara.security.app.crypt.IKeyEncryptedData;
import de.obvara.security.app.crypt.KeyEncryptedData;
import de.obvara.tools.locator.ByteArrayLocator;
import de.obvara.tools.stream.StreamTools;

import java.io.IOException;
import java.io.InputStream;
import java.security.AlgorithmParameters;
import java.security.GeneralSecurityException;

import javax.crypto.Cipher;
import javax.crypto.KeyGenerator;
import javax.crypto.SecretKey;
import javax.crypto.spec.SecretKeySpec;

/**
 * A generic base class for easy implementation of the {@link ISymmetricCryptHandler} protocol. This
 * class gives a generic way to implement a CryptHandler with some minimum requirements on the
 * actual cipher algorithm.
 * 
 *
 */
public abstract class CommonCryptHandler extends AbstractCryptHandler {

	protected CommonCryptHandler() {
		super();
	}

	public CommonCryptHandler(CommonDevice device) throws ObjectCreationException {
		super(device);
	}

	/**
	 * Decode the parameters for some cipher algorithm.
	 * 
	 * @param parameters
	 * @return The algorithm parameter decoded to an instance
	 * @throws GeneralSecurityException
	 * @throws IOException
	 */
	protected AlgorithmParameters decodeAlgorithmParameters(byte[] parameters)
			throws GeneralSecurityException, IOException {
		return null;
	}

	/**
	 * {@inheritDoc} This implementation tries to do all this stuff generic and requires subclasses to
	 * override {@link #getKeyAlgorithm()}, {@link #getCipherAlgorithm()} and (optional)
	 * {@link #decodeAlgorithmParameters(byte[])}.
	 */
	public byte[] decrypt(IKeyEncryptedData encryptedData) throws SymmetricDecryptorException {
		InputStream ins = null;
		try {
			ins = encryptedData.getLocator().getInputStream();
			byte[] encodedContent = StreamTools.toByteArray(ins);
			byte[] encodedKey = encryptedData.getKey();

			Cipher cipher = Cipher.getInstance(getCipherAlgorithm(), getProvider());

			byte[] encodedAlgorithmParameters = encryptedData.getAlgorithmParameters();
			AlgorithmParameters algorithmParameters = null;
			if (encodedAlgorithmParameters != null) {
				algorithmParameters = decodeAlgorithmParameters(encodedAlgorithmParameters);
			}
			SecretKey secretKey = parseKey(encodedKey);
			cipher.init(Cipher.DECRYPT_MODE, secretKey, algorithmParameters);
			return cipher.doFinal(encodedContent);
		} catch (IOException e) {
			throw new SymmetricDecryptorException(e);
		} catch (GeneralSecurityException e) {
			throw new SymmetricDecryptorException(e);
		} finally {
			StreamTools.close(ins);
		}
	}

	/**
	 * Encode the parameters of some cipher algorithm.
	 * 
	 * @param algorithmParameters
	 * @return The algorithm parameter serialized to an DER encoded byte array
	 * @throws GeneralSecurityException
	 * @throws IOException
	 */
	protected byte[] encodeAlgorithmParameters(AlgorithmParameters algorithmParameters)
			throws GeneralSecurityException, IOException {
		return null;
	}

	/**
	 * {@inheritDoc} This implementation tries to do all this stuff generic and requires subclasses to
	 * override {@link #getKeyAlgorithm()}, {@link #getCipherAlgorithm()} and (optional)
	 * {@link #generateAlgorithmParameters(Cipher)}.
	 */
	public IKeyEncryptedData encrypt(byte[] content) throws SymmetricEncryptorException {
		return encrypt(content, generateKey());
	}

	/**
	 * {@inheritDoc} This implementation tries to do all this stuff generic and requires subclasses to
	 * override {@link #getKeyAlgorithm()}, {@link #getCipherAlgorithm()} and (optional)
	 * {@link #generateAlgorithmParameters(Cipher)}.
	 */
	public IKeyEncryptedData encrypt(byte[] content, SecretKey secretKey)
			throws SymmetricEncryptorException {
		try {
			Cipher cipher = Cipher.getInstance(getCipherAlgorithm(), getProvider());
			AlgorithmParameters algorithmParameters = generateAlgorithmParameters(cipher);
			cipher.init(Cipher.ENCRYPT_MODE, secretKey, algorithmParameters);
			byte[] encodedContent = cipher.doFinal(content);
			byte[] encodedAlgorithmParameters = null;
			if (algorithmParameters != null) {
				encodedAlgorithmParameters = encodeAlgorithmParameters(algorithmParameters);
			}
			return new KeyEncryptedData(
					new ByteArrayLocator(encodedContent, "encrypted", "unknown"), getAlgorithmOID(),
					secretKey.getEncoded(), encodedAlgorithmParameters);
		} catch (GeneralSecurityException e) {
			throw new SymmetricEncryptorException(e);
		} catch (IOException e) {
			throw new SymmetricEncryptorException(e);
		}
	}

	/**
	 * Generate the paramters for some cipher algorithm depending on the given
	 * {@link Cipher}.
	 * 
	 * @return The generated algorithm parameters
	 * @param cipher
	 * @throws GeneralSecurityException
	 */
	protected AlgorithmParameters generateAlgorithmParameters(Cipher cipher)
			throws GeneralSecurityException {
		return null;
	}

	public SecretKey generateKey() throws SymmetricEncryptorException {
		try {
			KeyGenerator keyGenerator = KeyGenerator.getInstance(getKeyAlgorithm(), getProvider());
			keyGenerator.init(getKeyLength());
			return keyGenerator.generateKey();
		} catch (GeneralSecurityException e) {
			throw new SymmetricEncryptorException(e);
		}
	}

	/**
	 * The name of the cipher algorithm used.
	 * 
	 * @return Cipher algorithm
	 */
	protected abstract String getCipherAlgorithm();

	/**
	 * The name of the key algorithm used for the symmetric key.
	 * 
	 * @return Key algorithm
	 */
	protected abstract String getKeyAlgorithm();

	/**
	 * The length of the key used for encryption.
	 * 
	 * @return The key length in bits
	 */
	protected abstract int getKeyLength();

	/**
	 * The default provider used
	 */
	protected String getProvider() {
		return "BC";
	}

	/**
	 * {@inheritDoc}
	 * <p>
	 * This implementation expects the encoded byte array on the source to represent the raw octet
	 * content for the symmetric key.
	 */
	public SecretKey parseKey(byte[] encodedKey) throws SymmetricDecryptorException {
		return new SecretKeySpec(encodedKey, getKeyAlgorithm());
	}

}
