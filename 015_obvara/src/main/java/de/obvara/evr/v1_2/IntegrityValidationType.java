package de.obvara.evr.v1_2;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlAnyElement;
import jakarta.xml.bind.annotation.XmlElement;
import jakarta.xml.bind.annotation.XmlType;

import java.util.ArrayList;
import java.util.List;

import org.etsi.uri._019102.v1_2.ValidationStatusType;

/**
 * <p>
 * Java class for IntegrityValidationType complex type.
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "IntegrityValidationType", propOrder = { "changeLevel",
		"containsVisualChanges", "validationStatus", "any" })
public class IntegrityValidationType {

	@XmlElement(name = "ChangeLevel")
	protected String changeLevel;
	// Boolean rather than boolean, so an absent element stays null. Unboxing the result of
	// isContainsVisualChanges then throws NullPointerException.
	@XmlElement(name = "ContainsVisualChanges")
	protected Boolean containsVisualChanges;
	@XmlElement(name = "ValidationStatus", required = true)
	protected ValidationStatusType validationStatus;
	// Lax any-content comes last, after ValidationStatus, as propOrder fixes. Known names become
	// bound objects, and the rest are kept as DOM Elements.
	@XmlAnyElement(lax = true)
	protected List<Object> any;

	/**
	 * Gets the value of the changeLevel property.
	 * 
	 * @return possible object is {@link String }
	 * 
	 */
	public String getChangeLevel() {
		return changeLevel;
	}

	/**
	 * Sets the value of the changeLevel property.
	 * 
	 * @param value
	 *            allowed object is {@link String }
	 * 
	 */
	public void setChangeLevel(String value) {
		this.changeLevel = value;
	}

	/**
	 * Gets the value of the containsVisualChanges property.
	 * 
	 * @return possible object is {@link Boolean }
	 * 
	 */
	public Boolean isContainsVisualChanges() {
		return containsVisualChanges;
	}

	/**
	 * Sets the value of the containsVisualChanges property.
	 * 
	 * @param value
	 *            allowed object is {@link Boolean }
	 * 
	 */
	public void setContainsVisualChanges(Boolean value) {
		this.containsVisualChanges = value;
	}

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
		// Created on first access, so callers never see null. An empty list marshals as no
		// trailing elements.
		if (any == null) {
			any = new ArrayList<Object>();
		}
		return this.any;
	}

}
