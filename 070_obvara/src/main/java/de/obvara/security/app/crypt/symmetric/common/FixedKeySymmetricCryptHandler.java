package de.obvara.security.app.crypt.symmetric.common;

import de.obvara.security.app.crypt.IKeyEncryptedData;

import javax.crypto.SecretKey;

/**
 * A wrapper for some other {@link ISymmetricCryptHandler} instance to use a specific shared
 * "secret" key.
 * <p>
 * This class may be used in some scenarios when you want to use some specific symmetric key for
 * some of the inherent convenience methods in {@link ISymmetricCryptHandler}
 * 
 *
 */
public class FixedKeySymmetricCryptHandler extends AbstractCryptHandler {

	private ISymmetricCryptHandler delegate;

	private SecretKey key;

	public FixedKeySymmetricCryptHandler(ISymmetricCryptHandler delegate) {
		super();
		this.delegate = delegate;
	}

	public byte[] decrypt(IKeyEncryptedData encryptedData) throws SymmetricDecryptorException {
		return getDelegate().decrypt(encryptedData);
	}

	/**
	 * {@inheritDoc}
	 * <p>
	 * This implementation uses the secret key previousely set.
	 */
	public IKeyEncryptedData encrypt(byte[] content) throws SymmetricEncryptorException {
		return getDelegate().encrypt(content, getKey());
	}

	public IKeyEncryptedData encrypt(byte[] content, SecretKey secretKey)
			throws SymmetricEncryptorException {
		return getDelegate().encrypt(content, secretKey);
	}

	/**
	 * {@inheritDoc}
	 * <p>
	 * This implementation uses a fixed, previousely generated key.
	 */
	public SecretKey generateKey() throws SymmetricEncryptorException {
		if (key == null) {
			key = getDelegate().generateKey();
		}
		return key;
	}

	public String getAlgorithmName() {
		return getDelegate().getAlgorithmName();
	}

	public String getAlgorithmOID() {
		return getDelegate().getAlgorithmOID();
	}

	public ISymmetricCryptHandler getDelegate() {
		return delegate;
	}

	public SecretKey getKey() {
		return key;
	}

	public SecretKey parseKey(byte[] encodedKey) throws SymmetricDecryptorException {
		return getDelegate().parseKey(encodedKey);
	}

	/**
	 * Set a key to use for encryption.
	 * 
	 * @param encodedKey
	 * @throws SymmetricDecryptorException
	 */
	public void setKey(byte[] encodedKey) throws SymmetricDecryptorException {
		this.key = parseKey(encodedKey);
	}

	public void setKey(SecretKey key) {
		this.key = key;
	}

}
