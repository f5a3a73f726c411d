/*
 * Gives typed access to the positional elements of an issuer-and-serial SEQUENCE: issuer names at
 * index 0, serial number at index 1 and an optional issuer unique id at index 2. Getters wrap the
 * stored element through the matching factory or a cast. Setters overwrite the element at its
 * fixed position.
 */
package de.obvara.asn1.x509.attr;

import de.obvara.asn1.model.ASN1Based;
import de.obvara.asn1.basic.WrappedASN1BitString;
import de.obvara.asn1.basic.WrappedASN1Integer;
import de.obvara.asn1.basic.WrappedASN1Object;
import de.obvara.asn1.basic.WrappedASN1Sequence;
import de.obvara.asn1.common.GeneralNames;
import de.obvara.asn1.x509.CertificateSerialNumber;

import java.math.BigInteger;

/**
 * Identifies a certificate by its issuer and serial number.
 * 
 * <pre>
 * IssuerSerial  ::=  SEQUENCE {
 *         issuer                   GeneralNames,
 *         serialNumber             CertificateSerialNumber,
 *         issuerUID                UniqueIdentifier OPTIONAL
 * }
 * 
 * UniqueIdentifier ::= BIT STRING 
 * </pre>
 * 
 * 
 */
public class IssuerSerial extends ASN1Based {

	static public class Factory extends ASN1Based.Factory<IssuerSerial> {

		public Factory() {
			super(IssuerSerial.class);
		}

		public IssuerSerial createTyped(WrappedASN1Object wrappedObject) {
			return (IssuerSerial) create(wrappedObject);
		}
	}

	/**
	 * The factory for creating instances of this class.
	 */
	public static final Factory FACTORY = new Factory();

	public IssuerSerial() {
		super(new WrappedASN1Sequence());
	}

	public IssuerSerial(WrappedASN1Sequence wrappedObject) {
		super(wrappedObject);
	}

	public GeneralNames getIssuer() {
		// The element at index 0 is always read as GeneralNames, whatever was stored there.
		return GeneralNames.FACTORY.createTyped(asn1Sequence().get(0));
	}

	/**
	 * @return The optional issuerUniqueId value as a
	 *         {@link WrappedASN1BitString}.
	 */
	public WrappedASN1BitString getIssuerUniqueId() {
		WrappedASN1Sequence sequence = asn1Sequence();
		// The unique id is optional, so a two-element sequence holding only issuer and serial
		// yields null rather than an index lookup.
		if (sequence.size() < 3) {
			return null;
		} else {
			return (WrappedASN1BitString) sequence.get(2);
		}
	}

	public CertificateSerialNumber getSerial() {
		WrappedASN1Object serial = asn1Sequence().get(1);
		return CertificateSerialNumber.FACTORY.createTyped(serial);
	}

	public void setIssuer(GeneralNames names) {
		asn1Sequence().set(0, names.getWrappedObject());
	}

	public void setSerial(BigInteger value) {
		// Wraps the number first as an ASN.1 INTEGER, then as a CertificateSerialNumber, and
		// stores it at index 1 through the overload below.
		setSerial(new CertificateSerialNumber(new WrappedASN1Integer(value)));
	}

	public void setSerial(CertificateSerialNumber value) {
		asn1Sequence().set(1, value.getWrappedObject());
	}
}
