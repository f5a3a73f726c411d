/*
 * Runs the elliptic-curve part of PACE with a mapped generator, holding the terminal's two key
 * pairs and the card's two points as shared state. The expected call order is
 * getIfdMappingPublicKeyData, setIccMappingPublicKey, getIfdEphemeralPublicKeyData,
 * setIccEphemeralPublicKey, then getSharedSecret. Each step reads what earlier steps stored, so
 * skipping one leaves a field null for a later step. Key pairs are generated lazily and kept, and
 * points travel as uncompressed X9 encodings over the base curve.
 */
package de.obvara.tr3110.pace;

import de.obvara.security.algorithm.ec.EcTools;
import de.obvara.security.algorithm.ec.EcdhTools;
import de.obvara.tools.collection.ByteArrayTools;
import de.obvara.tr3110.asn1.PublicKey;
import de.obvara.tr3110.asn1.PublicKeyECDH;

import java.security.GeneralSecurityException;
import java.security.KeyPair;
import java.security.interfaces.ECPrivateKey;
import java.security.interfaces.ECPublicKey;
import java.security.spec.ECParameterSpec;
import java.security.spec.ECPoint;

/**
 * Elliptic curve specific part of PACE
 *
 */
public class KeyAgreementWithECDH extends KeyAgreementFunction {

	/**
	 * These are the base parameters, used for every encode, every multiply and the mapping key
	 * pair. The ephemeral pair instead uses a copy whose generator has been replaced.
	 */
	private final ECParameterSpec ecParameters;

	/** Public key piPICC */
	private ECPoint iccMappingPublicKey;
	/** Public keys ePICC */
	private ECPoint iccEphemeralPublicKey;
	/** Key pair piPCD */
	private KeyPair ifdMappingKeyPair;
	/** Key pair ePCD */
	private KeyPair ifdEphemeralKeyPair;

	public KeyAgreementWithECDH(ECParameterSpec ecParameters) {
		super();
		this.ecParameters = ecParameters;
	}

	public ECParameterSpec getEcParameters() {
		return ecParameters;
	}

	/**
	 * @return Public key ePICC
	 */
	@Override
	public PublicKey getIccEphemeralPublicKeyASN1() {
		// Wraps the point stored by setIccEphemeralPublicKey with the base curve in a new ASN.1
		// key, so that setter must run first.
		PublicKeyECDH asn1PublicKey = (PublicKeyECDH) PublicKeyECDH.FACTORY
				.createNew();
		asn1PublicKey.setPublic(getEcParameters().getCurve(),
				getIccEphemeralPublicKeyPoint());
		return asn1PublicKey;
	}

	public ECPoint getIccEphemeralPublicKeyPoint() {
		return iccEphemeralPublicKey;
	}

	protected KeyPair getIfdEphemeralKeyPair() {
		return ifdEphemeralKeyPair;
	}

	protected ECPrivateKey getIfdEphemeralPrivateKey() {
		// Throws NullPointerException until the ephemeral pair exists, that is, before
		// getIfdEphemeralPublicKeyData or setIfdEphemeralKeyPair has run.
		return (ECPrivateKey) ifdEphemeralKeyPair.getPrivate();
	}

	protected ECPublicKey getIfdEphemeralPublicKey() {
		return (ECPublicKey) ifdEphemeralKeyPair.getPublic();
	}

	/**
	 * @return The public part of the ephemeral key pair ePCD.
	 */
	@Override
	public PublicKey getIfdEphemeralPublicKeyASN1() {
		PublicKeyECDH asn1PublicKey = (PublicKeyECDH) PublicKeyECDH.FACTORY
				.createNew();
		asn1PublicKey.setPublic(getEcParameters().getCurve(),
				getIfdEphemeralPublicKeyPoint());
		return asn1PublicKey;
	}

