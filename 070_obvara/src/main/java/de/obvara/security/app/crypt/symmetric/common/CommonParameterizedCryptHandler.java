package de.obvara.security.app.crypt.symmetric.common;

import de.obvara.security.device.common.CommonDevice;
import de.obvara.tools.reflect.ObjectCreationException;

import java.io.IOException;
import java.security.AlgorithmParameterGenerator;
import java.security.AlgorithmParameters;
import java.security.GeneralSecurityException;

import javax.crypto.Cipher;

/**
 * A generic base class for easy implementation of the {@link ISymmetricCryptHandler} protocol. This
 * class gives a generic way to implement a CryptHandler with some minimum requirements on the
 * actual cipher algorithm.
 * <p>
 * This implementation adds support for using algorithm parameters serialized in ASN.1 format.
 * 
 *
 */
public abstract class CommonParameterizedCryptHandler extends CommonCryptHandler {

	protected CommonParameterizedCryptHandler() {
		super();
	}

	public CommonParameterizedCryptHandler(CommonDevice device) throws ObjectCreationException {
		super(device);
	}

	/**
	 * {@inheritDoc} Decodes the parameter from ASN.1 DER format
	 */
	protected AlgorithmParameters decodeAlgorithmParameters(byte[] encodedAlgorithmParameters)
			throws GeneralSecurityException, IOException {
		AlgorithmParameters algorithmParameters = AlgorithmParameters.getInstance(
				getParameterAlgorithm(), getProvider());
		algorithmParameters.init(encodedAlgorithmParameters, "ASN.1");
		return algorithmParameters;
	}

	/**
	 * {@inheritDoc} Encodes the parameter in ASN.1 DER format
	 */
	protected byte[] encodeAlgorithmParameters(AlgorithmParameters algorithmParameters)
			throws GeneralSecurityException, IOException {
		return algorithmParameters.getEncoded("ASN.1");
	}

	/**
	 * {@inheritDoc} Create algorithm parameters using the specialized algorithm return by
	 * {@link #getParameterAlgorithm()}.
	 */
	protected AlgorithmParameters generateAlgorithmParameters(Cipher cipher)
			throws GeneralSecurityException {
		AlgorithmParameterGenerator parameterGenerator = AlgorithmParameterGenerator.getInstance(
				getParameterAlgorithm(), getProvider());
		parameterGenerator.init(cipher.getBlockSize());
		return parameterGenerator.generateParameters();
	}

	/**
	 * The name of the algorithm used for parameter generation.
	 * 
	 * @return Parameter algorithm
	 */
	protected abstract String getParameterAlgorithm();

}
