package de.obvara.security.smartcard.cardinfo;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;

/**
 * All three values are plain attributes; any attribute absent from the XML leaves its getter
 * returning null.
 */
@XmlAccessorType(XmlAccessType.FIELD)
public class CiPkcs15TokenInfo {

	@XmlAttribute
	private String label;

	@XmlAttribute
	private String issuer;

	@XmlAttribute
	private String manufacturer;

	/**
	 * Return the card issuer.
	 * 
	 * @return The card issuer.
	 */
	public String getIssuer() {
		return issuer;
	}

	/**
	 * The textual presentation for the card, as specified in the PKCS#15
	 * structure.
	 * 
	 * @return The textual presentation, if any
	 */
	public String getLabel() {
		return label;
	}

	/**
	 * Return the manufacturer data of the card.
	 * 
	 * @return The manufacturer data of the card.
	 */
	public String getManufacturer() {
		return manufacturer;
	}

	public void setIssuer(String value) {
		this.issuer = value;
	}

	public void setLabel(String value) {
		this.label = value;
	}

	public void setManufacturer(String value) {
		this.manufacturer = value;
	}

}
