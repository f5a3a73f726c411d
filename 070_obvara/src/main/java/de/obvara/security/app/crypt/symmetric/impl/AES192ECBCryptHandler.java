package de.obvara.security.app.crypt.symmetric.impl;

import de.obvara.security.device.common.CommonDevice;
import de.obvara.tools.reflect.ObjectCreationException;

import de.obvara.security.app.crypt.symmetric.common.CommonCryptHandler;

/**
 * This handler implements the AES-192-ECB encryption algorithm.
 * 
 */
public class AES192ECBCryptHandler extends CommonCryptHandler {

	public AES192ECBCryptHandler() {
		super();
	}

	public AES192ECBCryptHandler(CommonDevice device) throws ObjectCreationException {
		super(device);
	}

	/** The new JCE algorithm name */
	protected static final String KEY_ALGORITHM = "AES"; //$NON-NLS-1$

	/** The default JCE algorithm name */
	private static final String CIPHER_ALGORITHM = "AES/ECB/PKCS5Padding"; //$NON-NLS-1$

	/** The corresponding algorithm OID */
	public static final String OID = "2.16.840.1.101.3.4.1.21"; //$NON-NLS-1$

	@Override
	public String getAlgorithmName() {
		return "AES-192 (ECB)"; //$NON-NLS-1$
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
		return 192;
	}

}
