package de.obvara.security.app.crypt.symmetric.impl;

import de.obvara.security.app.crypt.symmetric.common.CommonCryptHandler;

/**
 * This handler implements the Serpent-128-ECB encryption algorithm.
 * 
 */
public class Serpent128ECBCryptHandler extends CommonCryptHandler {

	/** The new JCE algorithm name */
	protected static final String KEY_ALGORITHM = "Serpent"; //$NON-NLS-1$

	/** The default JCE algorithm name */
	private static final String CIPHER_ALGORITHM = "Serpent/ECB/PKCS5Padding"; //$NON-NLS-1$

	/** The corresponding algorithm OID */
	public static final String OID = "1.3.6.1.4.1.11591.13.2.1"; //$NON-NLS-1$

	protected Serpent128ECBCryptHandler() {
		super();
	}

	@Override
	public String getAlgorithmName() {
		return "Serpent-128 (ECB)"; //$NON-NLS-1$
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
		return 128;
	}

}
