/*
 * JAXB bean for the certificate part of a validation report. Field access binds the three
 * protected fields directly, so JAXB does not call the getters or setters, and the elements are
 * written in propOrder sequence. A null field writes no element.
 */
package de.obvara.evr.v1_2;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlElement;
import jakarta.xml.bind.annotation.XmlType;

import org.etsi.uri._019102.v1_2.ValidationStatusType;

/**
 * evr:CertificateValidationType: the status of the signer certificate check, its revocation check and whether the key is stored on an SSCD.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "CertificateValidationType", propOrder = { "validationStatus", "revocationValidation", "storedOnSSCD" })
public class CertificateValidationType {

	@XmlElement(name = "ValidationStatus")
	protected ValidationStatusType validationStatus;

	@XmlElement(name = "RevocationValidation")
	protected RevocationValidationType revocationValidation;

	// A Boolean wrapper, so an unknown value stays null and is left out of the XML instead of
	// being written as false; callers of isStoredOnSSCD must check for null before unboxing.
	@XmlElement(name = "StoredOnSSCD")
	protected Boolean storedOnSSCD;

	public RevocationValidationType getRevocationValidation() {
		return revocationValidation;
	}

	public void setRevocationValidation(RevocationValidationType value) {
		this.revocationValidation = value;
	}

	public Boolean isStoredOnSSCD() {
		return storedOnSSCD;
	}

	public void setStoredOnSSCD(Boolean value) {
		this.storedOnSSCD = value;
	}

	public ValidationStatusType getValidationStatus() {
		return validationStatus;
	}

	public void setValidationStatus(ValidationStatusType value) {
		this.validationStatus = value;
	}
}
