/*
 * Holds the result of checking one time-stamp as a JAXB-bound type. With field access, JAXB reads
 * and writes the protected fields directly, and propOrder fixes the order in which the five child
 * elements are written, while Id becomes an attribute. The accessors only get or set a field with
 * no checks, so any part may be null, and JAXB leaves a null element out of the output.
 */
package oasis.names.tc.dss_x._1_0.profiles.verificationreport.schema;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlAttribute;
import jakarta.xml.bind.annotation.XmlElement;
import jakarta.xml.bind.annotation.XmlType;

/**
 * vr:TimeStampValidityType: the check of a time-stamp.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "TimeStampValidityType", propOrder = { "formatOK", "timeStampContent", "messageHashAlgorithm", "signatureOK", "certificatePathValidity" })
public class TimeStampValidityType {

	@XmlElement(name = "FormatOK")
	protected VerificationResultType formatOK;

	// The decoded token content sits in its own wrapper type, which carries the DSS core TstInfo.
	@XmlElement(name = "TimeStampContent")
	protected TstContentType timeStampContent;

	@XmlElement(name = "MessageHashAlgorithm")
	protected AlgorithmValidityType messageHashAlgorithm;

	@XmlElement(name = "SignatureOK")
	protected SignatureValidityType signatureOK;

	@XmlElement(name = "CertificatePathValidity")
	protected CertificatePathValidityType certificatePathValidity;

	// An attribute, so it is not listed in propOrder, which orders only child elements.
	@XmlAttribute(name = "Id")
	protected String id;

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

	public String getId() {
		return id;
	}

	public void setId(String value) {
		this.id = value;
	}

	public AlgorithmValidityType getMessageHashAlgorithm() {
		return messageHashAlgorithm;
	}

	public void setMessageHashAlgorithm(AlgorithmValidityType value) {
		this.messageHashAlgorithm = value;
	}

	public SignatureValidityType getSignatureOK() {
		return signatureOK;
	}

	public void setSignatureOK(SignatureValidityType value) {
		this.signatureOK = value;
	}

	public TstContentType getTimeStampContent() {
		return timeStampContent;
	}

	public void setTimeStampContent(TstContentType value) {
		this.timeStampContent = value;
	}
}
