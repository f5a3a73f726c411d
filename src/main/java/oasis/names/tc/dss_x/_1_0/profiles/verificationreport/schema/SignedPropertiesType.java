/*
 * Splits the signed properties into signature-level and data-object-level parts. Each part is
 * written as its own element in that order, and is omitted when null.
 */
package oasis.names.tc.dss_x._1_0.profiles.verificationreport.schema;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlElement;
import jakarta.xml.bind.annotation.XmlType;

/**
 * vr:SignedPropertiesType: the signed signature and data object properties.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "SignedPropertiesType", propOrder = { "signedSignatureProperties", "signedDataObjectProperties" })
public class SignedPropertiesType {

	// Written first, as required by propOrder, even though its getter and setter appear after the
	// data-object ones in the source.
	@XmlElement(name = "SignedSignatureProperties")
	protected SignedSignaturePropertiesType signedSignatureProperties;

	@XmlElement(name = "SignedDataObjectProperties")
	protected SignedDataObjectPropertiesType signedDataObjectProperties;

	public SignedDataObjectPropertiesType getSignedDataObjectProperties() {
		return signedDataObjectProperties;
	}

	public void setSignedDataObjectProperties(SignedDataObjectPropertiesType value) {
		this.signedDataObjectProperties = value;
	}

	public SignedSignaturePropertiesType getSignedSignatureProperties() {
		return signedSignatureProperties;
	}

	public void setSignedSignatureProperties(SignedSignaturePropertiesType value) {
		this.signedSignatureProperties = value;
	}
}
