/*
 * Gathers the report on one attribute certificate: how it is identified, its raw bytes, its
 * decoded content, and the results for its signature and for a certificate path. It is a plain
 * JAXB bean, and propOrder writes the identifier first and the path validity last, whatever order
 * the setters are called in.
 */
package oasis.names.tc.dss_x._1_0.profiles.verificationreport.schema;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlElement;
import jakarta.xml.bind.annotation.XmlType;

/**
 * vr:AttributeCertificateValidityType: the check of an attribute certificate.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "AttributeCertificateValidityType", propOrder = { "attributeCertificateIdentifier", "attributeCertificateValue", "attributeCertificateContent", "signatureOK", "certificatePathValidity" })
public class AttributeCertificateValidityType {

	@XmlElement(name = "AttributeCertificateIdentifier")
	protected AttrCertIDType attributeCertificateIdentifier;

	// These are the encoded certificate bytes, kept by reference and written as base64. The code
	// lets this field, the decoded content below, both or neither be set.
	@XmlElement(name = "AttributeCertificateValue")
	protected byte[] attributeCertificateValue;

	@XmlElement(name = "AttributeCertificateContent")
	protected AttributeCertificateContentType attributeCertificateContent;

	@XmlElement(name = "SignatureOK")
	protected SignatureValidityType signatureOK;

	// This uses the same path-validity type that signatures and CRLs use in this package, so one
	// path report is built the same way for each.
	@XmlElement(name = "CertificatePathValidity")
	protected CertificatePathValidityType certificatePathValidity;

	public AttributeCertificateContentType getAttributeCertificateContent() {
		return attributeCertificateContent;
	}

	public void setAttributeCertificateContent(AttributeCertificateContentType value) {
		this.attributeCertificateContent = value;
	}

	public AttrCertIDType getAttributeCertificateIdentifier() {
		return attributeCertificateIdentifier;
	}

	public void setAttributeCertificateIdentifier(AttrCertIDType value) {
		this.attributeCertificateIdentifier = value;
	}

	public byte[] getAttributeCertificateValue() {
		return attributeCertificateValue;
	}

	public void setAttributeCertificateValue(byte[] value) {
		this.attributeCertificateValue = value;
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
