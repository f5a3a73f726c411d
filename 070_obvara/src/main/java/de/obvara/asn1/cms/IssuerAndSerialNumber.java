/*
 * Pairs an issuer name at position 0 with a certificate serial number at position 1 in one
 * sequence. The two-argument constructor, which the static create calls, starts from an empty
 * sequence and sets the issuer, then the serial number. Getters wrap the current elements in typed
 * objects on each call, and toString joins both.
 */
package de.obvara.asn1.cms;

import de.obvara.asn1.model.ASN1Based;
import de.obvara.asn1.basic.WrappedASN1Integer;
import de.obvara.asn1.basic.WrappedASN1Object;
import de.obvara.asn1.basic.WrappedASN1Sequence;
import de.obvara.asn1.x509.CertificateSerialNumber;
import de.obvara.asn1.x509.Name;

import java.io.IOException;

public class IssuerAndSerialNumber extends ASN1Based {

	/**
	 * A factory for typed instances of {@link IssuerAndSerialNumber}.
	 */
	public static final IssuerAndSerialNumber.Factory FACTORY = new IssuerAndSerialNumber.Factory();

	public static IssuerAndSerialNumber create(Name issuer, CertificateSerialNumber serialNumber) {
		return new IssuerAndSerialNumber(issuer, serialNumber);
	}

	public IssuerAndSerialNumber() {
		this(new WrappedASN1Sequence());
	}

	public IssuerAndSerialNumber(Name issuer, CertificateSerialNumber serialNumber) {
		super(new WrappedASN1Sequence());
		// A null issuer or serial number throws NullPointerException in its setter when
		// getWrappedObject is called on it.
		setIssuer(issuer);
		setSerialNumber(serialNumber);
	}

	public IssuerAndSerialNumber(WrappedASN1Sequence asn1Object) {
		super(asn1Object);
	}

	@Override
	public IssuerAndSerialNumber copy() throws IOException {
		return new IssuerAndSerialNumber((WrappedASN1Sequence) getWrappedObject()
				.copy());
	}

	public Name getIssuer() {
		return Name.FACTORY.createTyped(asn1Sequence().get(0));
	}

	public CertificateSerialNumber getSerialNumber() {
		// Element 1 is cast to an integer wrapper before typing, so any other element type throws
		// ClassCastException here.
		WrappedASN1Integer integer = (WrappedASN1Integer) asn1Sequence().get(1);
		return CertificateSerialNumber.FACTORY
				.createTyped(integer);
	}

	public void setIssuer(Name value) {
		asn1Sequence().set(0, value.getWrappedObject());
	}

	public void setSerialNumber(CertificateSerialNumber value) {
		asn1Sequence().set(1, value.getWrappedObject());
	}

	@Override
	public String toString() {
		// The text has the form Issuer:<issuer>;SerialNumber:<serial>, and each part comes from
		// the typed object's own toString.
		return "Issuer:" + getIssuer() + ";SerialNumber:" + getSerialNumber();
	}

	/**
	 * A typed factory for the class {@link IssuerAndSerialNumber}.
	 */
	public static class Factory extends ASN1Based.Factory<IssuerAndSerialNumber> {
		public Factory() {
			super(IssuerAndSerialNumber.class);
		}

		public IssuerAndSerialNumber createTyped(WrappedASN1Object asn1Object) {
			return (IssuerAndSerialNumber) create(asn1Object);
		}
	}
}
