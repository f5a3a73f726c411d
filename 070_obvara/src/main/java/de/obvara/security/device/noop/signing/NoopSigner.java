/*
 * Stands in for a real signer. It keeps the data handed to basicSign and returns a block filled
 * with one byte, as long as the certificate's key. The certificate from the constructor is the
 * only entry in the certificate path and also sets the key size and the algorithm name.
 */
package de.obvara.security.device.noop.signing;

import de.obvara.security.app.signature.CommonSigner;
import de.obvara.security.app.signature.SignerException;
import de.obvara.security.certificate.IX509PublicKeyCertificate;
import de.obvara.security.device.noop.device.NoopDevice;

import java.util.Arrays;
import java.util.Collection;

/**
 * Noop implementation to test the envelope creation. It does not perform any
 * real signature and fills the signature placeholder with a block of byte 0.
 *
 */
public class NoopSigner extends CommonSigner {

	private final IX509PublicKeyCertificate certificate;

	/**
	 * Defaults to 0. setFillByte changes it for all later signatures.
	 */
	private byte fillbyte = 0;

	/**
	 * Holds the data from the last basicSign call so that callers can inspect it through
	 * getSignedData.
	 */
	private byte[] signedData;

	public NoopSigner(IX509PublicKeyCertificate certificate) {
		super(NoopDevice.get());
		this.certificate = certificate;
		setCertificatePath(new IX509PublicKeyCertificate[] { this.certificate });
	}

	@Override
	protected void basicAuthenticate() {
		super.basicDeauthenticate();
		// Clears the data recorded by an earlier signing.
		this.signedData = null;
	}

	@Override
	protected byte[] basicSign(byte[] signedData) throws SignerException {
		this.signedData = signedData;
		// Sized to the key in whole bytes, so the placeholder is exactly as long as a real
		// signature for this key.
		byte[] signature = new byte[getKeySize()];
		Arrays.fill(signature, getFillbyte());
		return signature;
	}

	@Override
	public int getApproximatedContainerSize() {
		// A fixed estimate of 16384 bytes.
		return 0x4000;
	}

	@Override
	protected IX509PublicKeyCertificate getCertificate() {
		return this.certificate;
	}

	@Override
	public String getEncryptionAlgorithmName() {
		return getCertificate().getPublicKey().getAlgorithm();
	}

	public byte getFillbyte() {
		return fillbyte;
	}

	protected int getKeySize() {
		// Rounds bits up to whole bytes. For example, 2048 bits gives 2055 / 8 = 256, and 2047
		// bits also gives 256.
		return (this.certificate.getKeyBitSize() + 7) / 8;
	}

	@Override
	public String getLabel() {
		return "NOOP signer";
	}

	public byte[] getSignedData() {
		return signedData;
	}

	@Override
	public Collection<String> getSupportedHashAlgorithmNames() {
		// provide the usual suspects automatically
		return null;
	}

	@Override
	public boolean isBasic() {
		// doesn't matter for this implementation
		return true;
	}

	public void setFillByte(byte fillbyte) {
		this.fillbyte = fillbyte;
	}

}
