/*
 * JAXB bean holding one ValidationStatus for a time-stamp check; it has the same shape as the
 * revocation type but is a distinct XML type. An instance with a null status marshals as an
 * element with no children.
 */
package de.obvara.evr.v1_2;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlElement;
import jakarta.xml.bind.annotation.XmlType;

import org.etsi.uri._019102.v1_2.ValidationStatusType;

/**
 * evr:TimestampValidationType: the status of the time-stamp check.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "TimestampValidationType", propOrder = { "validationStatus" })
public class TimestampValidationType {

	@XmlElement(name = "ValidationStatus")
	protected ValidationStatusType validationStatus;

	public ValidationStatusType getValidationStatus() {
		return validationStatus;
	}

	public void setValidationStatus(ValidationStatusType value) {
		this.validationStatus = value;
	}
}
