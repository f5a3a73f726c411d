/*
 * JAXB bean around a single ValidationStatus element, a type of its own so the certificate check
 * can nest the revocation status under RevocationValidation; an instance with a null status
 * marshals as an empty element.
 */
package de.obvara.evr.v1_2;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlElement;
import jakarta.xml.bind.annotation.XmlType;

import org.etsi.uri._019102.v1_2.ValidationStatusType;

/**
 * evr:RevocationValidationType: the status of the revocation check.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "RevocationValidationType", propOrder = { "validationStatus" })
public class RevocationValidationType {

	@XmlElement(name = "ValidationStatus")
	protected ValidationStatusType validationStatus;

	public ValidationStatusType getValidationStatus() {
		return validationStatus;
	}

	public void setValidationStatus(ValidationStatusType value) {
		this.validationStatus = value;
	}
}
