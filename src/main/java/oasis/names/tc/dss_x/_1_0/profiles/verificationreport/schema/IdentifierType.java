/*
 * Wraps one identity, given as a SAML 1.0 NameIdentifierType under the SAMLv1Identifier element.
 */
package oasis.names.tc.dss_x._1_0.profiles.verificationreport.schema;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlElement;
import jakarta.xml.bind.annotation.XmlType;

import oasis.names.tc.saml._1_0.assertion.NameIdentifierType;

/**
 * vr:IdentifierType: an identity, here as a SAML 1.0 name identifier.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "IdentifierType", propOrder = { "samLv1Identifier" })
public class IdentifierType {

	// The field name keeps its lower-case "samLv1" spelling while the element and the accessors
	// use "SAMLv1". propOrder refers to this field name, so it must change together with the
	// field.
	@XmlElement(name = "SAMLv1Identifier")
	protected NameIdentifierType samLv1Identifier;

	public NameIdentifierType getSAMLv1Identifier() {
		return samLv1Identifier;
	}

	public void setSAMLv1Identifier(NameIdentifierType value) {
		this.samLv1Identifier = value;
	}
}
