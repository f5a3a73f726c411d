/*
 * Reports the check of one signature: its format, its signature value, a certificate path, its
 * properties, manifest results and whether it has visible content. It ties the report types of
 * this package to the core DSS manifest result. propOrder writes these in that sequence whatever
 * order the setters run.
 */
package oasis.names.tc.dss_x._1_0.profiles.verificationreport.schema;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlElement;
import jakarta.xml.bind.annotation.XmlType;

import oasis.names.tc.dss._1_0.core.schema.VerifyManifestResultsType;

/**
 * vr:DetailedSignatureReportType: the check of one signature.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "DetailedSignatureReportType", propOrder = { "formatOK", "signatureOK", "certificatePathValidity", "properties", "verifyManifestResults", "signatureHasVisibleContent" })
public class DetailedSignatureReportType {

	// The format result is kept apart from signatureOK, so a report can record a format check even
	// where no signature result is set.
	@XmlElement(name = "FormatOK")
	protected VerificationResultType formatOK;

	@XmlElement(name = "SignatureOK")
	protected SignatureValidityType signatureOK;

	@XmlElement(name = "CertificatePathValidity")
	protected CertificatePathValidityType certificatePathValidity;

	@XmlElement(name = "Properties")
	protected PropertiesType properties;

	// This type comes from the core DSS schema package rather than this one, so changes to that
	// type also change this report's XML.
	@XmlElement(name = "VerifyManifestResults")
	protected VerifyManifestResultsType verifyManifestResults;

	// This is a boxed Boolean rather than boolean, so null can mean the element is absent rather
	// than false.
	@XmlElement(name = "SignatureHasVisibleContent")
	protected Boolean signatureHasVisibleContent;

	public CertificatePathValidityType getCertificatePathValidity() {
		return certificatePathValidity;
	}

	public void setCertificatePathValidity(CertificatePathValidityType value) {
		this.certificatePathValidity = value;
	}

	public VerificationResultType getFormatOK() {
		return formatOK;
	}

	public void setFormatOK(VerificationResultType value) {
		this.formatOK = value;
	}

	public PropertiesType getProperties() {
		return properties;
	}

	public void setProperties(PropertiesType value) {
		this.properties = value;
	}

	// It is named with "is" rather than "get" because the field is Boolean. It may return null, so
	// callers must check for null before unboxing it.
	public Boolean isSignatureHasVisibleContent() {
		return signatureHasVisibleContent;
	}

	public void setSignatureHasVisibleContent(Boolean value) {
		this.signatureHasVisibleContent = value;
	}

	public SignatureValidityType getSignatureOK() {
		return signatureOK;
	}

	public void setSignatureOK(SignatureValidityType value) {
		this.signatureOK = value;
	}

	public VerifyManifestResultsType getVerifyManifestResults() {
		return verifyManifestResults;
	}

	public void setVerifyManifestResults(VerifyManifestResultsType value) {
		this.verifyManifestResults = value;
	}
}
