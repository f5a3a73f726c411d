/*
 * Collects the checks made on one CRL: its identifier, raw bytes, decoded content, signature
 * result and a certificate path result. All are nullable fields, written in the propOrder
 * sequence.
 */
package oasis.names.tc.dss_x._1_0.profiles.verificationreport.schema;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlElement;
import jakarta.xml.bind.annotation.XmlType;

import org.etsi.uri._01903.v1_3.CRLIdentifierType;

/**
 * vr:CRLValidityType: the check of a CRL.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "CRLValidityType", propOrder = { "crlIdentifier", "crlValue", "crlContent", "signatureOK", "certificatePathValidity" })
public class CRLValidityType {

	@XmlElement(name = "CRLIdentifier")
	protected CRLIdentifierType crlIdentifier;

	// These are the raw CRL bytes, stored and returned by reference and written as base64. The
	// decoded form goes in crlContent, and either field may be null.
	@XmlElement(name = "CRLValue")
	protected byte[] crlValue;

	@XmlElement(name = "CRLContent")
	protected CRLContentType crlContent;

	@XmlElement(name = "SignatureOK")
	protected SignatureValidityType signatureOK;

	@XmlElement(name = "CertificatePathValidity")
	protected CertificatePathValidityType certificatePathValidity;

	public CRLContentType getCRLContent() {
		return crlContent;
	}

	public void setCRLContent(CRLContentType value) {
		this.crlContent = value;
	}

	// The accessor names spell CRL in capitals while the field is crlIdentifier. JAXB is bound to
	// the fields, so it uses the XmlElement name and ignores these method names.
	public CRLIdentifierType getCRLIdentifier() {
		return crlIdentifier;
	}

	public void setCRLIdentifier(CRLIdentifierType value) {
		this.crlIdentifier = value;
	}

	public byte[] getCRLValue() {
		return crlValue;
	}

	public void setCRLValue(byte[] value) {
		this.crlValue = value;
	}

	public CertificatePathValidityType getCertificatePathValidity() {
		return certificatePathValidity;
	}

	public void setCertificatePathValidity(CertificatePathValidityType value) {
		this.certificatePathValidity = value;
	}

	public SignatureValidityType getSignatureOK() {
		return signatureOK;
	}

	public void setSignatureOK(SignatureValidityType value) {
		this.signatureOK = value;
	}
}
