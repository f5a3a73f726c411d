/*
 * Holds one extension entry together with the verdict on it, as a JAXB bean bound through its
 * fields. The @XmlType propOrder fixes the written element order as ExtnId, Critical, ExtnValue,
 * ExtensionOK. ExtensionsType collects these entries, and the OCSP content and single-response
 * types refer to those collections.
 */
package oasis.names.tc.dss_x._1_0.profiles.verificationreport.schema;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlElement;
import jakarta.xml.bind.annotation.XmlType;

import oasis.names.tc.dss._1_0.core.schema.AnyType;

import org.etsi.uri._01903.v1_3.ObjectIdentifierType;

/**
 * vr:ExtensionType: one X.509 extension and its check.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "ExtensionType", propOrder = { "extnId", "critical", "extnValue", "extensionOK" })
public class ExtensionType {

	// The propOrder entry "extnId" names this field. Renaming the field without updating propOrder
	// makes the JAXB context fail to build.
	@XmlElement(name = "ExtnId")
	protected ObjectIdentifierType extnId;

	// This is a primitive, so it starts as false and can never be null. JAXB therefore always
	// writes a Critical element, and reading a document without one leaves false.
	@XmlElement(name = "Critical")
	protected boolean critical;

	@XmlElement(name = "ExtnValue")
	protected AnyType extnValue;

	// Holds the outcome of checking this extension, kept apart from the raw value in extnValue.
	@XmlElement(name = "ExtensionOK")
	protected VerificationResultType extensionOK;

	public boolean getCritical() {
		return critical;
	}

	public void setCritical(boolean value) {
		this.critical = value;
	}

	public VerificationResultType getExtensionOK() {
		return extensionOK;
	}

	public void setExtensionOK(VerificationResultType value) {
		this.extensionOK = value;
	}

	public ObjectIdentifierType getExtnId() {
		return extnId;
	}

	public void setExtnId(ObjectIdentifierType value) {
		this.extnId = value;
	}

	public AnyType getExtnValue() {
		return extnValue;
	}

	public void setExtnValue(AnyType value) {
		this.extnValue = value;
	}
}
