package de.obvara.evr.v1_2;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlElement;
import jakarta.xml.bind.annotation.XmlType;

import java.util.ArrayList;
import java.util.List;

/**
 * <p>
 * Java class for SignatureValidationProcessDetailType complex type.
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "SignatureValidationProcessDetailType", propOrder = {
		"integrityValidation", "certificateValidation",
		"timestampValidation", "otherValidation", "adESLevel",
		"trustService" })
public class SignatureValidationProcessDetailType {

	// Every element of this type is optional. Each getter may return null, except the two list
	// getters, which create an empty list instead.
	@XmlElement(name = "IntegrityValidation")
	protected IntegrityValidationType integrityValidation;
	@XmlElement(name = "CertificateValidation")
	protected CertificateValidationType certificateValidation;
	@XmlElement(name = "TimestampValidation")
	protected TimestampValidationType timestampValidation;
	// A repeatable element mapped to a list. Entries marshal in list order, all before AdESLevel
	// as propOrder requires.
	@XmlElement(name = "OtherValidation")
	protected List<OtherValidationType> otherValidation;
	// A plain string. The code does not restrict it to any set of level names.
	@XmlElement(name = "AdESLevel")
	protected String adESLevel;
	// Last in propOrder, so trust service entries always follow AdESLevel in the output.
	@XmlElement(name = "TrustService")
	protected List<TrustServiceType> trustService;

	/**
	 * Gets the value of the integrityValidation property.
	 * 
	 * @return possible object is {@link IntegrityValidationType }
	 * 
	 */
	public IntegrityValidationType getIntegrityValidation() {
		return integrityValidation;
	}

	/**
	 * Sets the value of the integrityValidation property.
	 * 
	 * @param value
	 *            allowed object is {@link IntegrityValidationType }
	 * 
	 */
	public void setIntegrityValidation(IntegrityValidationType value) {
		this.integrityValidation = value;
	}

	/**
	 * Gets the value of the certificateValidation property.
	 * 
	 * @return possible object is {@link CertificateValidationType }
	 * 
	 */
	public CertificateValidationType getCertificateValidation() {
		return certificateValidation;
	}

	/**
	 * Sets the value of the certificateValidation property.
	 * 
	 * @param value
	 *            allowed object is {@link CertificateValidationType }
	 * 
	 */
	public void setCertificateValidation(CertificateValidationType value) {
		this.certificateValidation = value;
	}

	/**
	 * Gets the value of the timestampValidation property.
	 * 
	 * @return possible object is {@link TimestampValidationType }
	 * 
	 */
	public TimestampValidationType getTimestampValidation() {
		return timestampValidation;
	}

	/**
	 * Sets the value of the timestampValidation property.
	 * 
	 * @param value
	 *            allowed object is {@link TimestampValidationType }
	 * 
	 */
	public void setTimestampValidation(TimestampValidationType value) {
		this.timestampValidation = value;
	}

	/**
	 * Gets the value of the otherValidation property.
	 * 
	 * <p>
	 * This accessor method returns a reference to the live list, not a
	 * snapshot. Therefore any modification you make to the returned list will
	 * be present inside the JAXB object. This is why there is not a
	 * <CODE>set</CODE> method for the otherValidation property.
	 * 
	 * <p>
	 * For example, to add a new item, do as follows:
	 * 
	 * <pre>
	 * getOtherValidation().add(newItem);
	 * </pre>
	 * 
	 * 
	 * <p>
	 * Objects of the following type(s) are allowed in the list
	 * {@link OtherValidationType }
	 * 
	 * 
	 */
	public List<OtherValidationType> getOtherValidation() {
		// Created on first access so callers can add without a null check. An empty list writes no
		// OtherValidation elements.
		if (otherValidation == null) {
			otherValidation = new ArrayList<OtherValidationType>();
		}
		return this.otherValidation;
	}

	/**
	 * Gets the value of the adESLevel property.
	 * 
	 * @return possible object is {@link String }
	 * 
	 */
	public String getAdESLevel() {
		return adESLevel;
	}

	/**
	 * Sets the value of the adESLevel property.
	 * 
	 * @param value
	 *            allowed object is {@link String }
	 * 
	 */
	public void setAdESLevel(String value) {
		this.adESLevel = value;
	}

	/**
	 * Gets the value of the trustService property.
	 * 
	 * <p>
	 * This accessor method returns a reference to the live list, not a
	 * snapshot. Therefore any modification you make to the returned list will
	 * be present inside the JAXB object. This is why there is not a
	 * <CODE>set</CODE> method for the trustService property.
	 * 
	 * <p>
	 * For example, to add a new item, do as follows:
	 * 
	 * <pre>
	 * getTrustService().add(newItem);
	 * </pre>
	 * 
	 * 
	 * <p>
	 * Objects of the following type(s) are allowed in the list
	 * {@link TrustServiceType }
	 * 
	 * 
	 */
	public List<TrustServiceType> getTrustService() {
		// Same lazy creation as the other list. The getter never returns null, and an untouched
		// list adds nothing to the output.
		if (trustService == null) {
			trustService = new ArrayList<TrustServiceType>();
		}
		return this.trustService;
	}

}
