package de.obvara.security.extension.common;

import org.bouncycastle.asn1.ASN1BitString;
import org.bouncycastle.asn1.DERBitString;

/**
 * The value of the Netscape certificate type extension (2.16.840.1.113730.1.1): a BIT STRING of
 * the type bits.
 */
public class NetscapeCertificateType extends DERBitString {

	/**
	 * The bit string of an encoded value.
	 */
	public static DERBitString getInstance(Object obj) {
		return DERBitString.convert(ASN1BitString.getInstance(obj));
	}

	public NetscapeCertificateType(int type) {
		super(type);
	}
}
