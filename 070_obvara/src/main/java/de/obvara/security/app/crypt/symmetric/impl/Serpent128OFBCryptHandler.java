/*
 * Configures Serpent in OFB mode with a 128-bit key through overrides that each return a constant,
 * keeping no state. The OID ends in 3, the OFB number. The cipher string uses NoPadding because
 * OFB acts as a keystream.
 */
package de.obvara.security.app.crypt.symmetric.impl;

import de.obvara.security.app.crypt.symmetric.common.CommonCryptHandler;

public class Serpent128OFBCryptHandler extends CommonCryptHandler {

	/** The new JCE algorithm name */
	private static final String KEY_ALGORITHM = "Serpent"; //$NON-NLS-1$

	private static final String CIPHER_ALGORITHM = "Serpent/OFB/NoPadding"; //$NON-NLS-1$

	/** The corresponding algorithm OID */
	public static final String OID = "1.3.6.1.4.1.11591.13.2.3"; //$NON-NLS-1$

	@Override
	public String getAlgorithmName() {
		return "Serpent-128 (OFB)"; //$NON-NLS-1$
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
