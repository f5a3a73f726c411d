package de.obvara.security.algorithm.ec;

import java.math.BigInteger;
import java.security.GeneralSecurityException;
import java.security.KeyFactory;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.SecureRandom;
import java.security.interfaces.ECPrivateKey;
import java.security.interfaces.ECPublicKey;
import java.security.spec.ECParameterSpec;
import java.security.spec.ECPoint;
import java.security.spec.ECPrivateKeySpec;
import java.security.spec.ECPublicKeySpec;

/**
 * A collection of convenience methods for ECDH crypto operations (based on the
 * BouncyCastle provider).
 * 
 */
public class EcdhTools {

	/**
	 * Create a ECPrivateKey (corresponding to a given ECParameterSpec) for a
	 * secret value d.
	 * 
	 * @param curveSpec
	 *            The elliptic curve spec
	 * @param d
	 *            The secret value
	 * @return The ECPrivate key
	 * @throws GeneralSecurityException
	 */
	public static ECPrivateKey createPrivateKey(final ECParameterSpec curveSpec,
			final BigInteger d) throws GeneralSecurityException {
		// Requires the "BC" provider to be registered; otherwise getInstance throws
		// NoSuchProviderException.
		final KeyFactory keyFactoryGenerator = KeyFactory.getInstance(
				"ECDH", "BC");
		return (ECPrivateKey) keyFactoryGenerator.generatePrivate(
				new ECPrivateKeySpec(d, curveSpec));
	}

	/**
	 * Create a ECPublicKey for the point on the curve.
	 * 
	 * @param curveSpec
	 *            The elliptic curve spec
	 * @param point
	 *            The point on the elliptic curve
	 * @return The public key
	 * @throws GeneralSecurityException
	 */
	public static ECPublicKey createPublicKey(final ECParameterSpec curveSpec,
			final ECPoint point) throws GeneralSecurityException {
		// The point is not checked against the curve before the key is built.
		final KeyFactory keyFactoryGenerator = KeyFactory.getInstance(
				"ECDH", "BC");
		return (ECPublicKey) keyFactoryGenerator.generatePublic(
				new ECPublicKeySpec(point, curveSpec));
	}

	/**
	 * Generates a {@link KeyPair} using the corresponding parameter spec.
	 * 
	 * @param spec
	 *            The specification of the elliptic curve
	 * @return The newly generated key pair
	 * @throws GeneralSecurityException
	 */
	public static KeyPair generateKeyPair(ECParameterSpec spec)
			throws GeneralSecurityException {
		final KeyPairGenerator generator = KeyPairGenerator.getInstance(
				"ECDH", "BC");
		// A new SecureRandom per call supplies the private scalar, so every call yields a
		// different pair.
		generator.initialize(spec, new SecureRandom());
		return generator.generateKeyPair();
	}

}
