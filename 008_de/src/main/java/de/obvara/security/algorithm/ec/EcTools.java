package de.obvara.security.algorithm.ec;

import de.obvara.tools.collection.ByteArrayTools;

import java.math.BigInteger;
import java.security.KeyPair;
import java.security.PublicKey;
import java.security.interfaces.ECPrivateKey;
import java.security.interfaces.ECPublicKey;
import java.security.spec.ECFieldFp;
import java.security.spec.ECPoint;
import java.security.spec.EllipticCurve;

/**
 * Computation of j*G for some scalar j, and a generator G of an elliptic
 * curve.
 * 
 * The implementation uses double-and-add. It is assumed that the generator
 * and the elliptic curve are valid.
 */
public class EcTools {
	private static final BigInteger THREE = BigInteger.valueOf(3);
	private static final BigInteger TWO = BigInteger.valueOf(2);

	/**
	 * Add x-y - coordinate elliptic curve points.
	 */
	public static ECPoint add(final EllipticCurve curve, final ECPoint point0,
			final ECPoint point1) {
		// Adding the identity.
		if (point0 == ECPoint.POINT_INFINITY) {
			return point1;
		}
		if (point1 == ECPoint.POINT_INFINITY) {
			return point0;
		}

		// Only prime-field curves are handled; a curve over a binary field fails this cast.
		final BigInteger p = ((ECFieldFp) curve.getField()).getP();

		// Equal x means the points are equal or mirror images. Both cases must be handled here,
		// because x1 - x0 would be zero and has no inverse mod p.
		if (point0.getAffineX().equals(point1.getAffineX())) {
			// Point on a vertical line. I.e. x = const.
			if (point0.getAffineY().equals(point1.getAffineY())) {
				// In this case, we are adding a point to itself.
				return twice(curve, point0);
			}
			// The points are inverse to each other, the sum is the point at
			// infinity.
			return ECPoint.POINT_INFINITY;
		}

		// Calculate slope and addition coordinates.
		final BigInteger slope = point1.getAffineY()
		.subtract(point0.getAffineY())
		.mod(p)
		.multiply(point1.getAffineX()
				.subtract(point0.getAffineX())
				.mod(p)
				.modInverse(p))
				.mod(p);

		// Chord rule: x3 = s² - x0 - x1 and y3 = s(x0 - x3) - y0, both reduced mod p.
		final BigInteger addX = slope.multiply(slope)
		.subtract(point0.getAffineX())
		.subtract(point1.getAffineX())
		.mod(p);
		final BigInteger addY = slope.multiply(point0.getAffineX().subtract(addX))
		.subtract(point0.getAffineY())
		.mod(p);

		// Return result.
		return new ECPoint(addX, addY);
	}

	/**
	 * Decodes a byte array into a point on the elliptic curves. Assuming that it
	 * is encoded in non-compressed X9.62/IEEE P1363 format, and returns the
	 * corresponding <code>ECPoint</code>.
	 */
	public static ECPoint decodeECPointX9Uncompressed(byte[] data) {
		// determine index for X/Y values
		int offset = 0;
		// A leading 0x04 marks the uncompressed form and is skipped. The rest splits evenly into X
		// then Y, e.g. 65 bytes give 32 bytes each. Without the marker, the whole array is split.
		if (data[0] == 0x04) {
			offset = 1;
		}
		byte[] xData = new byte[(data.length - offset) / 2];
		byte[] yData = new byte[(data.length - offset) / 2];
		System.arraycopy(data, offset, xData, 0, xData.length);
		System.arraycopy(data, xData.length + offset, yData, 0, yData.length);
		// Signum 1 reads each half as unsigned, so a set top bit never gives a negative
		// coordinate.
		BigInteger x = new BigInteger(1, xData);
		BigInteger y = new BigInteger(1, yData);
		return new ECPoint(x, y);
	}

	/**
	 * Encodes a point on the elliptic curve. Assuming that it is encoded in
	 * non-compressed X9.62/IEEE P1363 format.
	 * 
	 * @param curve
	 * @param point
	 * @return A byte array encoding the given point
	 */
	public static byte[] encodeECPointX9Uncompressed(EllipticCurve curve,
			ECPoint point) {
		// Each coordinate is padded to the field byte length, e.g. a 256-bit field gives 32 bytes
		// and 65 bytes in all.
		final int keySize = (curve.getField().getFieldSize() + 7) / 8;
		byte[] keyX = ByteArrayTools.toByteArray(point.getAffineX());
		byte[] keyY = ByteArrayTools.toByteArray(point.getAffineY());
		byte[] encoded = new byte[1 + 2 * keySize];

		encoded[0] = 0x04;
		// Coordinates are right-aligned, so shorter values get leading zero bytes. An array longer
		// than keySize makes arraycopy throw.
		System.arraycopy(keyX, 0, encoded, 1 + keySize - keyX.length,
				keyX.length);
		System.arraycopy(keyY, 0, encoded, (2 * keySize + 1) - keyY.length,
				keyY.length);
		return encoded;
	}

