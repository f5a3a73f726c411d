/*
 * Holds the four values that identify an X.509 certificate: subject, issuer, serial number and
 * issuer unique ID. They are copied from a certificate by create or set one by one, and equality
 * and hashing are defined over all four.
 */
package de.obvara.security.standard.validation;

import de.obvara.security.certificate.IX509Certificate;
import de.obvara.security.certificate.IX509CertificateReference;
import de.obvara.tools.string.StringTools;

import java.math.BigInteger;
import java.util.Arrays;

import javax.security.auth.x500.X500Principal;

public class CertificateID implements IX509CertificateReference {

	public static CertificateID create(IX509Certificate certificate) {
		CertificateID result = new CertificateID();
		result.setSubjectX500Principal(certificate.getSubjectX500Principal());
		result.setIssuerX500Principal(certificate.getIssuerX500Principal());
		result.setSerialNumber(certificate.getSerialNumber());
		result.setIssuerUniqueID(certificate.getIssuerUniqueID());
		return result;
	}

	private boolean[] issuerUniqueID;

	private X500Principal issuerX500Principal;

	private BigInteger serialNumber;

	private X500Principal subjectX500Principal;

	@Override
	public boolean equals(Object obj) {
		if (!(obj instanceof CertificateID))
			return false;

		CertificateID other = (CertificateID) obj;
		// Each field is compared null-aware: two nulls match, a null against a non-null does not,
		// and otherwise equals decides.
		if (getSerialNumber() == null) {
			if (other.getSerialNumber() != null) {
				return false;
			}
		} else if (!getSerialNumber().equals(other.getSerialNumber())) {
			return false;
		}
		if (getSubjectX500Principal() == null) {
			if (other.getSubjectX500Principal() != null) {
				return false;
			}
		} else if (!getSubjectX500Principal().equals(other.getSubjectX500Principal())) {
			return false;
		}
		if (getIssuerX500Principal() == null) {
			if (other.getIssuerX500Principal() != null) {
				return false;
			}
		} else if (!getIssuerX500Principal().equals(other.getIssuerX500Principal())) {
			return false;
		}
		if (getIssuerUniqueID() == null) {
			if (other.getIssuerUniqueID() != null) {
				return false;
			}
		} else if (!Arrays.equals(getIssuerUniqueID(), other.getIssuerUniqueID())) {
			return false;
		}
		return true;
	}

	public boolean[] getIssuerUniqueID() {
		return issuerUniqueID;
	}

	@Override
	public X500Principal getIssuerX500Principal() {
		return issuerX500Principal;
	}

	@Override
	public BigInteger getSerialNumber() {
		return serialNumber;
	}

	@Override
	public X500Principal getSubjectX500Principal() {
		return subjectX500Principal;
	}

	@Override
	public int hashCode() {
		// Joins the hash codes of the four fields with slashes, using empty text for a null field,
		// and hashes that string. Equal instances yield the same string, so the result agrees with
		// equals. For example, subject hash 7, no serial, issuer hash 3 and no unique ID give the
		// string "7//3/".
		StringBuilder buffer = new StringBuilder();
		if (getSubjectX500Principal() != null) {
			buffer.append(getSubjectX500Principal().hashCode());
		}
		buffer.append("/"); //$NON-NLS-1$
		if (getSerialNumber() != null) {
			buffer.append(getSerialNumber().hashCode());
		}
		buffer.append("/"); //$NON-NLS-1$
		if (getIssuerX500Principal() != null) {
			buffer.append(getIssuerX500Principal().hashCode());
		}
		buffer.append("/"); //$NON-NLS-1$
		if (getIssuerUniqueID() != null) {
			// Arrays.hashCode hashes the contents, which matches the content comparison in equals.
			buffer.append(Arrays.hashCode(getIssuerUniqueID()));
		}
		return buffer.toString().hashCode();
	}

	/**
	 * The array is stored as given, so changing it afterwards changes equals and hashCode of this
	 * instance.
	 */
	public void setIssuerUniqueID(boolean[] issuerUniqueID) {
		this.issuerUniqueID = issuerUniqueID;
	}

	public void setIssuerX500Principal(X500Principal issuerDN) {
		this.issuerX500Principal = issuerDN;
	}

	public void setSerialNumber(BigInteger serialNumber) {
		this.serialNumber = serialNumber;
	}

	public void setSubjectX500Principal(X500Principal subjectDN) {
		this.subjectX500Principal = subjectDN;
	}

	@Override
	public String toString() {
		StringBuilder buffer = new StringBuilder();
		buffer.append("Subject: ").append(getSubjectX500Principal()).append(StringTools.LS); //$NON-NLS-1$
		buffer.append("Serial Number: ").append(getSerialNumber()).append(StringTools.LS); //$NON-NLS-1$
		buffer.append("Issuer: ").append(getIssuerX500Principal()).append(StringTools.LS); //$NON-NLS-1$
		buffer.append("Issuer Unique ID: ").append(getIssuerUniqueID()).append(StringTools.LS); //$NON-NLS-1$
		return buffer.toString();
	}
}
