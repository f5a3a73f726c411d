package de.obvara.security.app.crypt.symmetric.impl;

import de.obvara.security.device.common.CommonDevice;
import de.obvara.tools.reflect.ObjectCreationException;

import de.obvara.security.app.crypt.symmetric.common.CommonParameterizedCryptHandler;

/**
 * This handler implements the 3DES-CBC encryption algorithm.
 * 
 */
public class ThreeDESCryptHandler extends CommonParameterizedCryptHandler {

	public ThreeDESCryptHandler() {
		super();
	}

	public ThreeDESCryptHandler(CommonDevice device) throws ObjectCreationException {
		super(device);
	}

	/** The new JCA algorithm name */
	private static final String PARAMETER_ALGORITHM = "DESede"; //$NON-NLS-1$

	/** The new JCA algorithm name */
	private static final String KEY_ALGORITHM = "DESede"; //$NON-NLS-1$

	/** The default JCE algorithm name */
	private static final String CIPHER_ALGORITHM = "DESede/CBC/PKCS5Padding"; //$NON-NLS-1$

	/** The corresponding algorithm OID */
	public static final String OID = "1.2.840.113549.3.7"; //$NON-NLS-1$

	@Override
	public String getAlgorithmName() {
		return "3DES"; //$NON-NLS-1$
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

	@Override
	protected String getParameterAlgorithm() {
		return PARAMETER_ALGORITHM;
	}

}