	/**
	 * The length of the key in bits.
	 * 
	 * @param key
	 * @return The length of the key in bits
	 */
	public static int getKeyBitSize(final PublicKey key) {
		// Reports the curve's field size, e.g. 256 for P-256. A key that is not an ECPublicKey
		// fails the cast.
		return ((ECPublicKey) key).getParams().getCurve().getField()
				.getFieldSize();
	}

	/**
	 * The byte length of the key.
	 * 
	 * @param key
	 * @return The byte length of the key
	 */
	public static int getKeyByteSize(final PublicKey key) {
		return (getKeyBitSize(key) + 7) / 8;
	}

	/**
	 * Check if the public key of the key pair equals the point multiplied by
	 * the private key.
	 * 
	 * 
	 * @param curve
	 * @param point
	 * @param keyPair
	 * @return {@code true} if the public key matches.
	 */
	public static boolean isOnCurve(EllipticCurve curve, ECPoint point,
			KeyPair keyPair) {
		// Compares the public point with s * point, so point must be the generator for a matching
		// pair to give true.
		ECPublicKey pubKey = (ECPublicKey) keyPair.getPublic();

		final BigInteger s = ((ECPrivateKey) keyPair.getPrivate()).getS();

		ECPoint comparePoint = multiply(curve, point, s);
		return pubKey.getW().equals(comparePoint);
	}

	/**
	 * Multiply a ECPoint by a scalar, j, i.e. computes j * point, where j is a
	 * scalar and point is on the elliptic curve
	 * <p>
	 * The algorithm uses the “double-and-add / shift-and-add” method.
	 * </p>
	 * 
	 * @param curve
	 * @param point
	 * @param j
	 * @return j * point
	 */
	public static ECPoint multiply(final EllipticCurve curve,
			ECPoint point, final BigInteger j) {

		// If point is the point at infinity, the result is the point at infinity.
		if (point == ECPoint.POINT_INFINITY) {
			// The point at infinity is the identity, so any multiple of it is itself.
			return ECPoint.POINT_INFINITY;
		}

		if (j.signum() == 0) {
			// If j is zero, the result is the point at infinity.
			return ECPoint.POINT_INFINITY;
		}

		// double-and-add
		ECPoint ret = ECPoint.POINT_INFINITY;
		// Scans bits from least significant. After step k, point holds 2^(k+1) times the original,
		// e.g. j = 5 (binary 101) adds 1·P and 4·P.
		for (int k = 0, kmax = j.bitLength(); k < kmax; ++k) {
			if (j.testBit(k)) {
				ret = add(curve, ret, point);
			}
			point = twice(curve, point);
		}
		return ret;
	}

	/**
	 * Double an x-y - coordinate elliptic curve point.
	 */
	public static ECPoint twice(EllipticCurve curve, ECPoint point) {
		// Adding the identity.
		if (point == ECPoint.POINT_INFINITY) {
			return ECPoint.POINT_INFINITY;
		}

		// y = 0 gives a vertical tangent, and 2y would also have no inverse mod p.
		if (point.getAffineY().signum() == 0) {
			// The tangent is vertical, the result is the point at infinity.
			return ECPoint.POINT_INFINITY;
		}

		final BigInteger p = ((ECFieldFp) curve.getField()).getP();

		// Calculate slope and addition coordinates.
		final BigInteger slope = point.getAffineX()
				.multiply(point.getAffineX())
				.multiply(THREE)
				.add(curve.getA())
				.mod(p)
				.multiply(
						point.getAffineY()
						.multiply(TWO)
						.mod(p)
						.modInverse(p))
						.mod(p);
		// Tangent rule: s = (3x² + a) / 2y, x3 = s² - 2x and y3 = s(x - x3) - y, all mod p.
		final BigInteger addX = slope.multiply(slope)
				.subtract(
						point.getAffineX()
						.multiply(TWO))
						.mod(p);
		final BigInteger addY = slope.multiply(point.getAffineX()
				.subtract(addX))
				.subtract(point.getAffineY())
				.mod(p);

		// Return result.
		return new ECPoint(addX, addY);
	}

	/**
	 * The name of the named curve of an EC <code>key</code> (e.g. "secp256r1"), or null for
	 * another key or an explicit curve.
	 */
	public static String getSignatureCurve(final PublicKey key) {
		if (!(key instanceof ECPublicKey)) {
			return null;
		}
		org.bouncycastle.asn1.ASN1Encodable parameters = org.bouncycastle.asn1.x509.SubjectPublicKeyInfo
				.getInstance(key.getEncoded()).getAlgorithm().getParameters();
		return parameters instanceof org.bouncycastle.asn1.ASN1ObjectIdentifier
				? org.bouncycastle.asn1.x9.ECNamedCurveTable.getName((org.bouncycastle.asn1.ASN1ObjectIdentifier) parameters)
				: null;
	}
}
