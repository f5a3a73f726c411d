package de.obvara.evr.v1_2;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlElement;
import jakarta.xml.bind.annotation.XmlType;

import java.util.ArrayList;
import java.util.List;

import org.etsi.uri._019102.v1_2.SignatureValidationReportType;
import org.etsi.uri._019102.v1_2.SignatureValidatorType;
import org.etsi.uri._019102.v1_2.ValidationObjectListType;
import org.w3._2000._09.xmldsig.SignatureType;

/**
 * <p>
 * Java class for ExtendedValidationReportType complex type.
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "ExtendedValidationReportType", propOrder = {
		"signatureValidationReport", "signatureValidationObjects",
		"signatureValidator", "conformityCheckReport", "signature" })
public class ExtendedValidationReportType {

	// required does not guarantee an entry here. The getter hands out an empty list, and an empty
	// list marshals as no elements at all. Since access is by field, propOrder must keep naming
	// these fields exactly.
	@XmlElement(name = "SignatureValidationReport", required = true)
	protected List<SignatureValidationReportType> signatureValidationReport;
	@XmlElement(name = "SignatureValidationObjects")
	protected ValidationObjectListType signatureValidationObjects;
	@XmlElement(name = "SignatureValidator")
	protected SignatureValidatorType signatureValidator;
	// Marked required but stored as a plain field. Nothing in this class stops it staying null if
	// the setter is never called.
	@XmlElement(name = "ConformityCheckReport", required = true)
	protected ConformityCheckReportType conformityCheckReport;
	// This is the only element here with its own namespace, the XML Signature one. propOrder
	// places it after all report content.
	@XmlElement(name = "Signature", namespace = "http://www.w3.org/2000/09/xmldsig#")
	protected SignatureType signature;

	/**
	 * Gets the value of the signatureValidationReport property.
	 * 
	 * <p>
	 * This accessor method returns a reference to the live list, not a
	 * snapshot. Therefore any modification you make to the returned list will
	 * be present inside the JAXB object. This is why there is not a
	 * <CODE>set</CODE> method for the signatureValidationReport property.
	 * 
	 * <p>
	 * For example, to add a new item, do as follows:
	 * 
	 * <pre>
	 * getSignatureValidationReport().add(newItem);
	 * </pre>
	 * 
	 * 
	 * <p>
	 * Objects of the following type(s) are allowed in the list
	 * {@link SignatureValidationReportType }
	 * 
	 * 
	 */
	public List<SignatureValidationReportType> getSignatureValidationReport() {
		// Created on first access so the getter never returns null and callers add entries
		// directly. Unmarshalling fills the same field.
		if (signatureValidationReport == null) {
			signatureValidationReport = new ArrayList<SignatureValidationReportType>();
		}
		return this.signatureValidationReport;
	}

	/**
	 * Gets the value of the signatureValidationObjects property.
	 * 
	 * @return possible object is {@link ValidationObjectListType }
	 * 
	 */
	public ValidationObjectListType getSignatureValidationObjects() {
		return signatureValidationObjects;
	}

	/**
	 * Sets the value of the signatureValidationObjects property.
	 * 
	 * @param value
	 *            allowed object is {@link ValidationObjectListType }
	 * 
	 */
	public void setSignatureValidationObjects(ValidationObjectListType value) {
		this.signatureValidationObjects = value;
	}

	/**
	 * Gets the value of the signatureValidator property.
	 * 
	 * @return possible object is {@link SignatureValidatorType }
	 * 
	 */
	public SignatureValidatorType getSignatureValidator() {
		return signatureValidator;
	}

	/**
	 * Sets the value of the signatureValidator property.
	 * 
	 * @param value
	 *            allowed object is {@link SignatureValidatorType }
	 * 
	 */
	public void setSignatureValidator(SignatureValidatorType value) {
		this.signatureValidator = value;
	}

	/**
	 * Gets the value of the conformityCheckReport property.
	 * 
	 * @return possible object is {@link ConformityCheckReportType }
	 * 
	 */
	public ConformityCheckReportType getConformityCheckReport() {
		return conformityCheckReport;
	}

	/**
	 * Sets the value of the conformityCheckReport property.
	 * 
	 * @param value
	 *            allowed object is {@link ConformityCheckReportType }
	 * 
	 */
	public void setConformityCheckReport(ConformityCheckReportType value) {
		this.conformityCheckReport = value;
	}

	/**
	 * Gets the value of the signature property.
	 * 
	 * @return possible object is {@link SignatureType }
	 * 
	 */
	public SignatureType getSignature() {
		return signature;
	}

	/**
	 * Sets the value of the signature property.
	 * 
	 * @param value
	 *            allowed object is {@link SignatureType }
	 * 
	 */
	public void setSignature(SignatureType value) {
		this.signature = value;
	}

}
