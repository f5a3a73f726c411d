/*
 * Groups a signature's properties into a signed part and an unsigned part, each bound to its own
 * type. Either part may be left null, in which case its element is omitted.
 */
package oasis.names.tc.dss_x._1_0.profiles.verificationreport.schema;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlElement;
import jakarta.xml.bind.annotation.XmlType;

/**
 * vr:PropertiesType: the signed and unsigned properties of a signature.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "PropertiesType", propOrder = { "signedProperties", "unsignedProperties" })
public class PropertiesType {

	// SignedPropertiesType in turn splits into signature-level and data-object-level properties.
	@XmlElement(name = "SignedProperties")
	protected SignedPropertiesType signedProperties;

	@XmlElement(name = "UnsignedProperties")
	protected UnsignedPropertiesType unsignedProperties;

	public SignedPropertiesType getSignedProperties() {
		return signedProperties;
	}

	public void setSignedProperties(SignedPropertiesType value) {
		this.signedProperties = value;
	}

	public UnsignedPropertiesType getUnsignedProperties() {
		return unsignedProperties;
	}

	public void setUnsignedProperties(UnsignedPropertiesType value) {
		this.unsignedProperties = value;
	}
}
