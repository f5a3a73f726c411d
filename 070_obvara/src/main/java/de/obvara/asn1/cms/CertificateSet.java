package de.obvara.asn1.cms;

import de.obvara.asn1.model.ASN1Based;
import de.obvara.asn1.basic.WrappedASN1Object;
import de.obvara.asn1.basic.WrappedASN1Sequence;
import de.obvara.asn1.basic.WrappedASN1TaggedObject;
import de.obvara.asn1.common.SubjectKeyIdentifier;
import de.obvara.asn1.x509.Certificate;
import de.obvara.asn1.x509.CommonCertificate;
import de.obvara.asn1.x509.UnknownCertificate;
import de.obvara.asn1.x509.attr.AttributeCertificate;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

/**
 * List of certificates, each either a plain certificate or a tagged CHOICE alternative decoded by
 * basicGet.
 */
public class CertificateSet extends ASN1Based {
	public static final CertificateSet.Factory FACTORY = new CertificateSet.Factory();

	public static class Factory extends ASN1Based.Factory<CertificateSet> {

		public Factory() {
			super(CertificateSet.class);
		}

		@Override
		public CertificateSet create(WrappedASN1Object defaultObject) {
			// A non-empty sequence whose first element is a non-empty sequence starting with a
			// tagged or INTEGER element is taken as a single certificate, not a set. It is
			// returned inside a new one-element set so callers always get a set.
			if (defaultObject.isSequence() && ((WrappedASN1Sequence) defaultObject).size() > 0
					&& ((WrappedASN1Sequence) defaultObject).get(0).isSequence()) {
				WrappedASN1Sequence seq = (WrappedASN1Sequence) ((WrappedASN1Sequence) defaultObject).get(0);
				if (seq.size() > 0) {
					WrappedASN1Object obj = seq.get(0);
					if (obj.isTagged() || obj.isInteger()) {
						// a single certificate instead of a set -> wrap it in a set
						Certificate cert = Certificate.FACTORY.createTyped(defaultObject);
						CertificateSet certSet = new CertificateSet();
						certSet.add(cert);
						return certSet;
					}
				}
			}

			return super.create(defaultObject);
		}

		public CertificateSet createTyped(WrappedASN1Object defaultObject) {
			return (CertificateSet) create(defaultObject);
		}

	}

	public CertificateSet() {
		this(new WrappedASN1Sequence());
	}

	public CertificateSet(WrappedASN1Sequence seq) {
		super(seq);
	}

	public void add(CommonCertificate certificate) {
		asn1Sequence().add(certificate.getWrappedObject());
	}

	public void addAll(List certs) {
		Iterator it = certs.iterator();
		while (it.hasNext()) {
			CommonCertificate certificate = (CommonCertificate) it.next();
			add(certificate);
		}
	}

	/**
	 * The optional direct lookup accessor method independent of the CHOICE
	 * type.
	 * 
	 * @param i
	 *            The certificate index to access.
	 * @return The CommonCertificate at position "i".
	 */
	protected CommonCertificate basicGet(int i) {
		// Untagged entries are key certificates. Tags 1 and 2 both decode as attribute
		// certificates; tag 0, tag 3 and any other tag become UnknownCertificate.
		WrappedASN1Object object = asn1Sequence().get(i);
		if (object.isTagged()) {
			// this value is CHOICE [0] IMPLICIT ExtendedCertificate,
			// [1] IMPLICIT AttrCertV1,
			// [2] IMPLICIT AttrCertV2,
			// [3] IMPLICIT ANY }
			WrappedASN1TaggedObject tagged = (WrappedASN1TaggedObject) object;
			switch (tagged.getTagNo()) {
			case 0:
				// [0]
				return new UnknownCertificate(tagged.getValue());
			case 1:
				// [1]
				return AttributeCertificate.FACTORY.createTyped(tagged.getValue());
			case 2:
				// [2]
				return AttributeCertificate.FACTORY.createTyped(tagged.getValue());
			case 3:
				// [3]
				return new UnknownCertificate(tagged.getValue());
			default:
				// [<any>]
				return new UnknownCertificate(tagged.getValue());
			}
		}

		return Certificate.FACTORY.createTyped(object);
	}

