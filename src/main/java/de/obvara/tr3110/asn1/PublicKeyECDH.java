package de.obvara.tr3110.asn1;

import java.math.BigInteger;
import java.security.spec.ECPoint;
import java.security.spec.EllipticCurve;

import org.bouncycastle.asn1.DEROctetString;
import org.bouncycastle.asn1.DERTaggedObject;

/**
 * An elliptic curve Diffie-Hellman public key data object (BSI TR-03110, public key 0x7F49):
 * the algorithm identifier followed by the public point (tag 0x86), uncompressed.
 */
public class PublicKeyECDH extends PublicKey {

	public static class Factory<T extends PublicKeyECDH> extends PublicKey.Factory<T> {
	}

	public static final Factory<PublicKeyECDH> FACTORY = new Factory<PublicKeyECDH>();

	/**
	 * The context tag of the public point.
	 */
	public static final int TAG_PUBLIC_POINT = 6;

	/**
	 * The uncompressed encoding 0x04 || X || Y of <code>point</code>, each coordinate as long as
	 * the field of <code>curve</code>.
	 */
	public static byte[] encodePoint(EllipticCurve curve, ECPoint point) {
		int size = (curve.getField().getFieldSize() + 7) / 8;
		byte[] result = new byte[1 + 2 * size];
		result[0] = 0x04;
		copy(point.getAffineX(), result, 1, size);
		copy(point.getAffineY(), result, 1 + size, size);
		return result;
	}

	private static void copy(BigInteger value, byte[] target, int offset, int size) {
		byte[] bytes = value.toByteArray();
		int start = Math.max(0, bytes.length - size);
		int length = bytes.length - start;
		System.arraycopy(bytes, start, target, offset + size - length, length);
	}

	/**
	 * Set the public point (tag 0x86) after the algorithm identifier.
	 */
	public void setPublic(EllipticCurve curve, ECPoint point) {
		getValueHolder().getChild().setChild(1,
				new DERTaggedObject(false, TAG_PUBLIC_POINT,
						new DEROctetString(encodePoint(curve, point))));
	}
}
