package de.obvara.security.algorithm.ec;

import de.obvara.asn1.model.ASN1SequenceHolder;
import de.obvara.asn1.model.ASN1Tools;
import de.obvara.tools.digest.DigestTools;

import java.io.IOException;
import java.math.BigInteger;
import java.security.GeneralSecurityException;
import java.security.PublicKey;
import java.security.Signature;

import org.bouncycastle.asn1.ASN1Encodable;
import org.bouncycastle.asn1.ASN1Integer;

/**
 * 
 * Implements the raw JCE method of validating an ECDSA signature.
 * 
 * The raw JCE Signature validation method requires you to prepare your message
 * digest externally, the hash algorithm is not part of the signature algorithm
 * like you do with {RSA}, you only specify ECDSA.
 * 
 */
public class EcdsaTools {

	/**
	 * The raw JCE method of validating an ECDSA signature takes a DER encoded
	 * signature value. A plain signature value (r and s concatenated) is
	 * converted to a DER sequence.
	 * 
	 * @param byteValue
	 * @param certificate
	 * @return a byte array according to the JCE validation method.
	 */
	public static byte[] encodeDerSigValue(final byte[] byteValue,
			final PublicKey certificate) {

		// Input up to twice the field byte length, e.g. 64 bytes for P-256, is treated as plain r
		// followed by s. Longer input is passed on unchanged as DER.
		final int maxSize = 2 * EcTools.getKeyByteSize(certificate);
		if (byteValue.length <= maxSize) {

			// The extra leading zero byte keeps r and s non-negative for BigInteger(byte[]). A
			// 64-byte input gives two 33-byte arrays, each holding 32 copied bytes.
			final byte[] signatureR = new byte[byteValue.length / 2 + 1];
			final byte[] signatureS = new byte[byteValue.length / 2 + 1];

			System.arraycopy(byteValue, 0, signatureR, 1, signatureR.length - 1);
			final BigInteger intR = new BigInteger(signatureR);

			System.arraycopy(byteValue, byteValue.length / 2, signatureS, 1,
					signatureS.length - 1);
			final BigInteger intS = new BigInteger(signatureS);

			final ASN1SequenceHolder sig = new ASN1SequenceHolder();
			sig.addChild(new ASN1Integer(intR));
			sig.addChild(new ASN1Integer(intS));

			// encode the signature in DER format
			try {
				return ASN1Tools.toByteArray(new ASN1Encodable[] { sig });
			} catch (final IOException e) {
				throw new IllegalArgumentException(e.getLocalizedMessage(), e);
			}

		}

		// otherwise use byteValue directly, hopefully it is DER encoded.
		return byteValue;
	}

	public static int getExpectedSignatureSize(final PublicKey certificate) {
		// Adds six bytes for the DER sequence header and two INTEGER headers, e.g. 32 * 2 + 6 = 70
		// for P-256.
		return EcTools.getKeyByteSize(certificate) * 2 + 6;
	}

	private static byte[] getMessage(final byte[] data) {
		try {
			// If the data decodes as an encoded digest, only the bare digest bytes are verified.
			// Otherwise the input is used as is.
			return DigestTools.decode(data).getBytes();
		} catch (final Exception e) {
			return data;
		}
	}

	/**
	 * Use a JCE standard for verifying the signature
	 * 
	 * @param pubKey
	 * @param signature
	 * @param message
	 * @return <code>true</code> if signature is valid
	 * @throws GeneralSecurityException
	 * 
	 */
	public static boolean validate(final PublicKey pubKey,
			final byte[] signature, final byte[] message)
					throws GeneralSecurityException {
		final byte[] preparedMessage = getMessage(message);
		// NONEwithECDSA does no hashing, so the prepared message must already be the digest.
		final Signature sig = Signature.getInstance("NONEwithECDSA",
				"BC");
		sig.initVerify(pubKey);
		sig.update(preparedMessage);
		 byte[] sigData = EcdsaTools.encodeDerSigValue(signature,
					pubKey);
		return sig.verify(sigData);
	}

	public static boolean validate(final byte[] signature, final PublicKey pubKey,
			final java.security.spec.AlgorithmParameterSpec params, final byte[] message)
					throws GeneralSecurityException {
		// ECDSA takes no signature parameters
		return validate(pubKey, signature, message);
	}

	private EcdsaTools() {
		// hide utility class constructor
	}

}
