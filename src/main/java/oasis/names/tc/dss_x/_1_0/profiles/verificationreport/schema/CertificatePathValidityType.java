/*
 * Reports the check of one certificate path: an overall result, an issuer-and-serial certificate
 * identifier, and optional per-certificate detail. The summary comes first and the detail last in
 * the XML, so a reader can take the summary without walking the detail.
 */
package oasis.names.tc.dss_x._1_0.profiles.verificationreport.schema;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlElement;
import jakarta.xml.bind.annotation.XmlType;

import org.w3._2000._09.xmldsig.X509IssuerSerialType;

/**
 * vr:CertificatePathValidityType: the check of a certificate path.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "CertificatePathValidityType", propOrder = { "pathValiditySummary", "certificateIdentifier", "pathValidityDetail" })
public class CertificatePathValidityType {

	// This is the overall result for the path, held apart from the per-certificate results in
	// pathValidityDetail.
	@XmlElement(name = "PathValiditySummary")
	protected VerificationResultType pathValiditySummary;

	@XmlElement(name = "CertificateIdentifier")
	protected X509IssuerSerialType certificateIdentifier;

	// This field is optional; when it is null, only the summary and identifier are written and the
	// per-certificate results are left out.
	@XmlElement(name = "PathValidityDetail")
	protected CertificatePathValidityVerificationDetailType pathValidityDetail;

	public X509IssuerSerialType getCertificateIdentifier() {
		return certificateIdentifier;
	}

	public void setCertificateIdentifier(X509IssuerSerialType value) {
		this.certificateIdentifier = value;
	}

	public CertificatePathValidityVerificationDetailType getPathValidityDetail() {
		return pathValidityDetail;
	}

	public void setPathValidityDetail(CertificatePathValidityVerificationDetailType value) {
		this.pathValidityDetail = value;
	}

	public VerificationResultType getPathValiditySummary() {
		return pathValiditySummary;
	}

	public void setPathValiditySummary(VerificationResultType value) {
		this.pathValiditySummary = value;
	}
}
