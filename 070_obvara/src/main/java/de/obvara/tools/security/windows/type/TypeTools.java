/*
 * Converts RSA keys between Java key specs and native little-endian key blob structures.
 * createPublickeyblob fills a PUBLICKEYBLOB header and RSA fields from a Java PublicKey. The
 * createRSAPrivateCRTKeySpec overloads turn a byte array, a handle or a raw long into a
 * PRIVATEKEYBLOB, then rebuild each CRT component through createPositiveBigInt. One RSA KeyFactory
 * from provider "BC" is created lazily and kept in a static field for every later call.
 */
package de.obvara.tools.security.windows.type;

import de.obvara.nativec.api.INativeHandle;
import de.obvara.nativec.api.NativeInterface;
import de.obvara.nativec.type.NativeBuffer;
import de.obvara.tools.security.windows.nativec.PRIVATEKEYBLOB;
import de.obvara.tools.security.windows.nativec.PUBLICKEYBLOB;

import java.math.BigInteger;
import java.security.KeyFactory;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.PublicKey;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.RSAPrivateCrtKeySpec;
import java.security.spec.RSAPublicKeySpec;
import java.util.logging.Level;
import java.util.logging.Logger;

public class TypeTools {

	static final public String RSA = "RSA"; //$NON-NLS-1$

	private static final Logger Log = PACKAGE.Log;
	
	private static KeyFactory keyFactory = null;

	/**
	 * Reverses the byte order before building a non-negative value. For example, {0x01, 0x02}
	 * becomes {0x02, 0x01}, which is 513, and {0xFF} gives 255 rather than -1. An empty array
	 * gives zero.
	 */
	static public BigInteger createPositiveBigInt(byte[] b) {
		byte[] b2 = new byte[b.length];
		/*
		 * b2 is big endian and b is little endian
		 */
		for (int i = 0; i < b.length; i++) {
			b2[i] = b[b.length - 1 - i];
		}
		/*
		 * The windows native implementation uses exclusively positive huge
		 * integers. The signum is always as 1.
		 */
		return new BigInteger(1, b2);
	}


	static public PUBLICKEYBLOB createPublickeyblob(int bitlen, int algId,
			PublicKey publicKey) {
		/*
		 * the native (C) public key blob constructor
		 */
		PUBLICKEYBLOB publickeyblob = new PUBLICKEYBLOB(bitlen);
		/*
		 * the BLOBHEADER
		 */
		publickeyblob.getPublickeystruc().setKeyType(
				(byte) 6);
		publickeyblob.getPublickeystruc().setVersion(
				(byte) 2);
		publickeyblob.getPublickeystruc().setKeyAlg(
				algId | 0x400);
		/*
		 * the RSAPUBKEY
		 */
		publickeyblob.getRsapubkey().setMagic(826364754);
		publickeyblob.getRsapubkey().setBitlen(bitlen);
		try {
			KeyFactory keyFactory = getKeyFactory();
			// If this throws, the blob is still returned with only its header and bitlen set,
			// because the exponent and modulus are never written.
			RSAPublicKeySpec keySpec = keyFactory.getKeySpec(
					publicKey,
					RSAPublicKeySpec.class);
			// intValue keeps only the low 32 bits of the exponent.
			publickeyblob.getRsapubkey().setPubexp(
					keySpec.getPublicExponent().intValue());
			/*
			 * The native windows implementation uses exclusively positive huge
			 * integers.
			 * 
			 * reverse the big endian modulus bytes to little endian (lsb first)
			 */
			byte[] b = keySpec.getModulus().toByteArray();
			// toByteArray can prepend a zero sign byte, so only the last bitlen/8 bytes are
			// copied. For example, a 1024-bit modulus arriving as 129 bytes yields its 128 low
			// bytes, reversed. A shorter array makes the index negative and throws
			// ArrayIndexOutOfBoundsException.
			byte[] b2 = new byte[bitlen / 8];
			for (int i = 0; i < b2.length; i++) {
				b2[i] = b[b.length - 1 - i];
			}
			publickeyblob.setModulus(b2);
		} catch (InvalidKeySpecException e) {
			Log.log(Level.WARNING, e.getMessage(), e);
		}
		return publickeyblob;
	}

	static public RSAPrivateCrtKeySpec createRSAPrivateCRTKeySpec(byte[] blob) {
		NativeBuffer buffer = new NativeBuffer(blob);
		return createRSAPrivateCRTKeySpec(buffer.getNativeHandle());
	}

	static public RSAPrivateCrtKeySpec createRSAPrivateCRTKeySpec(
			INativeHandle handle) {
		return createRSAPrivateCRTKeySpec((PRIVATEKEYBLOB) PRIVATEKEYBLOB.META
				.createNative(handle));
	}

	static public RSAPrivateCrtKeySpec createRSAPrivateCRTKeySpec(long handle) {
		return createRSAPrivateCRTKeySpec(NativeInterface.get()
				.createHandle(handle));
	}

	static public RSAPrivateCrtKeySpec createRSAPrivateCRTKeySpec(
			PRIVATEKEYBLOB data) {

		// The exponent arrives as an int field, so unlike the byte-array fields below it needs no
		// byte reversal.
		BigInteger publicExponent = BigInteger.valueOf(data.getRsapubkey()
				.getPubexp());
		BigInteger modulus = createPositiveBigInt(data.getModulus());
		BigInteger primeP = createPositiveBigInt(data.getPrime1());
		BigInteger primeQ = createPositiveBigInt(data.getPrime2());
		BigInteger primeExponentP = createPositiveBigInt(data.getExponent1());
		BigInteger primeExponentQ = createPositiveBigInt(data.getExponent2());
		BigInteger crtCoefficient = createPositiveBigInt(data.getCoeffient());
		BigInteger privateExponent = createPositiveBigInt(data
				.getPrivateExponent());

		RSAPrivateCrtKeySpec keySpec = new RSAPrivateCrtKeySpec(modulus,
				publicExponent, privateExponent, primeP, primeQ,
				primeExponentP, primeExponentQ, crtCoefficient);
		return keySpec;
	}
	
	public static KeyFactory getKeyFactory() {
		// The first call creates the factory and later calls reuse it. A missing algorithm or
		// provider surfaces as IllegalStateException.
		if( keyFactory == null ) {
			try {
				keyFactory = KeyFactory.getInstance(RSA, "BC"); //$NON-NLS-1$
			} catch (NoSuchAlgorithmException e) {
				throw new IllegalStateException(e);
			} catch (NoSuchProviderException e) {
				throw new IllegalStateException(e);
			}
		}
		return keyFactory;
	}

}
