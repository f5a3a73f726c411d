/*
 * Configures AES in CBC mode with a 256-bit key, with each override returning a constant and no
 * state kept. The OID is NIST's aes256-CBC, 42 in the 41 to 44 run used for 256-bit keys.
 */
package de.obvara.security.app.crypt.symmetric.impl;

import de.obvara.security.device.common.CommonDevice;
import de.obvara.tools.reflect.ObjectCreationException;

import de.obvara.security.app.crypt.symmetric.common.CommonParameterizedCryptHandler;

/**
 * This handler implements the AES-256-CBC encryption algorithm.
 * 
 */
public class AES256CBCCryptHandler extends CommonParameterizedCryptHandler {

	public AES256CBCCryptHandler() {
		super();
	}

	public AES256CBCCryptHandler(CommonDevice device) throws ObjectCreationException {
		super(device);
	}

	/** The new JCE algorithm name */
	protected static final String KEY_ALGORITHM = "AES"; //$NON-NLS-1$

	/**
	 * AES parameter name for the 16-byte IV that CBC needs; the block size does not grow with the
	 * key.
	 */
	protected static final String PARAMETER_ALGORITHM = "AES"; //$NON-NLS-1$

	/** The default JCE algorithm name */
	private static final String CIPHER_ALGORITHM = "AES/CBC/PKCS5Padding"; //$NON-NLS-1$

	/** The corresponding algorithm OID */
	public static final String OID = "2.16.840.1.101.3.4.1.42"; //$NON-NLS-1$

	@Override
	public String getAlgorithmName() {
		return "AES-256 (CBC)"; //$NON-NLS-1$
	}

	@Override
	public String getAlgorithmOID() {
		return OID;
	}

	@Override
	protected String getCipherAlgorithm() {
		return CIPHER_ALGORITHM;
	}

	@Override
	protected String getKeyAlgorithm() {
		return KEY_ALGORITHM;
	}

	@Override
	protected int getKeyLength() {
		// A 32-byte key. PKCS5Padding always adds 1 to 16 bytes, so a 32-byte message becomes 48
		// bytes.
		return 256;
	}

	@Override
	protected String getParameterAlgorithm() {
		return PARAMETER_ALGORITHM;
	}

}