	@Override
	public byte[] getIfdEphemeralPublicKeyData() throws GeneralSecurityException {
		// Computes H as the terminal mapping private scalar times the card's mapping point. The
		// mapping key pair and setIccMappingPublicKey must both be in place before this step.
		ECPoint multiply = EcTools.multiply(getEcParameters().getCurve(),
				iccMappingPublicKey, getIfdMappingPrivateKey().getS());
		ECPoint g = getEcParameters().getGenerator();
		// mapped generator: s * G + H
		ECPoint gTilde = EcTools.add(
				getEcParameters().getCurve(),
				EcTools.multiply(getEcParameters().getCurve(), g, getNonceInteger()),
				multiply);
		// Curve, order and cofactor stay those of the base parameters, and only the generator
		// becomes the mapped G~.
		ECParameterSpec spec = new ECParameterSpec(getEcParameters().getCurve(),
				gTilde, getEcParameters().getOrder(), getEcParameters().getCofactor());

		// The key pair is generated only once. Later calls return the same encoding even if the
		// nonce or the card mapping point has changed, and the G~ computed above is then unused.
		if (ifdEphemeralKeyPair == null)
			ifdEphemeralKeyPair = EcdhTools.generateKeyPair(spec);
		ECPublicKey ifdECDHPublicKey = (ECPublicKey) ifdEphemeralKeyPair
				.getPublic();
		return EcTools.encodeECPointX9Uncompressed(getEcParameters().getCurve(),
				ifdECDHPublicKey.getW());
	}

	/**
	 * @return Public key ePCD
	 */
	public ECPoint getIfdEphemeralPublicKeyPoint() {
		return getIfdEphemeralPublicKey().getW();
	}

	protected KeyPair getIfdMappingKeyPair() {
		return ifdMappingKeyPair;
	}

	protected ECPrivateKey getIfdMappingPrivateKey() {
		return (ECPrivateKey) ifdMappingKeyPair.getPrivate();
	}

	protected ECPublicKey getIfdMappingPublicKey() {
		return (ECPublicKey) ifdMappingKeyPair.getPublic();
	}

	/**
	 * @return The encoded mapping public key piPCD.
	 */
	@Override
	public byte[] getIfdMappingPublicKeyData() throws GeneralSecurityException {
		// The key pair is created on the base generator at first use and kept, so repeated calls
		// return the same encoded point.
		if (ifdMappingKeyPair == null)
			ifdMappingKeyPair = EcdhTools.generateKeyPair(getEcParameters());
		ECPublicKey ifdMappingPublicKey = getIfdMappingPublicKey();

		return EcTools.encodeECPointX9Uncompressed(getEcParameters().getCurve(),
				ifdMappingPublicKey.getW());
	}

	/**
	 * @return Shared secret K obtained from PACE.
	 */
	@Override
	public byte[] getSharedSecret() {
		// Calculate shared secret key.
		ECPoint sharedSecret = EcTools.multiply(getEcParameters().getCurve(),
				iccEphemeralPublicKey, getIfdEphemeralPrivateKey().getS());
		// The shared secret K is the affine x coordinate of the card's ephemeral point multiplied
		// by the terminal's ephemeral private scalar.
		return ByteArrayTools.toByteArray(sharedSecret.getAffineX());
	}

	/**
	 * @param data
	 *            Public key ePICC
	 */
	@Override
	public void setIccEphemeralPublicKey(byte[] data) {
		// decode uncompressed curve point
		iccEphemeralPublicKey = EcTools.decodeECPointX9Uncompressed(data);
	}

	/**
	 * @param data
	 *            Public key piPICC
	 */
	@Override
	public void setIccMappingPublicKey(byte[] data) {
		// decode uncompressed curve point
		iccMappingPublicKey = EcTools.decodeECPointX9Uncompressed(data);
	}

	/**
	 * Once set, getIfdEphemeralPublicKeyData uses this pair as it is and does not generate one on
	 * the mapped generator.
	 */
	protected void setIfdEphemeralKeyPair(KeyPair ifdEphemeralKeyPair) {
		this.ifdEphemeralKeyPair = ifdEphemeralKeyPair;
	}

	/**
	 * Once set, getIfdMappingPublicKeyData encodes this pair's point and does not generate a new
	 * pair.
	 */
	protected void setIfdMappingKeyPair(KeyPair ifdMappingKeyPair) {
		this.ifdMappingKeyPair = ifdMappingKeyPair;
	}

}
