package de.obvara.asn1.x509.attr;

import de.obvara.asn1.model.ASN1Based;
import de.obvara.asn1.basic.WrappedASN1Object;
import de.obvara.asn1.basic.WrappedASN1Sequence;
import de.obvara.asn1.x509.Certificate;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * An attribute containing validation information valid for timestamped
 * signatures of a certain signature
 * 
 */
public class CertificateValues extends ASN1Based {

	public static final Factory FACTORY = new Factory();

	static public class Factory extends ASN1Based.Factory<CertificateValues> {
		public Factory() {
			super(CertificateValues.class);
		}

		public CertificateValues createTyped(WrappedASN1Object wrappedObject) {
			return (CertificateValues) create(wrappedObject);
		}
	}

	/**
	 * Create an empty certificate values structure
	 */
	public CertificateValues() {
		this(new WrappedASN1Sequence());
	}

	/**
	 * @param asn1Object
	 * 
	 * @see ASN1Based
	 */
	public CertificateValues(WrappedASN1Sequence asn1Object) {
		super(asn1Object);
	}

	/**
	 * Add an X509 certificate to the archive set.
	 * 
	 * @param certificate
	 */
	public void add(Certificate certificate) {
		asn1Sequence().add(certificate.getWrappedObject());
	}

	/**
	 * Get the i-th certificate.
	 * 
	 * @param i
	 * @return The certificate at index i
	 */
	public Certificate get(int i) {
		// Builds a new Certificate wrapper on each call; the element is expected to be a
		// certificate structure.
		return Certificate.FACTORY.createTyped(asn1Sequence().get(i));
	}

	/**
	 * @return The number of certificates in the archive.
	 */
	public int size() {
		return asn1Sequence().size();
	}

	/**
	 * Returns a new instance over a copy of the backing object; the cast requires that copy to be
	 * a sequence.
	 */
	public CertificateValues copy() throws IOException {
		return new CertificateValues((WrappedASN1Sequence) getWrappedObject().copy());
	}

	/**
	 * Retrieve all certificates as a simple list
	 * 
	 * @return List
	 */
	public List getAll() {
		// The empty case returns the immutable empty list, so callers must not add to the result;
		// otherwise a new mutable list is built.
		if (size() == 0) {
			return Collections.emptyList();
		}
		List list = new ArrayList(size());
		for (int i = 0; i < size(); i++) {
			list.add(get(i));
		}
		return list;
	}
}
