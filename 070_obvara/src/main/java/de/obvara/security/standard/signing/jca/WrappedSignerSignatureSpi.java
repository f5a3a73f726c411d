/*
 * Signature SPI that feeds every updated byte into its digester. On sign, it encodes the resulting
 * digest and hands it to the ISigner, then returns the signer's encoded signature. Init for
 * signing accepts only the keystore SPI's private key type; the key is checked but never used
 * further. Verification returns false for any input, and parameters are neither stored nor
 * returned.
 */
package de.obvara.security.standard.signing.jca;

import de.obvara.security.app.signature.ISigner;
import de.obvara.security.app.signature.ToBeSignedData;
import de.obvara.security.jca.wrappedsigner.WrappedSignerKeystoreSpi;
import de.obvara.tools.digest.DigestEnvironment;
import de.obvara.tools.digest.IDigest;
import de.obvara.tools.digest.IDigester;

import java.security.InvalidParameterException;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.SignatureException;
import java.security.SignatureSpi;

public class WrappedSignerSignatureSpi extends SignatureSpi {

	private ISigner digestSigner;

	private IDigester digester;

	public WrappedSignerSignatureSpi(ISigner digestSigner, IDigester md) {
		super();
		this.digestSigner = digestSigner;
		this.digester = md;
	}

	@Override
	protected Object engineGetParameter(String param) throws InvalidParameterException {
		return null;
	}

	@Override
	protected void engineInitSign(PrivateKey key) {
		// Any other key type, including null, is rejected with an IllegalArgumentException.
		if (!(key instanceof WrappedSignerKeystoreSpi.PrivateKey)) {
			throw new IllegalArgumentException();
		}
	}

	@Override
	protected void engineInitVerify(PublicKey key) {
		// dont care if you ask me
	}

	@Override
	protected void engineSetParameter(String param, Object value) throws InvalidParameterException {
		// dont care if you ask me
	}

	@Override
	protected byte[] engineSign() throws SignatureException {
		try {
			// Takes the hash of every byte passed to engineUpdate so far.
			IDigest digest = digester.digest();
			// the JCA encodes the digest with the digest oid and then sign it
			byte[] encodedDigest = DigestEnvironment.get().encode(digest);
			// The signer receives the encoded digest, not the raw data. Its encoded signature
			// becomes the result of Signature.sign().
			return digestSigner.sign(ToBeSignedData.create(encodedDigest)).get()
					.getEncodedSignature();
		} catch(Exception e) {
			// Any failure, including a runtime one, is rethrown as a SignatureException with the
			// cause kept.
			throw new SignatureException(e.getLocalizedMessage(), e);
		}
	}

	@Override
	protected void engineUpdate(byte b) {
		// Wraps the single byte in a one-element array, so both update paths use the same digester
		// call.
		digester.update(new byte[] { b }, 0, 1);
	}

	@Override
	protected void engineUpdate(byte[] input, int offset, int len) {
		digester.update(input, offset, len);
	}

	@Override
	protected boolean engineVerify(byte[] sigBytes) {
		return false;
	}

}