	public CertificateSet copy() throws IOException {
		return new CertificateSet((WrappedASN1Sequence) getWrappedObject().copy());
	}

	/**
	 * Return the direct access Certificate at position "i" if that value holds
	 * a Certificate for sure.
	 * <p>
	 * This is a cheap wrapper of the {@link CommonCertificate} returned by
	 * {@link #basicGet(int)}
	 * 
	 * @param i
	 *            The certificate index to access.
	 * @return The Certificate at position "i".
	 */

	public Certificate get(int i) {
		// Entries that are not key certificates give null rather than an exception, so callers
		// must check the result.
		CommonCertificate commonCertificate = basicGet(i);
		if (commonCertificate != null && commonCertificate.isKeyCertificate()) {
			return (Certificate) commonCertificate;
		}
		return null;
	}

	/**
	 * Holds only key certificates and skips other alternatives, so indices here need not match set
	 * indices. An empty set gives the immutable empty list.
	 */
	public List getAll() {
		if (size() < 1) {
			return Collections.emptyList();
		}
		List result = new ArrayList(size());
		for (int i = 0; i < size(); i++) {
			Certificate cert = get(i);
			if (cert != null) {
				result.add(cert);
			}
		}
		return result;
	}

	/**
	 * getAll builds a fresh list when the set is non-empty, so the removal leaves the set
	 * unchanged. Only the first equal entry is removed, and nothing is removed when no certificate
	 * matches.
	 */
	public List getAllExcept(SignerIdentifier signerIdentifier) {
		List result = getAll();
		Certificate except = getCertificate(signerIdentifier);
		result.remove(except);
		return result;
	}

	/**
	 * First key certificate matching the issuer and serial number, or null.
	 */
	public Certificate getCertificate(IssuerAndSerialNumber signerID) {
		for (int i = 0; i < size(); i++) {
			Certificate cert = get(i);
			if (cert != null) {
				if (cert.matches(signerID)) {
					return cert;
				}
			}
		}
		return null;
	}

	/**
	 * Retrieve the certificate indentified by {@link SignerIdentifier}.
	 */
	public Certificate getCertificate(SignerIdentifier signerID) {
		// Issuer and serial number win; the subject key identifier is used only when they are
		// absent, and null comes back when neither is present.
		if (signerID.getIssuerAndSerialNumber() != null) {
			return getCertificate(signerID.getIssuerAndSerialNumber());
		} else if (signerID.getSubjectKeyIdentifier() != null) {
			return getCertificate(signerID.getSubjectKeyIdentifier());
		}
		return null;
	}

	public Certificate getCertificate(SubjectKeyIdentifier subjectKeyIdentifier) {
		for (int i = 0; i < size(); i++) {
			Certificate cert = get(i);
			if (cert != null) {
				if (cert.matches(subjectKeyIdentifier)) {
					return cert;
				}
			}
		}
		return null;
	}

	/**
	 * Report whether a certificate of the type [1] (AttrCertV1) is present.
	 * 
	 * @return Whether a certificate of the type [1] is present.
	 */
	public boolean isTypeAttributeCertificateV1Present() {
		return asn1Sequence().getNextTagged(0, 1) != null;
	}

	/**
	 * Report whether a certificate of the type [2] (AttrCertV2) is present.
	 * 
	 * @return Whether a certificate of the type [2] is present.
	 */
	public boolean isTypeAttributeCertificateV2Present() {
		return asn1Sequence().getNextTagged(0, 2) != null;
	}

	/**
	 * Report whether a certificate of the type [3] ("other certs") is present.
	 * 
	 * @return Whether a certificate of the type [3] is present.
	 */
	public boolean isTypeOtherPresent() {
		return asn1Sequence().getNextTagged(0, 3) != null;
	}

	public int size() {
		return asn1Sequence().size();
	}

}
