/*
 * Manages the list of certificate identifiers stored as the first element of a SEQUENCE, leaving
 * any later policies element untouched. Every accessor fetches element 0 again and treats its
 * absence as an empty list. Entries are built through getFactory, which a subclass can override to
 * produce another identifier type.
 */
package de.obvara.asn1.x509.attr;

import de.obvara.asn1.model.ASN1Based;
import de.obvara.asn1.basic.WrappedASN1Object;
import de.obvara.asn1.basic.WrappedASN1Sequence;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * A collection of signing certificates.
 * 
 * SigningCertificate ::= SEQUENCE {
 *         certs        SEQUENCE OF ESSCertID,
 *         policies     SEQUENCE OF PolicyInformation OPTIONAL }
 * 
 * 
 */
public class SigningCertificate extends ASN1Based {

	static public class Factory extends ASN1Based.Factory<SigningCertificate> {

		public Factory() {
			super(SigningCertificate.class);
		}

		public SigningCertificate createTyped(WrappedASN1Object wrappedObject) {
			return (SigningCertificate) create(wrappedObject);
		}
	}

	/**
	 * The factory for creating instances of this class.
	 */
	public static final Factory FACTORY = new Factory();

	public SigningCertificate() {
		super(new WrappedASN1Sequence());
	}

	public SigningCertificate(WrappedASN1Sequence wrappedObject) {
		super(wrappedObject);
	}

	public void addCert(ESSCertID essCertID) {
		WrappedASN1Sequence certIds = (WrappedASN1Sequence) asn1Sequence().get(
				0);
		// The inner SEQUENCE is created and stored on the first add, so an empty instance needs no
		// separate setup.
		if (certIds == null) {
			certIds = new WrappedASN1Sequence();
			asn1Sequence().set(0, certIds);
		}
		certIds.add(essCertID.getWrappedObject());
	}

	public ESSCertID getCert(int index) {
		WrappedASN1Sequence certIds = (WrappedASN1Sequence) asn1Sequence().get(
				0);
		if (certIds == null) {
			return null;
		}
		WrappedASN1Object certID = certIds.get(index);
		// The cast holds for subclass factories only as long as they create ESSCertID subclasses,
		// as ESSCertIDv2 is.
		return (ESSCertID) getFactory().create(certID);
	}

	public int getCertCount() {
		WrappedASN1Sequence certIds = (WrappedASN1Sequence) asn1Sequence().get(
				0);
		return (certIds == null ? 0 : certIds.size());
	}

	public List<ESSCertID> getCerts() {
		int size = getCertCount();
		// An empty or absent list returns the shared Collections.emptyList(), which cannot be
		// modified.
		if (size == 0) {
			return Collections.emptyList();
		}
		List<ESSCertID> list = new ArrayList<ESSCertID>(size);
		for (int i = 0; i < size; i++) {
			list.add(getCert(i));
		}
		return list;
	}

	/**
	 * @return The factory used to create the contained cert ids.
	 */
	protected ASN1Based.Factory<?> getFactory() {
		return ESSCertID.FACTORY;
	}

}
