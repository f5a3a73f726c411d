/*
 * Adapts an attribute certificate subject (holder) to IX509CertificateReference by decoding it
 * once in the constructor. An entity name fills the subject principal; a base certificate id
 * instead fills the issuer principal, serial and issuer unique id. Equality and hashing follow
 * whichever form was filled: the subject when present, else issuer plus serial. The hash is cached
 * after its first computation.
 */
package de.obvara.security.certificate.attribute;

import de.obvara.asn1.x509.attr.AttributeCertificateSubject;
import de.obvara.asn1.x509.attr.IssuerSerial;
import de.obvara.security.certificate.CertificateTools;
import de.obvara.security.certificate.IX509CertificateReference;

import java.io.IOException;
import java.math.BigInteger;

import javax.security.auth.x500.X500Principal;

/**
 * Implements a {@link IX509CertificateReference} based on a given
 * {@link AttributeCertificateSubject} attribute.
 */
public class X509AttributeCertificateSubject implements IX509CertificateReference {

	private AttributeCertificateSubject impl;

	/**
	 * Set only from the entity name; null when the base certificate id form is used.
	 */
	private X500Principal subject;

	private X500Principal issuer;

	private BigInteger serial;

	private boolean[] issuerUniqueId;

	/**
	 * -1 marks "not yet computed"; a real hash of -1 is simply recomputed each call.
	 */
	private int hashCode = -1;

	public X509AttributeCertificateSubject(AttributeCertificateSubject impl)
			throws IOException {
		super();
		this.impl = impl;

		// The entity name takes precedence when both forms are present; with neither, every
		// decoded field stays null.
		if (impl.getEntityName() != null) {
			subject = CertificateTools.parsePrincipal(impl.getEntityName());
		} else if (impl.getBaseCertificateId() != null) {
			IssuerSerial ref = impl.getBaseCertificateId();
			// Only the first name in the issuer's general names becomes the issuer principal.
			issuer = CertificateTools.parsePrincipal(ref.getIssuer().getName(0));
			serial = ref.getSerial().getValue();
			issuerUniqueId = CertificateTools.parseUniqueId(ref
					.getIssuerUniqueId());
		}
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see de.obvara.security.certificate.IX509CertificateReference#
	 * getIssuerUniqueID()
	 */
	@Override
	public boolean[] getIssuerUniqueID() {
		return issuerUniqueId;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * de.obvara.security.certificate.IX509CertificateReference#getSubjectX500Principal
	 * ()
	 */
	@Override
	public X500Principal getSubjectX500Principal() {
		return subject;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * de.obvara.security.certificate.IX509CertificateReference#getIssuerX500Principal
	 * ()
	 */
	@Override
	public X500Principal getIssuerX500Principal() {
		return issuer;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * de.obvara.security.certificate.IX509CertificateReference#getSerialNumber
	 * ()
	 */
	@Override
	public BigInteger getSerialNumber() {
		return serial;
	}

	@Override
	public int hashCode() {
		if (hashCode != -1)
			return hashCode;
		if (getSubjectX500Principal() == null) {
			// Combines both hashes through a string, e.g. issuer hash 17 and serial hash 5 hash
			// the text "17/5".
			hashCode = (issuer.hashCode() + "/" + serial.hashCode()).hashCode();
		} else {
			hashCode = getSubjectX500Principal().hashCode();
		}
		return hashCode;
	}

	@Override
	public boolean equals(Object obj) {
		// Any IX509CertificateReference implementation can compare equal, not only this class.
		if (!(obj instanceof IX509CertificateReference)) {
			return false;
		}
		IX509CertificateReference other = (IX509CertificateReference) obj;
		// With a subject, equality depends only on the subject principals; an other without a
		// subject never matches.
		if (getSubjectX500Principal() != null) {
			if (other.getSubjectX500Principal() == null) {
				return false;
			}
			return getSubjectX500Principal().equals(
					other.getSubjectX500Principal());
		} else {
			// Without a subject, both issuer principal and serial number must be equal; the issuer
			// unique id is ignored.
			return getIssuerX500Principal().equals(
					other.getIssuerX500Principal())
					&& getSerialNumber().equals(other.getSerialNumber());
		}
	}

}
