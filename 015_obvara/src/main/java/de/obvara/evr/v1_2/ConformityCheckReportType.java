package de.obvara.evr.v1_2;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlAnyElement;
import jakarta.xml.bind.annotation.XmlElement;
import jakarta.xml.bind.annotation.XmlType;

import java.util.ArrayList;
import java.util.List;

import org.etsi.uri._019102.v1_2.AdditionalValidationReportDataType;
import org.etsi.uri._019102.v1_2.ValidationStatusType;

/**
 * <p>
 * Java class for ConformityCheckReportType complex type.
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "ConformityCheckReportType", propOrder = { "validationStatus",
		"ruleIdentifier", "additionalValidationReportData", "any" })
public class ConformityCheckReportType {

	// With FIELD access JAXB reads and writes these fields directly, so the propOrder entries must
	// name the fields exactly. Renaming a field without updating propOrder makes creating the JAXB
	// context fail.
	@XmlElement(name = "ValidationStatus", required = true)
	protected ValidationStatusType validationStatus;
	// required only describes the schema. The setter accepts null and nothing in this class checks
	// it.
	@XmlElement(name = "RuleIdentifier", required = true)
	protected String ruleIdentifier;
	@XmlElement(name = "AdditionalValidationReportData")
	protected AdditionalValidationReportDataType additionalValidationReportData;
	// Lax means a trailing foreign element whose name the JAXB context knows is unmarshalled to
	// its bound class. Any other element is kept as a DOM Element, so entries need an instanceof
	// check.
	@XmlAnyElement(lax = true)
	protected List<Object> any;

	/**
	 * Gets the value of the validationStatus property.
	 * 
	 * @return possible object is {@link ValidationStatusType }
	 * 
	 */
	public ValidationStatusType getValidationStatus() {
		return validationStatus;
	}

	/**
	 * Sets the value of the validationStatus property.
	 * 
	 * @param value
	 *            allowed object is {@link ValidationStatusType }
	 * 
	 */
	public void setValidationStatus(ValidationStatusType value) {
		this.validationStatus = value;
	}

	/**
	 * Gets the value of the ruleIdentifier property.
	 * 
	 * @return possible object is {@link String }
	 * 
	 */
	public String getRuleIdentifier() {
		return ruleIdentifier;
	}

	/**
	 * Sets the value of the ruleIdentifier property.
	 * 
	 * @param value
	 *            allowed object is {@link String }
	 * 
	 */
	public void setRuleIdentifier(String value) {
		this.ruleIdentifier = value;
	}

	/**
	 * Gets the value of the additionalValidationReportData property.
	 * 
	 * @return possible object is {@link AdditionalValidationReportDataType }
	 * 
	 */
	public AdditionalValidationReportDataType getAdditionalValidationReportData() {
		return additionalValidationReportData;
	}

	/**
	 * Sets the value of the additionalValidationReportData property.
	 * 
	 * @param value
	 *            allowed object is {@link AdditionalValidationReportDataType }
	 * 
	 */
	public void setAdditionalValidationReportData(
			AdditionalValidationReportDataType value) {
		this.additionalValidationReportData = value;
	}

	/**
	 * Gets the value of the any property.
	 * 
	 * <p>
	 * This accessor method returns a reference to the live list, not a
	 * snapshot. Therefore any modification you make to the returned list will
	 * be present inside the JAXB object. This is why there is not a
	 * <CODE>set</CODE> method for the any property.
	 * 
	 * <p>
	 * For example, to add a new item, do as follows:
	 * 
	 * <pre>
	 * getAny().add(newItem);
	 * </pre>
	 * 
	 * 
	 * <p>
	 * Objects of the following type(s) are allowed in the list {@link Object }
	 * 
	 * 
	 */
	public List<Object> getAny() {
		// Created on first access, so the getter never returns null. An empty list marshals to no
		// elements, so merely reading it does not change the output.
		if (any == null) {
			any = new ArrayList<Object>();
		}
		return this.any;
	}

}
