/*
 * JAXB bean that pairs one ValidationStatus element with a Type attribute, so checks of different
 * kinds can share this class and be told apart by the attribute.
 */
package de.obvara.evr.v1_2;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlAttribute;
import jakarta.xml.bind.annotation.XmlElement;
import jakarta.xml.bind.annotation.XmlType;

import org.etsi.uri._019102.v1_2.ValidationStatusType;

/**
 * evr:OtherValidationType: the status of a further check, named by its type.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "OtherValidationType", propOrder = { "validationStatus" })
public class OtherValidationType {

	@XmlElement(name = "ValidationStatus")
	protected ValidationStatusType validationStatus;

	// Bound as an XML attribute rather than an element, which is why it is not in propOrder; a
	// null type leaves out the attribute entirely.
	@XmlAttribute(name = "Type")
	protected String type;

	public String getType() {
		return type;
	}

	public void setType(String value) {
		this.type = value;
	}

	public ValidationStatusType getValidationStatus() {
		return validationStatus;
	}

	public void setValidationStatus(ValidationStatusType value) {
		this.validationStatus = value;
	}
}
