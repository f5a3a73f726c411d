/*
 * Typed wrapper around an ASN.1 INTEGER holding a certificate serial number. Reads and writes of
 * the value go straight to the wrapped integer, and the factory lets TBSCertificate return the
 * serial element as this type. Serial numbers are compared through equals in the certificate match
 * methods.
 */
package de.obvara.asn1.x509;

import de.obvara.asn1.basic.ASN1BasedObject;
import de.obvara.asn1.basic.WrappedASN1Integer;
import de.obvara.asn1.basic.WrappedASN1Object;

import java.math.BigInteger;

/**
 * Certificate serial number.
 */
public class CertificateSerialNumber extends ASN1BasedObject {

	static public class Factory extends ASN1BasedObject.Factory {
		public Factory() {
			super(CertificateSerialNumber.class);
		}

		public CertificateSerialNumber createTyped(WrappedASN1Object object) {
			return (CertificateSerialNumber) create(object);
		}
	}

	static public final CertificateSerialNumber.Factory FACTORY = new CertificateSerialNumber.Factory();

	public CertificateSerialNumber() {
		// A serial number created without arguments starts at zero.
		super(new WrappedASN1Integer(0));
	}

	public CertificateSerialNumber(WrappedASN1Integer wrappedObject) {
		super(wrappedObject);
	}

	public BigInteger getValue() {
		return asn1Integer().getValue();
	}

	public void setValue(BigInteger value) {
		asn1Integer().setValue(value);
	}

	@Override
	public String toString() {
		// BigInteger prints in decimal, so serial 0x1234 appears as 4660.
		return getValue().toString();
	}

}
