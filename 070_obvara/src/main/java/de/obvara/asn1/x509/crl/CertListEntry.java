/*
 * Views one revoked-certificate entry as a positional SEQUENCE: serial number at index 0,
 * revocation date at 1 and entry extensions at 2. Each getter wraps the element at its fixed index
 * through the matching factory, and each setter replaces the wrapped object at that same index.
 */
package de.obvara.asn1.x509.crl;

import de.obvara.asn1.model.ASN1Based;
import de.obvara.asn1.basic.WrappedASN1Object;
import de.obvara.asn1.basic.WrappedASN1Sequence;
import de.obvara.asn1.x509.CertificateSerialNumber;
import de.obvara.asn1.x509.Extensions;
import de.obvara.asn1.x509.Time;

public class CertListEntry extends ASN1Based {

	/***************************************************************************
	 * factory
	 */
	public static class Factory extends ASN1Based.Factory<CertListEntry> {

		public Factory() {
			super(CertListEntry.class);
		}

		@Override
		public CertListEntry createTyped(WrappedASN1Object wrappedASN1Object) {
			return (CertListEntry) create(wrappedASN1Object);
		}

	}

	static public final Factory FACTORY = new Factory();

	public CertListEntry(WrappedASN1Sequence wrappedObject) {
		super(wrappedObject);
	}

	/**
	 * Reads the fixed index 2 with no presence check, unlike the position checks TBSCertList makes
	 * before reading its optional fields.
	 */
	public Extensions getExtensions() {
		return Extensions.FACTORY.createTyped(asn1Sequence().get(2));
	}

	public Time getRevocationDate() {
		final WrappedASN1Object object = asn1Sequence().get(1);
		return Time.FACTORY.createTyped(object);
	}

	public CertificateSerialNumber getUserCertificate() {
		return CertificateSerialNumber.FACTORY.createTyped(asn1Sequence()
				.get(0));
	}

	/**
	 * Uses set rather than insert, so index 2 is expected to already hold an element.
	 */
	public void setExtensions(Extensions parseObject) {
		asn1Sequence().set(2, parseObject.getWrappedObject());
	}

	public void setRevocationDate(Time parseObject) {
		asn1Sequence().set(1, parseObject.getWrappedObject());
	}

	public void setUserCertificate(
			CertificateSerialNumber certificateSerialNumber) {
		asn1Sequence().set(0, certificateSerialNumber.getWrappedObject());
	}

}
