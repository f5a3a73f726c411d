package de.obvara.security.algorithm.ecdsa;

import de.obvara.asn1.basic.WrappedASN1Integer;
import de.obvara.asn1.basic.WrappedASN1Sequence;
import de.obvara.tools.digest.DigestEnvironment;

import java.io.IOException;
import java.math.BigInteger;
import java.security.GeneralSecurityException;
import java.security.PublicKey;
import java.security.Signature;
import java.security.interfaces.ECPublicKey;

/**
 * A toolbox providing valuable helper methods for cryptographic operations
 * using elliptic curve digital signature algorithms (ECDSA).
 * 
 */
public class EcdsaTools {

	/**
	 * Convert the {@code signature} generated for {@code publicKey} into a DER
	 * encoded SEQUENCE of INTEGER ({@code r} and {@code s}).
	 * <p>
	 * Java ({@link Signature} API) expects the signature as a DER encoded ASN.1
	 * SEQUENCE of INTEGER, but some hard- and software provide the plain
	 * concatenation of {@code r} and {@code s}. A signature not longer than
	 * twice the key byte size is treated as such a concatenation and
	 * converted, any other signature is returned unchanged.
	 * 
	 * @param signature
	 * @param publicKey
	 * @return The DER encoded signature.
	 */
	public static byte[] getDerEncodedSignaturePoint(byte[] signature,
			PublicKey publicKey) {
		int keyByteSize = getKeyByteSize(publicKey);
		int expectedSignatureLength = 2 * keyByteSize;
		if (signature.length <= expectedSignatureLength) {
			int half = signature.length / 2;
			byte[] buffer = new byte[half + 1];
			System.arraycopy(signature, 0, buffer, 1, half);
			BigInteger r = new BigInteger(buffer);
			System.arraycopy(signature, half, buffer, 1, half);
			BigInteger s = new BigInteger(buffer);
			WrappedASN1Sequence sequence = new WrappedASN1Sequence();
			sequence.add(new WrappedASN1Integer(r));
			sequence.add(new WrappedASN1Integer(s));
			try {
				return sequence.derEncoded();
			} catch (IOException e) {
				throw new IllegalArgumentException(e.getLocalizedMessage(), e);
			}
		} else {
			return signature;
		}
	}

	/**
	 * Determine the bit size of a ellipti curve public key.
	 * 
	 * @param key
	 * @return The bit size.
	 */
	public static int getKeyBitSize(PublicKey key) {
		ECPublicKey eckey = (ECPublicKey) key;
		return eckey.getParams().getOrder().bitLength();
	}

	/**
	 * Determine the byte size of a ellipti curve public key.
	 * 
	 * @param key
	 * @return The byte size.
	 */
	public static int getKeyByteSize(PublicKey key) {
		int bitLength = getKeyBitSize(key);
		return (bitLength + 7) / 8;
	}

	private static byte[] getMessage(byte[] data) {
		try {
			return DigestEnvironment.get().decode(data).getBytes();
		} catch (Exception e) {
			// it seems we have a raw hash or signed data to check.
			return data;
		}
	}

	/**
	 * Check if the {@code signature} and {@code data} match.
	 * 
	 * 
	 * @param key
	 *            The validation key.
	 * @param signature
	 *            The signature.
	 * @param data
	 *            The data to check.
	 * @return {@code true} iff the signature and data match.
	 * @throws GeneralSecurityException
	 */
	public static boolean validate(PublicKey key, byte[] signature, byte[] data)
			throws GeneralSecurityException {
		byte[] message = getMessage(data);
		Signature s = Signature.getInstance("NONEwithECDSA");
		s.initVerify(key);
		s.update(message);
		byte[] derEncodedSignaturePoint = getDerEncodedSignaturePoint(
				signature, key);
		return s.verify(derEncodedSignaturePoint);
	}

	private EcdsaTools() {
	}
}
