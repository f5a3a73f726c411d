/*
 * Records the check of one OCSP response. It holds the reference identifying the response, the raw
 * encoded bytes, the decoded OCSPContentType, the verdict on the response signature and the
 * validity of the responder's certificate path. The elements are written in that order.
 */
package oasis.names.tc.dss_x._1_0.profiles.verificationreport.schema;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlElement;
import jakarta.xml.bind.annotation.XmlType;

import org.etsi.uri._01903.v1_3.OCSPIdentifierType;

/**
 * vr:OCSPValidityType: the check of an OCSP response.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "OCSPValidityType", propOrder = { "ocspIdentifier", "ocspValue", "ocspContent", "signatureOK", "certificatePathValidity" })
public class OCSPValidityType {

	@XmlElement(name = "OCSPIdentifier")
	protected OCSPIdentifierType ocspIdentifier;

	// Raw response bytes, written as base64Binary. The getter returns the stored array itself.
	@XmlElement(name = "OCSPValue")
	protected byte[] ocspValue;

	// The decoded form of the same response, filled independently of ocspValue. Nothing here keeps
	// the two in step.
	@XmlElement(name = "OCSPContent")
	protected OCSPContentType ocspContent;

	// The signature check on the OCSP response, reusing the same structure as a document signature
	// check.
	@XmlElement(name = "SignatureOK")
	protected SignatureValidityType signatureOK;

	// Validity of the certificate path behind the response's signer.
	@XmlElement(name = "CertificatePathValidity")
	protected CertificatePathValidityType certificatePathValidity;

	public CertificatePathValidityType getCertificatePathValidity() {
		return certificatePathValidity;
	}

	public void setCertificatePathValidity(CertificatePathValidityType value) {
		this.certificatePathValidity = value;
	}

	public OCSPContentType getOCSPContent() {
		return ocspContent;
	}

	public void setOCSPContent(OCSPContentType value) {
		this.ocspContent = value;
	}

	public OCSPIdentifierType getOCSPIdentifier() {
		return ocspIdentifier;
	}

	public void setOCSPIdentifier(OCSPIdentifierType value) {
		this.ocspIdentifier = value;
	}

	public byte[] getOCSPValue() {
		return ocspValue;
	}

	public void setOCSPValue(byte[] value) {
		this.ocspValue = value;
	}

	public SignatureValidityType getSignatureOK() {
		return signatureOK;
	}

	public void setSignatureOK(SignatureValidityType value) {
		this.signatureOK = value;
	}
}
