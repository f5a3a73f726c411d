/*
 * Identifies the signature a report refers to. Child elements give a XAdES digest-and-value or an
 * XML-DSig SignatureValue, and attributes give an XPath or a field name. Nothing here requires or
 * limits which of these are set; each one left null is simply omitted.
 */
package oasis.names.tc.dss_x._1_0.profiles.verificationreport.schema;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlAttribute;
import jakarta.xml.bind.annotation.XmlElement;
import jakarta.xml.bind.annotation.XmlType;

import org.etsi.uri._01903.v1_3.DigestAlgAndValueType;
import org.w3._2000._09.xmldsig.SignatureValueType;

/**
 * vr:SignedObjectIdentifierType: identifies a signature by digest, signature value, XPath or field name.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "SignedObjectIdentifierType", propOrder = { "digestAlgAndValue", "signatureValue" })
public class SignedObjectIdentifierType {

	@XmlElement(name = "DigestAlgAndValue")
	protected DigestAlgAndValueType digestAlgAndValue;

	// This element is qualified with the XML-DSig namespace, so it is written as a
	// dsig:SignatureValue and not in the namespace of the surrounding type.
	@XmlElement(name = "SignatureValue", namespace = "http://www.w3.org/2000/09/xmldsig#")
	protected SignatureValueType signatureValue;

	// Attributes are left out of propOrder, which orders only child elements. The XPath is kept as
	// a plain string and is not evaluated here.
	@XmlAttribute(name = "XPath")
	protected String xPath;

	// Another attribute, holding a field name as plain text.
	@XmlAttribute(name = "FieldName")
	protected String fieldName;

	public DigestAlgAndValueType getDigestAlgAndValue() {
		return digestAlgAndValue;
	}

	public void setDigestAlgAndValue(DigestAlgAndValueType value) {
		this.digestAlgAndValue = value;
	}

	public String getFieldName() {
		return fieldName;
	}

	public void setFieldName(String value) {
		this.fieldName = value;
	}

	public SignatureValueType getSignatureValue() {
		return signatureValue;
	}

	public void setSignatureValue(SignatureValueType value) {
		this.signatureValue = value;
	}

	public String getXPath() {
		return xPath;
	}

	public void setXPath(String value) {
		this.xPath = value;
	}
}
