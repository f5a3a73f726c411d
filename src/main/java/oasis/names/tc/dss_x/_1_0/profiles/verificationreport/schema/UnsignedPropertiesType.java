/*
 * Groups the unsigned properties of a signature: its unsigned signature properties, bound in this
 * package, and the unsigned data object properties, taken from the XAdES 1.3.2 binding. propOrder
 * writes them in that order, and the accessors get and set them without checks.
 */
package oasis.names.tc.dss_x._1_0.profiles.verificationreport.schema;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlElement;
import jakarta.xml.bind.annotation.XmlType;

import org.etsi.uri._01903.v1_3.UnsignedDataObjectPropertiesType;

/**
 * vr:UnsignedPropertiesType: the unsigned signature and data object properties.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "UnsignedPropertiesType", propOrder = { "unsignedSignatureProperties", "unsignedDataObjectProperties" })
public class UnsignedPropertiesType {

	@XmlElement(name = "UnsignedSignatureProperties")
	protected UnsignedSignaturePropertiesType unsignedSignatureProperties;

	// Uses the XAdES 1.3.2 namespace and type rather than the package default, unlike the field
	// above.
	@XmlElement(name = "UnsignedDataObjectProperties", namespace = "http://uri.etsi.org/01903/v1.3.2#")
	protected UnsignedDataObjectPropertiesType unsignedDataObjectProperties;

	public UnsignedDataObjectPropertiesType getUnsignedDataObjectProperties() {
		return unsignedDataObjectProperties;
	}

	public void setUnsignedDataObjectProperties(UnsignedDataObjectPropertiesType value) {
		this.unsignedDataObjectProperties = value;
	}

	public UnsignedSignaturePropertiesType getUnsignedSignatureProperties() {
		return unsignedSignatureProperties;
	}

	public void setUnsignedSignatureProperties(UnsignedSignaturePropertiesType value) {
		this.unsignedSignatureProperties = value;
	}
}
