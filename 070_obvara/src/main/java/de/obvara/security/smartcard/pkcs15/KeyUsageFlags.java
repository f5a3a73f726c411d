/*
 * Decodes a DER bit string of key usage flags into an int mask that the BIT_ constants test. Each
 * isX method decodes the bits again through getValue. toCertificateUsage maps a subset of the
 * flags onto a CertificateUsage, and toStringContent lists the set flags by name.
 */
package de.obvara.security.smartcard.pkcs15;

import de.obvara.security.certificate.CertificateUsage;

import org.bouncycastle.asn1.ASN1Object;
import org.bouncycastle.asn1.DERBitString;

public class KeyUsageFlags extends ASN1BasedObject {

	static class Factory extends ASN1BasedObject.Factory {

		protected Factory(final Class theInstanceClass) {
			super(theInstanceClass);
		}
	}

	public static final Factory FACTORY = new Factory(
			KeyUsageFlags.Factory.class.getDeclaringClass());

	/**
	 * Mask values put bit-string bit n at int bit n, so encrypt is bit 0 and nonRepudiation is bit
	 * 9.
	 */
	public static final int BIT_DECRYPT = (1 << 1);

	public static final int BIT_DERIVE = (1 << 8);

	public static final int BIT_ENCRYPT = (1 << 0);

	public static final int BIT_NON_REPUDIATION = (1 << 9);

	public static final int BIT_SIGN = (1 << 2);

	public static final int BIT_SIGN_RECOVER = (1 << 3);

	public static final int BIT_UNWRAP = (1 << 5);

	public static final int BIT_VERIFY = (1 << 6);

	public static final int BIT_VERIFY_RECOVER = (1 << 7);

	public static final int BIT_WRAP = (1 << 4);

	public KeyUsageFlags(final ASN1Object object) {
		super(object);
	}

	public int getValue() {
		final byte[] bytes = ((DERBitString) getBaseObject()).getBytes();
		// bit string bits are numbered from the most significant bit
		if (bytes.length == 1) {
			// Reversing the low byte and shifting by 24 mirrors its eight bits. For example, 0x60
			// (bit-string bits 1 and 2) becomes 6, which is BIT_DECRYPT plus BIT_SIGN.
			return Integer.reverse(bytes[0] & 0xFF) >>> 24;
		} else {
			int result = 0;
			// Reads at most two bytes, so bytes beyond the second are ignored, and an empty array
			// gives 0.
			for (int i = 0; i < 2 && i < bytes.length; i++) {
				// The shift binds as 24 - 8 * i, so byte 1 lands in int bits 8 to 15. For example,
				// byte 1 equal to 0x40 gives 1 << 9, which is BIT_NON_REPUDIATION. The bit ranges
				// never overlap, so adding works like OR.
				result += Integer.reverse(bytes[i] & 0xFF) >>> 24 - 8 * i;
			}
			return result;
		}
	}

	public boolean isDecrypt() {
		return (getValue() & BIT_DECRYPT) != 0;
	}

	public boolean isDerive() {
		return (getValue() & BIT_DERIVE) != 0;
	}

	public boolean isEncrypt() {
		return (getValue() & BIT_ENCRYPT) != 0;
	}

	public boolean isNonRepudiation() {
		return (getValue() & BIT_NON_REPUDIATION) != 0;
	}

	public boolean isSign() {
		return (getValue() & BIT_SIGN) != 0;
	}

	public boolean isSignRecover() {
		return (getValue() & BIT_SIGN_RECOVER) != 0;
	}

	public boolean isUnwrap() {
		return (getValue() & BIT_UNWRAP) != 0;
	}

	public boolean isVerify() {
		return (getValue() & BIT_VERIFY) != 0;
	}

	public boolean isVerifyRecover() {
		return (getValue() & BIT_VERIFY_RECOVER) != 0;
	}

	public boolean isWrap() {
		return (getValue() & BIT_WRAP) != 0;
	}

	public CertificateUsage toCertificateUsage() {
		// Non-short-circuit | evaluates both checks. Sign and signRecover both count as signature.
		final boolean signature = isSign() | isSignRecover();
		final boolean nonRepudiation = isNonRepudiation();
		// Unwrap maps to keyEncipherment and decrypt to dataEncipherment. Encrypt, wrap, verify
		// and derive have no counterpart here.
		final boolean keyEncipherment = isUnwrap();
		final boolean dataEncipherment = isDecrypt();
		// No extended key usages are ever reported.
		final String[] extendedKeyUsage = new String[] {};
		return new CertificateUsage(signature, nonRepudiation,
				keyEncipherment, dataEncipherment, extendedKeyUsage);
	}

	@Override
	protected String toStringContent() {
		// Each set flag adds a leading space and a name, so the result is empty when no flag is
		// set. The order follows these checks, not the bit order.
		final StringBuffer buffer = new StringBuffer();
		if (isDecrypt()) {
			buffer.append(" decrypt");
		}
		if (isDerive()) {
			buffer.append(" derive");
		}
		if (isEncrypt()) {
			buffer.append(" encrypt");
		}
		if (isNonRepudiation()) {
			buffer.append(" nonRepudiation");
		}
		if (isSign()) {
			buffer.append(" sign");
		}
		if (isSignRecover()) {
			buffer.append(" signRecover");
		}
		if (isUnwrap()) {
			buffer.append(" unwrap");
		}
		if (isWrap()) {
			buffer.append(" wrap");
		}
		if (isVerify()) {
			buffer.append(" verify");
		}
		if (isVerifyRecover()) {
			buffer.append(" verifyRecover");
		}
		return buffer.toString();
	}
}
