/*
 * Records the revocation status of a certificate as a JAXB bean: an overall status result,
 * optional details of a revocation, and the evidence the status rests on. The two nested classes
 * group those details and that evidence so that each becomes one wrapper element, written after
 * the status result in propOrder order.
 */
package oasis.names.tc.dss_x._1_0.profiles.verificationreport.schema;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlElement;
import jakarta.xml.bind.annotation.XmlType;

import javax.xml.datatype.XMLGregorianCalendar;

/**
 * vr:CertificateStatusType: the revocation status of a certificate.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "CertificateStatusType", propOrder = { "certStatusOK", "revocationInfo", "revocationEvidence" })
public class CertificateStatusType {

	@XmlElement(name = "CertStatusOK")
	protected VerificationResultType certStatusOK;

	// Null leaves out the RevocationInfo element. This class does not tie this field to the value
	// of certStatusOK, so whoever fills the report must keep the two consistent.
	@XmlElement(name = "RevocationInfo")
	protected CertificateStatusType.RevocationInfo revocationInfo;

	@XmlElement(name = "RevocationEvidence")
	protected CertificateStatusType.RevocationEvidence revocationEvidence;

	public VerificationResultType getCertStatusOK() {
		return certStatusOK;
	}

	public void setCertStatusOK(VerificationResultType value) {
		this.certStatusOK = value;
	}

	public CertificateStatusType.RevocationEvidence getRevocationEvidence() {
		return revocationEvidence;
	}

	public void setRevocationEvidence(CertificateStatusType.RevocationEvidence value) {
		this.revocationEvidence = value;
	}

	public CertificateStatusType.RevocationInfo getRevocationInfo() {
		return revocationInfo;
	}

	public void setRevocationInfo(CertificateStatusType.RevocationInfo value) {
		this.revocationInfo = value;
	}

	/**
	 * The CRL or OCSP response the status rests on.
	 */
	@XmlAccessorType(XmlAccessType.FIELD)
	@XmlType(name = "", propOrder = { "crlValidity", "ocspValidity" })
	public static class RevocationEvidence {

		// The CRL and OCSP results are separate fields, so both, one or neither may be set. Each
		// is written only when non-null, CRL first.
		@XmlElement(name = "CRLValidity")
		protected CRLValidityType crlValidity;

		@XmlElement(name = "OCSPValidity")
		protected OCSPValidityType ocspValidity;

		public CRLValidityType getCRLValidity() {
			return crlValidity;
		}

		public void setCRLValidity(CRLValidityType value) {
			this.crlValidity = value;
		}

		public OCSPValidityType getOCSPValidity() {
			return ocspValidity;
		}

		public void setOCSPValidity(OCSPValidityType value) {
			this.ocspValidity = value;
		}
	}

	/**
	 * When and why the certificate was revoked.
	 */
	@XmlAccessorType(XmlAccessType.FIELD)
	@XmlType(name = "", propOrder = { "revocationDate", "revocationReason" })
	public static class RevocationInfo {

		// XMLGregorianCalendar keeps the date as given in the XML, including whether it carries a
		// time zone.
		@XmlElement(name = "RevocationDate")
		protected XMLGregorianCalendar revocationDate;

		// The reason is a VerificationResultType rather than a code number, so it carries whatever
		// fields that type has.
		@XmlElement(name = "RevocationReason")
		protected VerificationResultType revocationReason;

		public XMLGregorianCalendar getRevocationDate() {
			return revocationDate;
		}

		public void setRevocationDate(XMLGregorianCalendar value) {
			this.revocationDate = value;
		}

		public VerificationResultType getRevocationReason() {
			return revocationReason;
		}

		public void setRevocationReason(VerificationResultType value) {
			this.revocationReason = value;
		}
	}
}
