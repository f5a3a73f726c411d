/*
 * Holds the decoded fields of one certificate as a JAXB bean, in the propOrder sequence from
 * version and serial number to extensions. Issuer and subject are plain strings, while the
 * validity period and extensions reuse the shared report types. Any field may stay null, which
 * leaves its element out.
 */
package oasis.names.tc.dss_x._1_0.profiles.verificationreport.schema;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlElement;
import jakarta.xml.bind.annotation.XmlType;

import java.math.BigInteger;

/**
 * vr:CertificateContentType: the decoded content of a certificate.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "CertificateContentType", propOrder = { "version", "serialNumber", "signatureAlgorithm", "issuer", "validityPeriod", "subject", "extensions" })
public class CertificateContentType {

	// Both version and serial number are BigInteger, so large serials fit without overflow. This
	// class stores whatever number it is given, with no check.
	@XmlElement(name = "Version")
	protected BigInteger version;

	@XmlElement(name = "SerialNumber")
	protected BigInteger serialNumber;

	@XmlElement(name = "SignatureAlgorithm")
	protected String signatureAlgorithm;

	// The issuer and subject names are kept as plain strings, so any parsing or comparison of
	// their parts is left to the caller.
	@XmlElement(name = "Issuer")
	protected String issuer;

	// This shares ValidityPeriodType with attribute certificate content, so one period shape
	// serves both.
	@XmlElement(name = "ValidityPeriod")
	protected ValidityPeriodType validityPeriod;

	@XmlElement(name = "Subject")
	protected String subject;

	@XmlElement(name = "Extensions")
	protected ExtensionsType extensions;

	public ExtensionsType getExtensions() {
		return extensions;
	}

	public void setExtensions(ExtensionsType value) {
		this.extensions = value;
	}

	public String getIssuer() {
		return issuer;
	}

	public void setIssuer(String value) {
		this.issuer = value;
	}

	public BigInteger getSerialNumber() {
		return serialNumber;
	}

	public void setSerialNumber(BigInteger value) {
		this.serialNumber = value;
	}

	public String getSignatureAlgorithm() {
		return signatureAlgorithm;
	}

	public void setSignatureAlgorithm(String value) {
		this.signatureAlgorithm = value;
	}

	public String getSubject() {
		return subject;
	}

	public void setSubject(String value) {
		this.subject = value;
	}

	public ValidityPeriodType getValidityPeriod() {
		return validityPeriod;
	}

	public void setValidityPeriod(ValidityPeriodType value) {
		this.validityPeriod = value;
	}

	public BigInteger getVersion() {
		return version;
	}

	public void setVersion(BigInteger value) {
		this.version = value;
	}
}
