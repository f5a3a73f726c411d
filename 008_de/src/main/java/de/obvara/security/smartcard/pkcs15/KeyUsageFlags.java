/*
 * Reads the PKCS #15 key usage bit string into an int in which flag n has the value 2^n, matching
 * the BIT_ constants, and answers each usage flag from that int. Each is method decodes the bit
 * string again on every call. toCertificateUsage folds the flags into four certificate usages.
 */
package de.obvara.security.smartcard.pkcs15;

import de.obvara.asn1.model.ASN1Based;
import de.obvara.security.certificate.CertificateUsage;

/**
 * 
 * {@link KeyUsageFlags} ::= BIT STRING {
 * 
 * encrypt (0),
 * 
 * decrypt (1),
 * 
 * sign (2),
 * 
 * signRecover (3),
 * 
 * wrap (4),
 * 
 * unwrap (5),
 * 
 * verify (6),
 * 
 * verifyRecover (7),
 * 
 * derive (8),
 * 
 * nonRepudiation (9)
 * 
 * }
 * 
 */
public class KeyUsageFlags extends ASN1Based {

	static class Factory extends ASN1Based.Factory<KeyUsageFlags> {
	}

	public static final Factory FACTORY = new Factory();

	public final static int BIT_ENCRYPT = 1;
	public final static int BIT_DECRYPT = 2;
	public final static int BIT_SIGN = 4;
	public final static int BIT_SIGN_RECOVER = 8;
	public final static int BIT_WRAP = 16;
	public final static int BIT_UNWRAP = 32;
	public final static int BIT_VERIFY = 64;
	public final static int BIT_VERIFY_RECOVER = 128;
	public final static int BIT_DERIVE = 256;
	public final static int BIT_NON_REPUDIATION = 512;

	/**
	 * Each byte is bit-reversed: Integer.reverse puts the byte's top bit at bit 24, and the shift
	 * moves it to bit 0 for the first byte or bit 8 for the second. Example: bytes 0x80, 0x40 give
	 * 1 + 512, meaning encrypt and nonRepudiation. Only the first two bytes count; an empty string
	 * gives 0.
	 */
	public int getValue() {
		byte[] bytes = getValueHolder().toDERBitString().getBytes();
		// bit string bytes are MSB first, flag bit 0 is the first bit
		if (bytes.length == 1) {
			return Integer.reverse(bytes[0] & 0xFF) >>> 24;
		} else {
			int result = 0;
			for (int i = 0; i < 2 && i < bytes.length; i++) {
				result += Integer.reverse(bytes[i] & 0xFF) >>> (24 - 8 * i);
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

	/**
	 * digitalSignature is set by sign or signRecover, keyEncipherment by unwrap and
	 * dataEncipherment by decrypt; encrypt, wrap, verify, verifyRecover and derive have no effect
	 * here.
	 */
	public CertificateUsage toCertificateUsage() {
		boolean isDigitalSignature = isSign() | isSignRecover();
		boolean isNonRepudiation = isNonRepudiation();
		boolean isKeyEncipherment = isUnwrap();
		boolean isDataEncipherment = isDecrypt();
		return new CertificateUsage(isDigitalSignature, isNonRepudiation,
				isKeyEncipherment, isDataEncipherment);
	}

	/**
	 * Appends each set flag with a leading space, in the fixed order below rather than in bit
	 * order.
	 */
	@Override
	protected void toStringPrimitive(StringBuilder sb, int indent) {
		if (isDecrypt()) {
			sb.append(" decrypt");
		}
		if (isDerive()) {
			sb.append(" derive");
		}
		if (isEncrypt()) {
			sb.append(" encrypt");
		}
		if (isNonRepudiation()) {
			sb.append(" nonRepudiation");
		}
		if (isSign()) {
			sb.append(" sign");
		}
		if (isSignRecover()) {
			sb.append(" signRecover");
		}
		if (isUnwrap()) {
			sb.append(" unwrap");
		}
		if (isWrap()) {
			sb.append(" wrap");
		}
		if (isVerify()) {
			sb.append(" verify");
		}
		if (isVerifyRecover()) {
			sb.append(" verifyRecover");
		}
	}

}
